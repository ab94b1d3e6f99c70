package gn.com.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.voice.TestHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import weibo.WeiboApiServer;

/**
 * The app's start here: plays the phone and the user around RecoMainActivity under Robolectric,
 * its host, and prints what the user sees and hears. Run it as the README says, with
 * -Dvoice.contacts=FILE (one contact number a line: name,number[,label]),
 * -Dvoice.weibo=FILE (optional; first line user,token,uid: the user signed in on the account app
 * with that Weibo account bound; then one friend a line: uid,name) and -Dvoice.turns=FILE (one
 * turn a line: what the user says). Each turn is said into the microphone when the app next
 * listens, then silence; when the app has gone quiet with turns left, the user taps start first.
 * The run ends when the turns are said and the app has gone quiet or listens again, and saves a
 * picture of the screen to target/voice-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceStart {

    private final List<String> mTurns = new ArrayList<String>();
    /** Recording sessions the app has opened so far; session k hears turn k. */
    private volatile int mSessions = 0;
    private volatile long mLastChange = System.currentTimeMillis();
    private final List<String> mHeard = Collections.synchronizedList(new ArrayList<String>());
    private final ByteArrayOutputStream mSpeaker = new ByteArrayOutputStream();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.setUp();
        TestHost.bindStandIns();
        TestHost.insertSim();
        TestHost.addCalendar();
        // The lines of one name are the numbers of one contact.
        Map<String, List<String[]>> contacts = new LinkedHashMap<String, List<String[]>>();
        for (String line : lines("voice.contacts")) {
            String[] f = (line + ",,").split(",", -1);
            contacts.computeIfAbsent(f[0].trim(), k -> new ArrayList<String[]>()).add(f);
        }
        for (Map.Entry<String, List<String[]>> c : contacts.entrySet()) {
            String[] numbers = new String[c.getValue().size()];
            String[] labels = new String[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = c.getValue().get(i)[1].trim();
                labels[i] = c.getValue().get(i)[2].trim().isEmpty() ? null : c.getValue().get(i)[2].trim();
            }
            TestHost.addContact(c.getKey(), numbers, labels);
        }
        // The account app's signed-in user and bound Weibo account, and that account's friends,
        // which the Weibo API's stand-in serves; the Weibo client is installed.
        List<String> weibo = lines("voice.weibo");
        WeiboApiServer api = null;
        if (!weibo.isEmpty()) {
            String[] account = (weibo.get(0) + ",,").split(",", -1);
            TestHost.signIn(account[0].trim(), account[1].trim(), account[2].trim());
            api = TestHost.startWeiboApi();
            api.addToken(account[1].trim(), account[2].trim());
            for (String friend : weibo.subList(1, weibo.size())) {
                String[] f = friend.split(",");
                api.addFriend(account[2].trim(), f[0].trim(), f[1].trim());
            }
            TestHost.installLauncherApp("weibo.client", "微博");
        }
        mTurns.addAll(lines("voice.turns"));
        // Each recording the app opens is a new listening session, which hears the next turn.
        final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sessions =
                new WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>();
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (sessions) {
                if (!sessions.containsKey(record)) {
                    int session = mSessions++;
                    changed();
                    String turn = session < mTurns.size() ? mTurns.get(session) : "";
                    System.out.println(turn.isEmpty() ? "app listens" : "user says:    " + turn);
                    sessions.put(record, TestHost.speech(turn));
                }
                return sessions.get(record);
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> hear(audio));

        // The phone's ringer is on, as on a phone that is not muted: the welcome is spoken.
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        RecoMainActivity activity = Robolectric.buildActivity(RecoMainActivity.class, launch).setup().get();
        LinearLayout box = activity.findViewById(R.id.childBox);
        int shown = 0;
        long started = System.currentTimeMillis();
        changed();
        View startBtn = activity.findViewById(R.id.startBtn);
        while (mSessions <= mTurns.size() && System.currentTimeMillis() - started < 120000) {
            if (System.currentTimeMillis() - mLastChange > 3000) {
                // The app has gone quiet: with turns left, the user taps start to say the next.
                if (mSessions == mTurns.size() || !startBtn.isShown() || !startBtn.isEnabled()) {
                    break;
                }
                System.out.println("user taps start");
                startBtn.performClick();
                changed();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (; shown < box.getChildCount(); shown++) {
                System.out.println("screen shows: " + texts(box.getChildAt(shown)));
                changed();
            }
            synchronized (mHeard) {
                for (String said : mHeard) {
                    System.out.println("app says:     " + said);
                }
                mHeard.clear();
            }
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; changed()) {
                System.out.println("app starts:   " + describe(i));
            }
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed()) {
                System.out.println("app starts service: " + describe(i));
            }
        }
        screenshot(activity.getWindow().getDecorView());
        if (api != null) {
            api.stop();
        }
    }

    private void changed() {
        mLastChange = System.currentTimeMillis();
    }

    private static List<String> lines(String property) throws Exception {
        List<String> lines = new ArrayList<String>();
        String file = System.getProperty(property);
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    /** The speaker: the synthesizer's samples carry the words; a silence ends what was said. */
    private void hear(byte[] audio) {
        changed();
        synchronized (mSpeaker) {
            for (byte b : audio) {
                if (b != 0) {
                    mSpeaker.write(b);
                } else if (mSpeaker.size() > 0) {
                    mHeard.add(new String(mSpeaker.toByteArray(), StandardCharsets.UTF_8));
                    mSpeaker.reset();
                }
            }
        }
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? " | " : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) {
            sb.append(" ").append(i.getData());
        }
        if (i.getComponent() != null) {
            sb.append(" ").append(i.getComponent().flattenToShortString());
        } else if (i.getPackage() != null) {
            sb.append(" ").append(i.getPackage());
        }
        Bundle extras = i.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(" ").append(key).append("=").append(extras.get(key));
            }
        }
        return sb.toString();
    }

    private static void screenshot(View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/voice-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/voice-start.png");
    }
}
