/*
 * Stand-in for the native class of offline recognition engine 4: of its static settings (resource
 * version, response and speech timeout) it keeps the speech timeout, which bounds a talk in
 * Aitalk4Accessor.
 */
package com.iflytek.aitalk;

public class Aitalk4 {
	private static int sSpeechTimeout = 20000;

	public static int setReourceVesion2() {
		return 0;
	}

	public static int setResponseTimeout(int ms) {
		return 0;
	}

	public static int setSpeechTimeout(int ms) {
		sSpeechTimeout = ms;
		return 0;
	}

	public static int getSpeechTimeout() {
		return sSpeechTimeout;
	}
}
