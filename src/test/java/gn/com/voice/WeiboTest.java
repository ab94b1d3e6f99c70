package gn.com.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static gn.voice.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gionee.account.aidl.GNAccountInterface;

import gn.voice.TestHost;
import gn.voice.service.GNTransformResultBuilder;
import gn.voice.service.RecognizerManager;
import gn.voice.service.VoiceStateCallBack;
import gn.voice.service.WeiboService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowInstrumentation;

import weibo.WeiboApiServer;

/** Weibo jobs with the account app bound to Weibo uid 1000, whose two friends (and one hot user) the Weibo API holds. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

    private Application app;
    private WeiboApiServer api;
    /**
     * Set only by start; tearDown closes the activity through it when a test opened one.
     */
    private ActivityController<RecoMainActivity> controller;
    private RecoMainActivity activity;
    /**
     * The list that gets one row per item a turn shows; ask and text index into it.
     */
    private LinearLayout box;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // A muted ringer keeps the welcome silent, so listening starts only from the start button.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        TestHost.bindStandIns();
        TestHost.installLauncherApp("weibo.client", app.getString(R.string.weather_weibo_string));
        api = TestHost.startWeiboApi();
        api.addToken("token-1", "1000");
        api.addFriend("1000", "2001", "张三");
        api.addFriend("1000", "2002", "李四");
        // The hot user also ends up in the friends file, as the third expected line in the first
        // test shows.
        api.addHotUser("ent", "3001", "王五");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Walks the activity through pause, stop and destroy, so each test that opened the
            // main screen ends with it destroyed.
            controller.pause().stop().destroy();
        }
        api.stop();
    }

    /** Starts the main screen and waits until its account check has ended in the given share state. */
    private void start(int shareState) throws InterruptedException {
        controller = Robolectric.buildActivity(RecoMainActivity.class).setup();
        activity = controller.get();
        box = activity.findViewById(R.id.childBox);
        // The account check runs in the background after setup, so this polls until no friend
        // upload is running and the share state matches.
        waitFor(() -> !WeiboService.UPLOADING_FRIENDS && WeiboService.getInstance(app).getShareState() == shareState);
    }

    /** Speaks the request and taps start; returns the index of the first item the turn added. */
    private int ask(String raw, String result) throws InterruptedException {
        // Wraps the request in a biz_result document with focus weibo; result supplies the action
        // and object elements the app reads.
        TestHost.say("<biz_result><rawtext>" + raw + "</rawtext><result><focus>weibo</focus>" + result + "</result></biz_result>");
        final int before = box.getChildCount();
        activity.findViewById(R.id.startBtn).performClick();
        // Each turn adds at least two rows, the spoken text and the reply, so before indexes the
        // spoken text and before + 1 the reply.
        waitFor(() -> box.getChildCount() >= before + 2);
        return before;
    }

    private String text(int index, int id) {
        return ((TextView) box.getChildAt(index).findViewById(id)).getText().toString();
    }

    private Intent started() throws InterruptedException {
        // Peeks so the wait does not consume the intent; the get then removes it, so a later call
        // waits for the next started activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bindBroadcastSyncsBothFriendsToTheFileAndTheRecognizer() throws Exception {
        RecognizerManager rm = RecognizerManager.getInstance(app);
        TestHost.signIn("user", "token-1", "1000");
        app.sendBroadcast(new Intent("com.gionee.account.broadcast.weibobind")
                .putExtra("weibo_bind_result", "{\"business\":\"bind\"}"));
        File friends = new File(app.getFilesDir(), WeiboService.FRIENDS_FILE);
        waitFor(() -> WeiboService.getInstance(app).getShareState() == WeiboService.STATE_OK && !WeiboService.UPLOADING_FRIENDS);
        // One uid, tab and name per line, the two friends in server order and the hot user last.
        assertEquals(Arrays.asList("2001\t张三", "2002\t李四", "3001\t王五"), Files.readAllLines(friends.toPath()));

        // Offline, the recognizer's own grammar hears a friend's name.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
        // Only result callbacks are queued, others are ignored; poll below waits up to 10 seconds
        // for the first one.
        rm.setVoiceStateCallBack(RecognizerManager.RECOGNIZE_CALLBACK, new VoiceStateCallBack() {
            public void onRecoState(Bundle b) {
                if (b.getInt(RecognizerManager.KEY_TYPE) == RecognizerManager.TYPE_RESULT) {
                    results.add(b.getString(RecognizerManager.KEY_TYPE_VALUE));
                }
            }

            public void onTtsState(Bundle b) {
            }
        });
        TestHost.say("李四");
        assertTrue(rm.startRecognize(RecognizerManager.RECOGNIZE_CALLBACK, new Intent()));
        String doc = results.poll(10, TimeUnit.SECONDS);
        // The returned document is parsed, and its first name value must be the friend name that
        // was spoken.
        assertEquals("李四", GNTransformResultBuilder.generateTransformResult(doc).getResultObjectData("name")[0]);
        rm.destory();
    }

    /** Only a whole sync replaces the list: a failed bind or a lost page is tried at the next sync; on mobile data a recent one is not repeated. */
    @Test
    public void friendListIsReplacedOnlyByAWholeSyncThatIsDue() throws Exception {
        RecognizerManager rm = RecognizerManager.getInstance(app);
        WeiboService ws = WeiboService.getInstance(app);
        File friends = new File(app.getFilesDir(), WeiboService.FRIENDS_FILE);
        TestHost.signIn("user", "token-1", "1000");
        // PAGE_SIZE extra friends on top of the two from setUp make the list span more than one
        // page, so a lost page leaves a gap.
        for (int i = 0; i < WeiboApiServer.PAGE_SIZE; i++) {
            api.addFriend("1000", "40" + i, "好友" + i);
        }
        String account = GNAccountInterface.class.getName();
        // With the account service's bind action unbindable, this first sync cannot reach the
        // account and writes no file.
        shadowOf(app).declareActionUnbindable(account);
        ws.initFriends();
        ((ShadowInstrumentation) Shadow.extract(ShadowInstrumentation.getInstrumentation())).getUnbindableActions().remove(account);
        // Makes the server lose a page of the friend list; the sync that follows must leave no
        // file rather than a partial list.
        api.dropPage(WeiboApiServer.PAGE_SIZE);
        ws.initFriends();
        waitFor(() -> !WeiboService.UPLOADING_FRIENDS);
        assertFalse(friends.exists());

        // With -1 no page is lost, so this sync writes all PAGE_SIZE + 3 lines: 2 friends,
        // PAGE_SIZE extra ones and the hot user.
        api.dropPage(-1);
        ws.initFriends();
        waitFor(() -> !WeiboService.UPLOADING_FRIENDS && friends.exists());
        assertEquals(WeiboApiServer.PAGE_SIZE + 3, Files.readAllLines(friends.toPath()).size());

        // Mobile data carries the traffic while the Wi-Fi radio is on but not connected.
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        // A new friend would add a line, so the unchanged count below shows this sync was skipped
        // as too recent on mobile data.
        api.addFriend("1000", "2003", "赵六");
        ws.initFriends();
        waitFor(() -> !WeiboService.UPLOADING_FRIENDS);
        assertEquals(WeiboApiServer.PAGE_SIZE + 3, Files.readAllLines(friends.toPath()).size());
        rm.destory();
    }

    @Test
    public void visitRequestOpensTheNamedFriendsPage() throws Exception {
        TestHost.signIn("user", "token-1", "1000");
        // Signed in with the token the server holds, the account check ends in STATE_OK.
        start(WeiboService.STATE_OK);
        int first = ask("看看李四的微博", "<action><operation>visit</operation></action><object><name>李四</name></object>");
        assertEquals("看看李四的微博", text(first, R.id.info));
        // The spoken name resolves to the second friend's uid 2002, whose profile URI the app
        // opens.
        assertEquals("sinaweibo://userinfo?uid=2002", started().getDataString());
    }

    @Test
    public void postRequestSendsTheContentSpokenNext() throws Exception {
        TestHost.signIn("user", "token-1", "1000");
        start(WeiboService.STATE_OK);
        int first = ask("发微博", "<action><operation>send</operation></action>");
        // The turn's second row is the reply asking for the content to post.
        assertEquals(app.getString(R.string.weibo_speak_weibo_info), text(first + 1, R.id.info));
        // Queued after the prompt, this document is heard by the next listening session the app
        // opens by itself, with no tap.
        TestHost.say("<biz_result><rawtext>今天天气真好</rawtext><result><focus>weibo</focus></result></biz_result>");
        assertEquals("sinaweibo://sendweibo?content=今天天气真好", started().getDataString());
    }

    @Test
    public void signedOutRequestShowsAndSpeaksTheSignInPrompt() throws Exception {
        // Collects every byte any AudioTrack writes; synchronized because writes arrive from the
        // synthesis thread while the test reads.
        final ByteArrayOutputStream spoken = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
                synchronized (spoken) {
                    spoken.write(audio, 0, audio.length);
                }
            }
        });
        // No signIn here, so the account check ends signed out.
        start(WeiboService.STATE_UNLOGIN);
        int first = ask("发微博", "<action><operation>send</operation></action>");
        String prompt = app.getString(R.string.weibo_need_login_bind);
        assertEquals(prompt, text(first, R.id.info));
        assertEquals(app.getString(R.string.weibo_show_account_login), text(first + 1, R.id.alert_content));
        // The synthesizer's stand-in speaks the text's bytes, then silence.
        waitFor(() -> spoken.toString().indexOf(0) > 0);
        synchronized (spoken) {
            // Splitting on NUL keeps the bytes before the first silence, which is the first thing
            // spoken.
            assertEquals(prompt, new String(spoken.toByteArray(), StandardCharsets.UTF_8).split("\0")[0]);
        }
        // Confirming the alert opens the account app's login activity and hides the alert's button
        // bar.
        box.getChildAt(first + 1).findViewById(R.id.confirm).performClick();
        assertEquals("com.gionee.account.activity.LoginActivity", started().getComponent().getClassName());
        assertEquals(View.GONE, box.getChildAt(first + 1).findViewById(R.id.button_bar).getVisibility());
    }
}
