/*
 * Records 16-bit mono PCM at 16 kHz from the microphone through AudioRecord. startRecording
 * starts a capture thread that hands each chunk (about 40 ms) to the listener with the
 * milliseconds of audio read so far. release stops the capture; a chunk being delivered at that
 * moment is the last one.
 */
package com.iflytek.client.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class PcmRecorder {
	private static final int SAMPLE_RATE = 16000;
	private static final int CHUNK_BYTES = SAMPLE_RATE * 2 / 25;

	private final AudioRecord mRecord;
	private PcmRecordListener mListener;
	private volatile boolean mRecording = false;

	/**
	 * Throws IllegalStateException when the microphone cannot be opened.
	 */
	public PcmRecorder() {
		int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), CHUNK_BYTES * 4);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			mRecord.release();
			throw new IllegalStateException("AudioRecord not initialized");
		}
	}

	public void setRecordListener(PcmRecordListener listener) {
		mListener = listener;
	}

	public int getSampleRate() {
		return SAMPLE_RATE;
	}

	public void startRecording() {
		mRecord.startRecording();
		mRecording = mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
		if (!mRecording) {
			return;
		}
		new Thread("PcmRecorder") {
			public void run() {
				byte[] buf = new byte[CHUNK_BYTES];
				long total = 0;
				while (mRecording) {
					int n = mRecord.read(buf, 0, buf.length);
					if (n < 0) {
						break;
					}
					total += n;
					if (n > 0 && mRecording && mListener != null) {
						mListener.onRecordData(buf, n, total * 1000 / (SAMPLE_RATE * 2));
					}
				}
			}
		}.start();
	}

	public boolean isRecording() {
		return mRecording;
	}

	public synchronized void release() {
		if (mRecording) {
			mRecording = false;
			mRecord.stop();
		}
		mRecord.release();
	}
}
