/*
 * Stand-in for the native wake-word engine. It never wakes: audio is taken and dropped, and
 * stop while started ends the listening with one onIvwError(ERROR_NOT_WOKEN) on its own thread.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;

public class IvwEngine {
	public static final int ERROR_NOT_WOKEN = 30002;
	private IIvwListener mListener = null;

	public IvwEngine(Context context) {
	}

	public synchronized boolean isRuning() {
		return mListener != null;
	}

	public synchronized void start(IIvwListener listener) {
		mListener = listener;
	}

	public synchronized void stop() {
		final IIvwListener l = mListener;
		mListener = null;
		if (l != null) {
			new Thread("IvwEngine") {
				public void run() {
					l.onIvwError(ERROR_NOT_WOKEN);
				}
			}.start();
		}
	}

	public int appendData(byte[] data, int len) {
		return 0;
	}

	public void release() {
		stop();
	}

	public void setWakeCM(int cm) {
	}
}
