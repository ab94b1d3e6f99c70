/*
 * Receives each chunk of cloud-synthesized audio with its text position; false stops fetching.
 */
package com.iflytek.business.speech.msc.interfaces;

public interface ITtsMscListener {
	boolean onAudioGet(byte[] audio, int pos);
}
