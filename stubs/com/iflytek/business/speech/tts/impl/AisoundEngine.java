/*
 * Stand-in for the native offline speech synthesizer. speak blocks while it hands the listener
 * one PCM chunk per character (16-bit mono, 16 kHz): a tone whose pitch follows the character
 * code and the pitch setting and whose length follows the speed, so longer text gives longer
 * audio. stop from another thread ends a running speak after the current chunk.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.business.speech.tts.interfaces.IAisoundListener;

public class AisoundEngine {
	private static final int SAMPLE_RATE = 16000;
	private volatile boolean mStop = false;

	public int init(Context context, String resDir) {
		return 0;
	}

	/**
	 * PCM of one character: speed 50 gives 100 ms, faster speeds less.
	 */
	public static byte[] pcm(char c, int speed, int pitch) {
		int samples = SAMPLE_RATE * 10 / (Math.max(speed, 0) + 50);
		double freq = 150 + pitch * 2 + c % 200;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	public int speak(String text, int roleCn, int roleEn, int effect, int speed, int pitch,
			IAisoundListener listener) {
		mStop = false;
		for (int i = 0; i < text.length() && !mStop; i++) {
			listener.onOutPutCallBack(pcm(text.charAt(i), speed, pitch), i);
		}
		return 0;
	}

	public int stop() {
		mStop = true;
		return 0;
	}

	public void destory() {
		mStop = true;
	}
}
