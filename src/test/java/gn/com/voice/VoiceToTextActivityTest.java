package gn.com.voice;

import static gn.voice.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import gn.voice.TestHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dictation for other apps: the caller starts the activity for a result, the microphone speaks the cloud's document. */
@RunWith(RobolectricTestRunner.class)
public class VoiceToTextActivityTest {
    /**
     * A recognizer document whose rawtext holds a sentence with two punctuation marks; the plain
     * activity must return that text without them, the raw variant this whole string.
     */
    private static final String DOC = "<result><rawtext>你好，明天见。</rawtext>"
            + "<result><focus>dialog</focus><object><answer>好</answer></object></result></result>";

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // setup runs create, start and resume, so by the time this returns the raw variant has
        // begun listening and the no-network check has run.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.voice_title)).getText().toString();
    }

    private static Object results(Activity a) {
        // Only valid once a result was set; after cancel the result intent is null and this would
        // fail.
        return shadowOf(a).getResultIntent().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    }

    /** Silence ends in no match with rerecognize shown; spoken again, the text returns without punctuation. */
    @Test
    public void returnsTheTextAfterANoMatchAndRerecognize() throws Exception {
        // An empty document stands for silence, which the activity reports as no match.
        TestHost.say("");
        final VoiceToTextActivity a = start(VoiceToTextActivity.class);
        a.findViewById(R.id.sure).performClick();
        waitFor(() -> a.getString(R.string.voice_to_text_no_match).equals(title(a)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rerecognize).getVisibility());

        // Queued before the rerecognize click so the next listening session hears the document
        // instead of silence.
        TestHost.say(DOC);
        a.findViewById(R.id.rerecognize).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("你好明天见"), results(a));
    }

    /** The raw variant returns the whole document; cancel returns nothing; no network shows its text. */
    @Test
    public void rawVariantReturnsTheDocumentCancelAndNoNetwork() throws Exception {
        TestHost.say(DOC);
        final GNVoiceToTextActivity a = start(GNVoiceToTextActivity.class);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(DOC), results(a));

        TestHost.say(DOC);
        GNVoiceToTextActivity b = start(GNVoiceToTextActivity.class);
        b.findViewById(R.id.cancel).performClick();
        // Real-time sleep gives the background recognition a chance to finish before the looper
        // drains; cancel must still leave no result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertNull(shadowOf(b).getResultIntent());

        // With no active network the plain activity shows the no-network title straight after
        // setup and offers rerecognize.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        final VoiceToTextActivity c = start(VoiceToTextActivity.class);
        assertEquals(a.getString(R.string.voice_to_text_no_network), title(c));
        assertEquals(View.VISIBLE, c.findViewById(R.id.rerecognize).getVisibility());
    }
}
