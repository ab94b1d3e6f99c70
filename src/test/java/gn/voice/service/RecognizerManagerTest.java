/*
 * Runs speech jobs through RecognizerManager with the microphone fed by TestHost.say. A callback
 * registered under one name pushes recognition bundles, minus volume updates, into mReco and
 * speech-output bundles into mTts. Each test polls those queues with a timeout. setUp clears the
 * singletons, creates the manager and waits for its start-up threads before registering the
 * callback. tearDown removes the callback and calls destory.
 */
package gn.voice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.util.log.Logging;

import gn.voice.TestHost;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

/** Speech jobs through RecognizerManager, with the microphone fed through the AudioRecord shadow. */
@RunWith(RobolectricTestRunner.class)
public class RecognizerManagerTest {
    /**
     * Used both as the callback's registration name and as the caller name passed to
     * startRecognize.
     */
    private static final String WHO = RecognizerManager.RECOGNIZE_CALLBACK;
    private RecognizerManager mManager;
    /**
     * Blocking queues, because callbacks may arrive on other threads and each test waits on them
     * with poll.
     */
    private final LinkedBlockingQueue<Bundle> mReco = new LinkedBlockingQueue<Bundle>();
    private final LinkedBlockingQueue<Bundle> mTts = new LinkedBlockingQueue<Bundle>();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        mManager = RecognizerManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // the word lists are loaded on the manager's own threads at start
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches only threads whose class is nested in RecognizerManager; each join waits at
            // most 5 s.
            if (t.getClass().getName().startsWith(RecognizerManager.class.getName() + "$")) {
                t.join(5000);
            }
        }
        mManager.setVoiceStateCallBack(WHO, new VoiceStateCallBack() {
            public void onRecoState(Bundle bundle) {
                // Volume updates are dropped so that next() sees the begin, end and result events
                // in order.
                if (bundle.getInt(RecognizerManager.KEY_TYPE) != RecognizerManager.TYPE_VOLUME) {
                    mReco.add(bundle);
                }
            }

            public void onTtsState(Bundle bundle) {
                mTts.add(bundle);
            }
        });
    }

    @After
    public void tearDown() {
        mManager.removeStateCallBack(WHO);
        mManager.destory();
    }

    private Intent intent(String scene) {
        Intent intent = new Intent();
        intent.putExtra(RecognizerManager.KEY_SCENE, scene);
        // Every test starts recognition with these same two extras.
        intent.putExtra("vad_front_time", 300);
        intent.putExtra("vad_end_time", 200);
        return intent;
    }

    private Bundle next(int type) throws InterruptedException {
        // If nothing arrives within 10 s, poll returns null and the getInt call fails the test.
        Bundle b = mReco.poll(10, TimeUnit.SECONDS);
        assertEquals(type, b.getInt(RecognizerManager.KEY_TYPE));
        return b;
    }

    @Test
    public void spokenAnswerComesBackAsTheResultDocument() throws Exception {
        // The document's own bytes are what the microphone hears; it is expected back unchanged,
        // and its rawtext is expected as the partial result.
        String doc = "<result><rawtext>明天北京天气怎么样</rawtext><result><focus>weather</focus>"
                + "<object><city>北京</city></object></result></result>";
        TestHost.say(doc);
        assertTrue(mManager.startRecognize(WHO, intent(null)));
        next(RecognizerManager.TYPE_SPEECH_BEGIN);
        next(RecognizerManager.TYPE_SPEECH_END);
        assertEquals(doc, next(RecognizerManager.TYPE_RESULT).getString(RecognizerManager.KEY_TYPE_VALUE));
        assertEquals("明天北京天气怎么样", mManager.obtainPartialResult());
    }

    @Test
    public void silenceEndsInNoSpeech() throws Exception {
        // An empty text means the microphone hears only zeros.
        TestHost.say("");
        Intent intent = intent("all");
        intent.putExtra("engine_type", 16);
        assertTrue(mManager.startRecognize(WHO, intent));
        next(RecognizerManager.TYPE_SPEECH_BEGIN);
        next(RecognizerManager.TYPE_SPEECH_END);
        assertEquals(800010, next(RecognizerManager.TYPE_ERROR).getInt(RecognizerManager.KEY_TYPE_VALUE));
    }

    @Test
    public void choiceSaidInTheSelectSceneComesBackAsSelectResult() throws Exception {
        TestHost.say("家庭");
        // Scene name as the manager expects it, with the two choices passed as the lexicon.
        Intent intent = intent("seclect");
        intent.putExtra(RecognizerManager.KEY_LEXICON_ITEM, new String[] {"工作", "家庭"});
        assertTrue(mManager.startRecognize(WHO, intent));
        next(RecognizerManager.TYPE_SPEECH_BEGIN);
        next(RecognizerManager.TYPE_SPEECH_END);
        GNTransformResult r = GNTransformResultBuilder.generateTransformResult(
                next(RecognizerManager.TYPE_RESULT).getString(RecognizerManager.KEY_TYPE_VALUE));
        // The choice is reported as a document with focus "select" and the spoken item as its
        // first name.
        assertEquals("select", r.getResultFocus());
        assertEquals("家庭", r.getResultObjectData("name")[0]);
    }

    @Test
    public void changedContactsReachTheCloud() throws Exception {
        // Debug logging is on so that the engine's upload line reaches ShadowLog; the finally
        // block turns it off for later tests.
        Logging.setDebugLogging(true);
        try {
            TestHost.addContact("赵强", "13800138000");
            mManager.updateContactLexicon();
            // Polls for up to about 10 s for an engine log line starting with the upload-success
            // prefix.
            TestHost.waitFor(() -> ShadowLog.getLogsForTag("SPEECH_MscEngine").stream()
                    .anyMatch(l -> l.msg.startsWith("uploadMspContact QMSPUploadData OK grammar=")));
        } finally {
            Logging.setDebugLogging(false);
        }
    }

    @Test
    public void speakEndsInTtsFinishedWithItsId() throws Exception {
        final AtomicInteger played = new AtomicInteger();
        // Counts the bytes written to any AudioTrack, so the test can check that speech audio was
        // actually played.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
                played.addAndGet(audio.length);
            }
        });
        // The utterance id must come back in the finished bundle.
        mManager.speak("你好", "utt-7");
        Bundle b = mTts.poll(10, TimeUnit.SECONDS);
        assertEquals(RecognizerManager.TYPE_TTS_FINISHED, b.getInt(RecognizerManager.KEY_TYPE));
        assertEquals("utt-7", b.getString(RecognizerManager.KEY_TYPE_VALUE));
        assertTrue(played.get() > 0);
    }
}
