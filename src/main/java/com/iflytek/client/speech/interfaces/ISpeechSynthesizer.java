/*
 * Speech-output service: speak a text with name/value parameters, ask whether it speaks, stop.
 */
package com.iflytek.client.speech.interfaces;

import com.iflytek.business.speech.ITtsListener;

public interface ISpeechSynthesizer {
	void speak(String text, String[] params, ITtsListener listener);

	boolean isSpeaking(ITtsListener listener);

	int stopSpeak(ITtsListener listener);
}
