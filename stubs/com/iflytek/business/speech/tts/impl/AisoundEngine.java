/*
 * Stand-in for the native offline speech synthesizer. Its speech is the text itself: speak blocks
 * while it hands the listener the PCM of the text, whose 16-bit samples are the text's UTF-8 bytes
 * followed by a short silence (zero samples), so longer text gives longer audio and whoever hears
 * the speaker reads the words back, as the speech cloud's stand-in reads the microphone. stop from
 * another thread ends a running speak after the current chunk.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.business.speech.tts.interfaces.IAisoundListener;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AisoundEngine {
	/** 10 ms of 16-bit mono PCM at 16 kHz. */
	private static final int CHUNK = 320;
	private volatile boolean mStop = false;

	public int init(Context context, String resDir) {
		return 0;
	}

	/**
	 * PCM of a text: its UTF-8 bytes, padded to whole samples, then 100 ms of silence.
	 */
	public static byte[] pcm(String text) {
		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
		return Arrays.copyOf(utf8, (utf8.length + 1) / 2 * 2 + 10 * CHUNK);
	}

	public int speak(String text, int roleCn, int roleEn, int effect, int speed, int pitch,
			IAisoundListener listener) {
		mStop = false;
		byte[] pcm = pcm(text);
		for (int pos = 0; pos < pcm.length && !mStop; pos += CHUNK) {
			listener.onOutPutCallBack(Arrays.copyOfRange(pcm, pos, Math.min(pos + CHUNK, pcm.length)), pos);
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
