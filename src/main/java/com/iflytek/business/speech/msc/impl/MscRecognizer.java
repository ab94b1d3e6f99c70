/*
 * Asynchronous cloud recognizer over MscEngine. Every call is queued to one worker thread, so
 * audio put right after beginRecognize waits for the session to begin. A session is running from
 * beginRecognize until its one final callback (a last result after stopRecognize, or an error)
 * has been made, so a caller that sees it stopped has that callback already.
 * abortRecognize ends it with no callback. It is idle while no session is open.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.thread.BaseThread;

import java.util.concurrent.LinkedBlockingQueue;

public class MscRecognizer {
	private static final String TAG = "SPEECH_MscRecognizer";
	private static final int POLL_DELAY = 20;
	/** Error given when no last result comes within the timeout. */
	public static final int ERROR_TIMEOUT = 30001;

	private final MscEngine mEngine;
	private final IMscListener mListener;
	private volatile boolean mRuning = false;
	private volatile boolean mIdle = true;
	private int mTimeout = 15000;
	private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
	private final BaseThread mWorker = new BaseThread() {
		@Override
		protected void threadProc() {
			while (running) {
				try {
					mQueue.take().run();
				} catch (InterruptedException e) {
				}
			}
		}
	};

	public MscRecognizer(Context context, IMscListener listener) {
		mEngine = new MscEngine(context);
		mListener = listener;
		mWorker.setName("MscRecognizer");
		mWorker.start();
	}

	public void setMscConfig(MscConfig config) {
		mEngine.setMscConfig(config);
	}

	public boolean initialize(String appid, int timeoutMs) {
		mTimeout = timeoutMs;
		return mEngine.initialize(appid, timeoutMs);
	}

	public void uninitialize() {
		mWorker.stop(0);
		mEngine.unInitialize();
	}

	public int getErrCode() {
		return mEngine.getErrorCode();
	}

	public boolean isIdle() {
		return mIdle;
	}

	public boolean isRuning() {
		return mRuning;
	}

	/**
	 * Uploads the names, one per line, and answers the grammar id with the error code.
	 */
	public void uploadContact(final String[] names, String encoding, String grammarId) {
		mQueue.add(new Runnable() {
			public void run() {
				mEngine.uploadContact(names == null ? "" : String.join("\n", names));
				mListener.onContactGrammarID(mEngine.GetContactGrammarID(), mEngine.getErrorCode());
			}
		});
	}

	public void mspSearchText(final String scene, final String query) {
		mQueue.add(new Runnable() {
			public void run() {
				byte[] result = mEngine.mspSearch("scene=" + scene, query, 16000);
				mListener.onSearchResult(result, mEngine.getErrorCode());
			}
		});
	}

	public void beginRecognize(final String scene, final String grammar, final int sampleRate) {
		mIdle = false;
		mRuning = true;
		mQueue.add(new Runnable() {
			public void run() {
				if (mEngine.sessionBegin("scene=" + scene, grammar, sampleRate)) {
					mListener.onSessionBegin();
				} else {
					finishWithError();
				}
			}
		});
	}

	public void putRecordData(byte[] data, int len) {
		final byte[] copy = new byte[len];
		System.arraycopy(data, 0, copy, 0, len);
		mQueue.add(new Runnable() {
			public void run() {
				if (mRuning && mEngine.putAudioData(copy, copy.length)) {
					checkResult();
				}
			}
		});
	}

	/**
	 * Ends the audio and polls until the last result, an error or the timeout.
	 */
	public void stopRecognize() {
		mQueue.add(new Runnable() {
			public void run() {
				if (!mRuning) {
					return;
				}
				mEngine.endPutData();
				for (int waited = 0; mRuning && waited < mTimeout; waited += POLL_DELAY) {
					if (checkResult() == MscResultStatus.resultOver) {
						mListener.onResult(mEngine.getResult(), true);
						mRuning = false;
					} else {
						mWorker.sleep(POLL_DELAY);
					}
				}
				if (mRuning) {
					mListener.onError(ERROR_TIMEOUT);
					mRuning = false;
				}
				mListener.setLastTrafficFlow(mEngine.getUpTrafficFlow(), mEngine.getDownTrafficFlow());
				mEngine.sessionEnd("normal");
				mIdle = true;
			}
		});
	}

	public void abortRecognize() {
		mRuning = false;
		mQueue.clear();
		mQueue.add(new Runnable() {
			public void run() {
				mEngine.sessionEnd("abort");
				mIdle = true;
			}
		});
	}

	/**
	 * Partial results go out at once; an error ends the session.
	 */
	private MscResultStatus checkResult() {
		MscResultStatus status = mEngine.getResultStatus();
		if (status == MscResultStatus.hasResult) {
			mListener.onResult(mEngine.getResult(), false);
		} else if (status == MscResultStatus.error) {
			finishWithError();
		}
		return status;
	}

	private void finishWithError() {
		if (mRuning) {
			Logging.e(TAG, "session error " + mEngine.getErrorCode());
			mListener.onError(mEngine.getErrorCode());
			mRuning = false;
		}
	}
}
