/*
 * Thin wrappers over android.util.Log that write every message under one fixed tag. Each level
 * sits behind its own compile-time switch, so setting a switch false silences that level
 * everywhere.
 */
package gn.voice.pub;

public class Log {
    private static final boolean LOGV = true;
    private static final boolean LOGD = true;
    private static final boolean LOGI = true;
    private static final boolean LOGW = true;
    private static final boolean LOGE = true;

    private static final String LOGTAG = "VoiceHelper";

    public static void v(String msg) {
        if (LOGV) {
            android.util.Log.v(LOGTAG, msg);
        }
    }

    public static void d(String msg) {
        if (LOGD) {
            android.util.Log.d(LOGTAG, msg);
        }
    }

    public static void i(String msg) {
        if (LOGI) {
            android.util.Log.i(LOGTAG, msg);
        }
    }

    public static void e(String msg) {
        if (LOGE) {
            android.util.Log.e(LOGTAG, msg);
        }
    }

    /**
     * Passes the exception through, so the stack trace is logged along with the message.
     */
    public static void e(String msg, Exception ex) {
        if (LOGE) {
            android.util.Log.e(LOGTAG, msg, ex);
        }
    }

    /**
     * Shares the error-level switch; there is no separate switch for this level.
     */
    public static void wtf(String msg) {
        if (LOGE) {
            android.util.Log.wtf(LOGTAG, msg);
        }
    }

}
