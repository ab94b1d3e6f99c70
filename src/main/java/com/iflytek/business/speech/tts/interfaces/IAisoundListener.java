/*
 * Receives the offline synthesizer's PCM chunks while speak runs.
 */
package com.iflytek.business.speech.tts.interfaces;

public interface IAisoundListener {
	void onOutPutCallBack(byte[] pcm, int pos);
}
