/*
 * Each received broadcast flips debug logging in Logging and VadFileLog on or off, then brings up
 * RecoMainActivity and shows a toast naming the new state.
 */
package gn.voice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.util.log.Logging;
import com.iflytek.vad.VadFileLog;

import gn.com.voice.RecoMainActivity;

public class LogReceiver extends BroadcastReceiver {
    private String message = null;
    /**
     * Starts false, so the first broadcast turns logging on; as a static field it keeps its value
     * only while the process lives.
     */
    public static boolean debugable = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        debugable = !debugable;
        if (debugable) {
            Logging.setDebugLogging(true);
            VadFileLog.setVadLogOpen(true);
            message = "iflytek log is opened";
        } else {
            Logging.setDebugLogging(false);
            VadFileLog.setVadLogOpen(false);
            message = "iflytek log is closed";
        }
        Intent it = new Intent(context, RecoMainActivity.class);
        // A receiver's context is not an activity, so the new-task flag is required to start one
        // from here.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
