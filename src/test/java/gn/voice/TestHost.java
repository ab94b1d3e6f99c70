package gn.voice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;
import com.gionee.account.AccountService;
import com.gionee.account.aidl.GNAccountInterface;
import gn.com.android.statistics.StatisticsService;
import gn.com.android.statistics.aidl.IStatisticsInterface;

import gn.voice.pub.SharedData;
import gn.voice.service.ContactProcessor;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plays the phone around the app: the system providers, and a fresh start for the app's singletons. */
public class TestHost {

    public static void setUp() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Every sound (chimes, streamed songs) plays for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        forget(ContactProcessor.class, "sInstance");
        forget(SharedData.class, "mSharedData");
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
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri raw = cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, id);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        cr.insert(Data.CONTENT_URI, v);
        for (String number : numbers) {
            v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, id);
            v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.TYPE, Phone.TYPE_MOBILE);
            v.put(Phone.NUMBER, number);
            cr.insert(Data.CONTENT_URI, v);
        }
        return (int) id;
    }

    /** The microphone hears the text's UTF-8 bytes, then silence. */
    public static void say(String text) {
        final byte[] speech = text.getBytes(StandardCharsets.UTF_8);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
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
        });
    }
}
