package gn.voice.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.util.log.Logging;
import com.iflytek.vad.VadFileLog;

import gn.com.voice.RecoMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The debug switch: each broadcast flips the speech layer's logging and audio dump and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LogReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the broadcast, then records a debug line and a recording session; returns the dump files made. */
    private int flip(String toast) {
        app.sendBroadcast(new Intent().setClass(app, LogReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RecoMainActivity.class.getName(), open.getComponent().getClassName());
        Logging.d("LogReceiverTest", toast);
        VadFileLog.open(16000);
        VadFileLog.close();
        File[] dumps = new File(Environment.getExternalStorageDirectory(), "vadlog").listFiles();
        return dumps == null ? 0 : dumps.length;
    }

    @Test
    public void broadcastsFlipTheSpeechLogs() {
        assertEquals(1, flip("iflytek log is opened"));
        assertEquals(1, flip("iflytek log is closed"));
        assertEquals(1, ShadowLog.getLogsForTag("LogReceiverTest").size());
    }
}
