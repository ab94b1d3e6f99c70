/*
 * Logging with the milliseconds passed since the last resetTime in front of each message, for
 * timing a recognition or grammar build step by step.
 */
package com.iflytek.util.log;

public class LoggingTime {
	private static long mStart = System.currentTimeMillis();

	public static void resetTime() {
		mStart = System.currentTimeMillis();
	}

	private static String time(String msg) {
		return "[" + (System.currentTimeMillis() - mStart) + "ms] " + msg;
	}

	public static void d(String tag, String msg) {
		Logging.d(tag, time(msg));
	}

	public static void i(String tag, String msg) {
		Logging.i(tag, time(msg));
	}

	public static void e(String tag, String msg) {
		Logging.e(tag, time(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Logging.d(tag, time(msg) + " " + tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Logging.e(tag, time(msg), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Logging.e(tag, time(msg), tr);
	}
}
