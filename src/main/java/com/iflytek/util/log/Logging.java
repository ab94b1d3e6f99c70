/*
 * Static wrappers over android.util.Log. Debug and info lines are written only while debug
 * logging is on (LogReceiver toggles it); errors are always written.
 */
package com.iflytek.util.log;

import android.util.Log;

public class Logging {
	private static boolean mDebug = false;

	public static void setDebugLogging(boolean debug) {
		mDebug = debug;
	}

	public static void d(String tag, String msg) {
		if (mDebug) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (mDebug) Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
