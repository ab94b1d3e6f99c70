package gn.voice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.SubscriptionManager;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;
import com.gionee.account.AccountService;
import com.gionee.account.aidl.GNAccountInterface;
import com.iflytek.client.speech.impl.SpeechSynthesizer;
import gn.com.android.statistics.StatisticsService;
import gn.com.android.statistics.aidl.IStatisticsInterface;

import gn.voice.pub.SharedData;
import gn.voice.service.ContactProcessor;
import gn.voice.service.RecognizerManager;
import gn.voice.service.WeiboService;
import weibo.WeiboApiServer;

import java.io.IOException;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowPackageManager;

/** Plays the phone around the app: the system providers, and a fresh start for the app's singletons. */
public class TestHost {

    public static void setUp() throws Exception {
        weiboApiPort();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Every sound (chimes, streamed songs) plays for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        forget(ContactProcessor.class, "sInstance");
        forget(SharedData.class, "mSharedData");
        forget(RecognizerManager.class, "sInstance");
        forget(SpeechSynthesizer.class, "mInstance");
        forget(WeiboService.class, "weiboService");
        WeiboService.UPLOADING_FRIENDS = false;
    }

    /** The Weibo API stand-in's port; the first call picks a free one and points WeiboService (not yet loaded) at it. */
    public static int weiboApiPort() throws IOException {
        String host = System.getProperty("weibo.api.host");
        if (host == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                host = "http://127.0.0.1:" + free.getLocalPort();
            }
            System.setProperty("weibo.api.host", host);
        }
        return Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
    }

    /** Starts the Weibo API stand-in where WeiboService looks for it; the caller stops it. */
    public static WeiboApiServer startWeiboApi() throws IOException {
        return new WeiboApiServer(weiboApiPort());
    }

    /** The user signs in on the account app and binds the Weibo account with this token and uid there. */
    public static void signIn(String user, String weiboToken, String weiboUid) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountService.PREFS, Service.MODE_PRIVATE).edit()
                .putString(AccountService.KEY_USER, user).putString(AccountService.KEY_WEIBO_TOKEN, weiboToken)
                .putString(AccountService.KEY_WEIBO_UID, weiboUid).commit();
    }

    /** Installs an app whose launcher activity carries this label. */
    public static void installLauncherApp(String packageName, String label) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Makes the app's binds reach the account and statistics apps' stand-in services, as the system would. */
    public static void bindStandIns() {
        bind(new Intent(GNAccountInterface.class.getName()).setPackage("com.gionee.account"), AccountService.class);
        bind(new Intent(IStatisticsInterface.class.getName()).setPackage("gn.com.android.statistics"),
                StatisticsService.class);
    }

    private static void bind(Intent intent, Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.setupService(cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    static void forget(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Adds a raw contact with its name and mobile numbers; returns its id. */
    public static int addContact(String name, String... numbers) {
        return addContact(name, numbers, new String[numbers.length]);
    }

    /** Adds a raw contact with its numbers, each under its own label where one is given (else mobile). */
    public static int addContact(String name, String[] numbers, String[] labels) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri raw = cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, id);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        cr.insert(Data.CONTENT_URI, v);
        for (int i = 0; i < numbers.length; i++) {
            v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, id);
            v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.TYPE, labels[i] == null ? Phone.TYPE_MOBILE : Phone.TYPE_CUSTOM);
            v.put(Phone.LABEL, labels[i]);
            v.put(Phone.NUMBER, numbers[i]);
            cr.insert(Data.CONTENT_URI, v);
        }
        return (int) id;
    }

    /** The phone has a calendar account, so reminders can be saved. */
    public static void addCalendar() {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "手机");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v);
    }

    /** The phone has one SIM card, in slot 0. */
    public static void insertSim() {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setDisplayName("SIM1").buildSubscriptionInfo());
    }

    /** The microphone hears the text's UTF-8 bytes, then silence. */
    public static void say(String text) {
        ShadowAudioRecord.setSource(speech(text));
    }

    /** A microphone that hears the text's UTF-8 bytes as they are spoken, then silence. */
    public static ShadowAudioRecord.AudioRecordSource speech(String text) {
        final byte[] speech = text.getBytes(StandardCharsets.UTF_8);
        return new ShadowAudioRecord.AudioRecordSource() {
            private int mPos = 0;

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                int n = Math.min(size, speech.length - mPos);
                if (n > 0) {
                    System.arraycopy(speech, mPos, buf, offset, n);
                    mPos += n;
                    return n;
                }
                Arrays.fill(buf, offset, offset + size, (byte) 0);
                return size;
            }
        };
    }
}
