/*
 * Receives recorded PCM from PcmRecorder on its capture thread: the buffer, the byte count and
 * the milliseconds of audio recorded so far.
 */
package com.iflytek.client.recorder;

public interface PcmRecordListener {
	void onRecordData(byte[] data, int len, long millis);
}
