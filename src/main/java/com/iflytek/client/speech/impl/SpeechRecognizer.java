/*
 * Runs one speech-recognition session at a time across a local engine, a cloud engine and a
 * wake-word engine, chosen by bits of an engine-type flag. The public start, stop and abort calls
 * only queue Messages onto RecognizerThread. That thread drives the session through setStatus:
 * Idle, BeginRecord, Recording, EndRecord, WaitResult, then back to Idle. Recorded PCM arrives in
 * onRecordData and goes either straight to the wake engine or through VADThread, which runs
 * endpoint detection and then feeds the active engines. Engine callbacks are reposted to
 * CallbackHandler on its own looper thread, which collects results in mCurrentResult and ends the
 * session with a self-abort that reports either the results or a single error to the current
 * listener.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.impl.AitalkRecognizer;
import com.iflytek.business.speech.aitalk.impl.IvwEngine;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;
import com.iflytek.business.speech.msc.impl.MscRecognizer;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.business.vad.VadCheck;
import com.iflytek.business.vad.VadData;
import com.iflytek.client.recorder.PcmRecordListener;
import com.iflytek.client.recorder.PcmRecorder;
import com.iflytek.client.speech.config.AitalkManager;
import com.iflytek.client.speech.config.ResultsAnalyser;
import com.iflytek.client.speech.config.VaMscConfig;
import com.iflytek.client.speech.interfaces.IResultsAnalyser;
import com.iflytek.client.speech.interfaces.ISpeechRecognizer;
import com.iflytek.util.log.LoggingTime;
import com.iflytek.util.system.ConnectionManager;
import com.iflytek.util.thread.BaseThread;
import com.iflytek.vad.VadFileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Also acts as the recorder's PcmRecordListener, so audio for every session enters through
 * onRecordData on the recorder's thread.
 */
public class SpeechRecognizer implements PcmRecordListener, ISpeechRecognizer {

	private static final String TAG = "SPEECH_SpeechRecognizer";

	/**
	 * Only the transitions accepted by setStatus are ever taken; mStatus is read without locking
	 * by the VAD, recorder and callback threads.
	 */
	private enum RecoStatus {
		Idle, BeginRecord, Recording, EndRecord, WaitResult
	};
	// recognizer status
	private RecoStatus mStatus = RecoStatus.Idle;

	// base manager
	private Context mContext;
	/**
	 * Executes start, stop and abort requests strictly in queue order, so the handling of two
	 * requests never overlaps.
	 */
	private RecognizerThread mRecognizerThread;
	private ConnectionManager mConnectionManager;

	// handle msg recognizer main thread
	private static final int MSG_START_RECO = 1;
	/**
	 * With MSG_ABORT_RECO, arg1 is 0 for an abort requested by a caller and 1 for one raised by
	 * the recognizer itself.
	 */
	private static final int MSG_STOP_RECO = 2;
	private static final int MSG_ABORT_RECO = 3;

	// end point detect
	public static final int DEF_SPEECH_BEGINPOINT_TIME = 3000;
	/**
	 * The begin and end values go to VadCheck at each start; the timeout is compared with the
	 * recorder's millis in onRecordData.
	 */
	public static final int DEF_SPEECH_ENDPOINT_TIME = 2000;
	public static final int DEF_SPEECH_TIME_OUT = 30000;

	/**
	 * Per-session defaults, set through setVadParams; the intent extras "vad_front_time" and
	 * "vad_end_time" override them for a single start.
	 */
	private int mVadBegin = DEF_SPEECH_BEGINPOINT_TIME;
	private int mVadEnd = DEF_SPEECH_ENDPOINT_TIME;
	/**
	 * Once the recorder's millis passes this value, onRecordData queues a stop. A value of 0 is
	 * replaced by the default when VAD reports a start point.
	 */
	private int mVadTimeout = DEF_SPEECH_TIME_OUT;

	// record thread
	private PcmRecorder mPcmRecorder;

	// recognize engine
	private int mCurrentEngineType = 0;
	/**
	 * Last error code from each engine in the session, reset to 0 at start. When no results exist,
	 * onSelfFinishCallback reports the cloud code first, then the local one.
	 */
	private int mCurrentAitalkError = 0;
	private int mCurrentMscError = 0;

	// current recongnize listener and result
	private IRecognitionListener mCurrentListener;
	/**
	 * Listener for one-shot cloud operations (contact upload, text search); it receives a single
	 * reply and is then set to null.
	 */
	private IRecognitionListener mOtherListener;
	/**
	 * Results of the session, guarded by locking the list itself in resetCurrentResult and
	 * putCurrentResult; delivered to the listener by onSelfFinishCallback.
	 */
	private List<RecognizerResult> mCurrentResult = new ArrayList<RecognizerResult>();

	// mesc recognizer
	private MscRecognizer mMsc;
	/**
	 * Cloud engine callbacks. Results and errors are reposted to CallbackHandler, while upload and
	 * search replies go to mOtherListener directly on the engine's calling thread.
	 */
	private IMscListener mMscListener = new IMscListener() {
		@Override
		public void setLastTrafficFlow(int up, int down) {
		}

		@Override
		public void onSessionBegin() {
		}

		// isLast chooses the final or the partial message code; both carry the raw reply bytes as
		// obj.
		public void onResult(byte[] result, boolean isLast) {
			if (isLast) {
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
						MSG_CALLBACK_MSC_RESULT, 0, 0, result));
			} else {
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
						MSG_CALLBACK_MSC_PART_RESULT, 0, 0, result));
			}
		}

		public void onError(int error) {
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
					MSG_CALLBACK_MSC_ERROR, error, 0));
		}

		@Override
		public void onContactGrammarID(String sGrammarID, int errorCode) {
			// Only the first reply reaches mOtherListener, because it is cleared right after the
			// call.
			if (mOtherListener != null) {
				try {
					mOtherListener.onUploadCustomData(sGrammarID, errorCode);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mOtherListener = null;
			}

		}

		@Override
		public void onSearchResult(byte[] result, int errorCode) {
			// desResult stays null when there is no analyser or no bytes, and the listener then
			// receives null together with the error code.
			List<RecognizerResult> desResult = null;
			if (mResultsAnalyser != null && result != null) {
				desResult = new ArrayList<RecognizerResult>();
				mResultsAnalyser.getMscResults(result, desResult);
			}

			if (mOtherListener != null) {
				try {
					mOtherListener.onSearchResults(desResult, errorCode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mOtherListener = null;
			}
		}
	};

	// aitalk recognizer
	private AitalkRecognizer mAitalk;
	/**
	 * Local engine callbacks, reposted to CallbackHandler as an error in arg1 or a result list in
	 * obj.
	 */
	private IAitalkListener mAitalkListener = new IAitalkListener() {
		public void onError(int error) {
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
					MSG_CALLBACK_AITALK_ERROR, error, 0));
		}

		public void onResults(List<AitalkResult> results) {
			LoggingTime.d(TAG, "mAitalkListener_onResults___" + results.size());
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
					MSG_CALLBACK_AITALK_RESULT, 0, 0, results));
		}
	};

	// ivw engine
	private IvwEngine mIvwEngine;
	/**
	 * Both wake callbacks end the session through a self-abort. A wake result first stores the
	 * analyser's wake results so that onSelfFinishCallback reports them; an error stores its code
	 * as the local error.
	 */
	private IIvwListener mIvwListener = new IIvwListener() {
		@Override
		public void onIvwError(int error) {
			mCurrentAitalkError = error;
			mIvwEngine.stop();
			selfAbortRecognize();
		}

		@Override
		public void onIvwResult() {
			List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
			if (mResultsAnalyser != null) {
				mResultsAnalyser.getWakeResults(desResult);
			}
			putCurrentResult(desResult);
			selfAbortRecognize();
		}
	};

	// result analyser
	private IResultsAnalyser mResultsAnalyser;

	// msg process of callbacks from the engines
	private Looper mCallbackLooper;
	/**
	 * Codes handled by CallbackHandler; error codes travel in arg1 and payloads in obj.
	 */
	private CallbackHandler mCallbackHandler;
	private static final int MSG_CALLBACK_SELF_FINISH = 19;
	private static final int MSG_CALLBACK_END_SPEECH = 20;
	private static final int MSG_CALLBACK_BEGIN_SPEECH = 21;
	private static final int MSG_CALLBACK_SELF_ERROR = 11;
	private static final int MSG_CALLBACK_MSC_RESULT = 12;
	private static final int MSG_CALLBACK_MSC_PART_RESULT = 13;
	private static final int MSG_CALLBACK_AITALK_RESULT = 14;
	private static final int MSG_CALLBACK_MSC_ERROR = 16;
	private static final int MSG_CALLBACK_AITALK_ERROR = 17;

	// single instance
	private static SpeechRecognizer mInstance;
	/**
	 * Runs endpoint detection on queued copies of the recorded chunks, off the recorder's thread.
	 */
	private VADThread mVadThread;

	// sound manager play recognize start/end/error and so on.
	private SoundManager mSoundManager;

	// last time the ivw append result was logged.
	private static long mLastIvwLogTime = 0;

	/**
	 * Starts both worker threads and the callback HandlerThread. A failure of VadCheck.initialize
	 * is only logged, so construction still completes.
	 */
	private SpeechRecognizer(Context context) {
		mContext = context;
		mRecognizerThread = new RecognizerThread();
		mRecognizerThread.setPriority(Thread.MAX_PRIORITY);
		mRecognizerThread.setName("RecognizerThread");
		mRecognizerThread.start();
		mMsc = new MscRecognizer(context, mMscListener);
		mAitalk = AitalkRecognizer.getInstance(context);
		AitalkManager.initGrammarFile(context);
		if (!VadCheck.initialize()) {
			LoggingTime.e(TAG,
					"SpeechRecognizer create but not initialize mVad.");
		}
		// Engine callbacks are handled on this dedicated looper thread, not on the engines' own
		// threads.
		HandlerThread callbackThread = new HandlerThread("RecognizerMsgThread",
				5);
		callbackThread.start();
		mCallbackLooper = callbackThread.getLooper();
		mCallbackHandler = new CallbackHandler(mCallbackLooper);
		mSoundManager = new SoundManager(context);
		mIvwEngine = new IvwEngine(context);
		mVadThread = new VADThread();
		mVadThread.setPriority(Thread.MAX_PRIORITY);
		mVadThread.setName("VadThread");
		mVadThread.start();
		mResultsAnalyser = new ResultsAnalyser(context);
		VaMscConfig.createInstance(context);
	}

	/**
	 * Each call builds a fresh instance with its own threads and replaces the static reference;
	 * the previous instance is not destroyed here.
	 */
	public static SpeechRecognizer createInstance(Context context) {
		mInstance = new SpeechRecognizer(context);
		return mInstance;
	}
	
	/**
	 * Throws NullPointerException until createInstance has run, and again after destory has
	 * cleared the instance.
	 */
	public static SpeechRecognizer getInstance() {
		if(mInstance==null){
			throw new NullPointerException("Please createInstance first");
		}
		return mInstance;
	}

	/**
	 * free all about service
	 */
	public void destory() {
		// Stops the worker threads, frees engines and recorder, quits the callback looper and
		// clears the singleton.
		mRecognizerThread.stop(0);
		VadCheck.uninitialize();
		mMsc.uninitialize();
		mAitalk.destroy();
		if (null != mPcmRecorder) {
			mPcmRecorder.release();
			mPcmRecorder = null;
		}
		mCallbackLooper.quit();
		mSoundManager.release();
		mIvwEngine.release();
		mVadThread.stop(0);
		mInstance = null;
	}

	/**
	 * set special results analyser.
	 * 
	 * @param analyser
	 */
	public void setResultsAnalyser(IResultsAnalyser analyser) {
		mResultsAnalyser = analyser;
	}

	/**
	 * init Aitalk engine
	 * 
	 * @param type
	 */
	public void initAitalk(int type) {
		// The resource-version call runs before the engine is created, and grammars are
		// initialised only after creation.
		Aitalk4.setReourceVesion2();
		mAitalk.createAitalkEngine(type);
		AitalkManager.initGrammar(this, mContext);
	}

	/**
	 * update your lexicon to local
	 * 
	 * @param name
	 *            of your lexicon
	 * @return error
	 */
	@Override
	public int updateGrammar(String name) {
		return mAitalk.updateGrammar(name);
	}

	/**
	 * init Msc
	 * 
	 * @param appid
	 * @param timeOut
	 */
	public void initMsc(String appid, int timeOut) {
		// The cloud config is attached before initialize is called.
		mMsc.setMscConfig(VaMscConfig.getInstance());
		mMsc.initialize(appid, timeOut);
	}

	/**
	 * add local business in your sepcial place.
	 * 
	 * @param key
	 *            : words matched to business
	 * @param business
	 *            : your specified request
	 */
	public void addLocalBusiness(String[] key, String[] business) {
		mResultsAnalyser.setLocalCustomKey(key);
		mResultsAnalyser.setLocalCustomBusiness(business);
	}

	/**
	 * get error code of Msc
	 * 
	 * @return error code
	 */
	@Override
	public int getMscErrorCode() {
		return mMsc.getErrCode();
	}

	/**
	 * used by speech Manager to start recognized
	 * 
	 * @param intent
	 * @param listener
	 */
	@Override
	public void startRecognize(Intent intent, IRecognitionListener listener) {
		// Returns at once. All validation and any error reply happen later on RecognizerThread, so
		// a listener may get onError after this call has returned.
		Message msg = new Message();
		msg.what = MSG_START_RECO;
		msg.obj = new SpeechRecognizeArgs(intent, listener);
		mRecognizerThread.postMessage(msg);
	}

	/**
	 * used by SpeechManager to stop recognize data
	 * 
	 * @param listener
	 */
	@Override
	public void stopRecognize(IRecognitionListener listener) {
		Message msg = new Message();
		msg.what = MSG_STOP_RECO;
		msg.obj = listener;
		mRecognizerThread.postMessage(msg);
	}

	/**
	 * used by speech manager to abort recognize data
	 * 
	 * @param listener
	 */
	@Override
	public void abortRecognize(IRecognitionListener listener) {
		Message msg = new Message();
		msg.what = MSG_ABORT_RECO;
		msg.obj = listener;
		mRecognizerThread.postMessage(msg);
	}

	/**
	 * used by speech manager to upload contactList
	 * 
	 * @param sContactlist
	 * @param encoding
	 * @param sGrammarID
	 * @param listener
	 */
	@Override
	public void uploadCustomData(String[] sContactlist, String encoding,
			String sGrammarID, IRecognitionListener listener) {
		// Replaces any pending one-shot listener, so only the most recent caller receives
		// onContactGrammarID's reply.
		mOtherListener = listener;
		LoggingTime.d(TAG, "enter uploadContact...");
		mMsc.uploadContact(sContactlist, encoding, sGrammarID);
	}

	/**
	 * used by speech manager to search cloud result
	 * 
	 * @param scene
	 *            : search scene
	 * @param query
	 *            : what you wanted request
	 * @param listener
	 */
	@Override
	public void mspSearchText(String scene, String query,
			IRecognitionListener listener) {
		// With no network the listener is answered with 800008 at once, and the cloud engine is
		// never called.
		mConnectionManager = new ConnectionManager(mContext);
		if (!mConnectionManager.isNetworkAvailable()) {
			if (listener != null) {
				try {
					listener.onSearchResults(null, 800008);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return;
		}

		// Only one cloud operation runs at a time. When the engine is busy the listener gets
		// 800009 and mOtherListener is left unchanged.
		if (mMsc.isIdle()) {
			mOtherListener = listener;
			if (mResultsAnalyser != null)
				mResultsAnalyser.setMscType(scene);
			mMsc.mspSearchText(scene, query);
		} else if (listener != null) {
			try {
				listener.onSearchResults(null, 800009);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * get is recognizing status
	 * 
	 * @param listener
	 * @return currentStatus
	 */
	@Override
	public boolean isRecognizing(IRecognitionListener listener) {
		// True only in BeginRecord or Recording; the listener argument is not consulted.
		boolean isRuning = false;
		if (mStatus == RecoStatus.BeginRecord
				|| mStatus == RecoStatus.Recording) {
			isRuning = true;
		}
		return isRuning;
	}

	/**
	 * build your grammar file
	 * 
	 * @param grammar
	 * @return if success
	 */
	@Override
	public boolean buildGrammar(final byte[] grammar) {
		return mAitalk.bulidGrammar(grammar);
	}

	/**
	 * create your special lexicon data
	 * 
	 * @param skill
	 * @param lex_data
	 * @return errorCode
	 */
	@Override
	public int addLexicon(final String skill, final String[] lex_data) {
		// Same as the three-argument overload with base_id 0.
		return mAitalk.addLexicon(skill, lex_data, 0);
	}

	/**
	 * add connect key value to lexicon create your lexicon
	 * 
	 * @param skill
	 * @param lex_data
	 * @param base_id
	 * @return errorCode
	 */
	@Override
	public int addLexicon(final String skill, final String[] lex_data,
			int base_id) {
		return mAitalk.addLexicon(skill, lex_data, base_id);
	}

	/**
	 * called by PcmRecord to deliver data
	 */
	@Override
	public void onRecordData(byte[] pData, int nLen, long millis) {
		// In wake mode the audio skips VAD and goes directly to IvwEngine; the append result is
		// logged at most about once per 1000 ms of recorder time.
		if (isUserIvw(mCurrentEngineType)) {
			int err = mIvwEngine.appendData(pData, nLen);
			// If millis has gone backwards, for example because a new recording restarted its
			// clock, the timestamp is reset so that logging resumes at once.
			if (mLastIvwLogTime > millis) {
				mLastIvwLogTime = 0;
			}
			if (millis - mLastIvwLogTime > 1000) {
				mLastIvwLogTime = millis;
				LoggingTime.i(TAG, "mIvwEngine appendData ret=" + err);
			}
		} else // not ivw
		{
			// A stop is queued for every chunk past the timeout while status is BeginRecord or
			// Recording; the extra requests are ignored by onStopReco once the status reaches
			// WaitResult.
			if (millis > mVadTimeout) {
				LoggingTime.d(TAG, "onRecordData speech too long");
				if (mStatus == RecoStatus.Recording
						|| mStatus == RecoStatus.BeginRecord) {
					stopRecognize(mCurrentListener);
				}
			}
			// The chunk is copied and queued, so the recorder's thread never waits on VAD.
			mVadThread.appendData(pData, nLen);
		}
	}

	/**
	 * Sends a chunk to every engine whose bit is set; with flag 17 both the local and the cloud
	 * engine receive the same chunk. Every chunk is also written to VadFileLog.
	 */
	private void putAudioData(byte[] pData, int nLen) {
		VadFileLog.writeOriginalData(pData);
		if (isUserAitalk(mCurrentEngineType)) {
			mAitalk.appendData(pData, nLen);
		}
		if (isUserMsc(mCurrentEngineType)) {
			mMsc.putRecordData(pData, nLen);
		}
	}

	/**
	 * Bit 0x1 selects the local engine: 1 and 17 (0x11) qualify, 16 does not.
	 */
	private boolean isUserAitalk(int flag) {
		boolean result = false;
		if ((flag & 1) == 1) {
			result = true;
		}
		return result;
	}

	/**
	 * Bit 0x10 selects the cloud engine: 17 and 16 qualify, 1 does not.
	 */
	private boolean isUserMsc(int flag) {
		boolean result = false;
		if ((flag & 0x10) == 0x10) {
			result = true;
		}
		return result;
	}

	/**
	 * Bit 0x100 selects the wake engine; onStartReco turns any flag with this bit into exactly
	 * 256.
	 */
	private boolean isUserIvw(int flag) {
		boolean result = false;
		if ((flag & 0x100) == 0x100) {
			result = true;
		}
		return result;
	}

	/**
	 * arg1 = 1 makes onAbortReco keep mCurrentListener, so the finish callback can still deliver
	 * the results or the error.
	 */
	private void selfAbortRecognize() {
		Message msg = new Message();
		msg.what = MSG_ABORT_RECO;
		msg.obj = mCurrentListener;
		msg.arg1 = 1;
		mRecognizerThread.postMessage(msg);
	}

	/**
	 * Accepts Idle to BeginRecord, BeginRecord to Recording, Recording to EndRecord, EndRecord to
	 * WaitResult, and any state except Recording to Idle. Any other change is logged and returns
	 * false, leaving mStatus unchanged. Calls are serialised on this instance.
	 */
	private synchronized boolean setStatus(RecoStatus newStatus) {
		boolean result = false;
		do {
			if (newStatus == RecoStatus.BeginRecord) {
				if (mStatus != RecoStatus.Idle) {
					break;
				}
			} else if (newStatus == RecoStatus.Recording) {
				if (mStatus != RecoStatus.BeginRecord) {
					break;
				}
			} else if (newStatus == RecoStatus.EndRecord) {
				if (mStatus != RecoStatus.Recording) {
					break;
				}
			} else if (newStatus == RecoStatus.WaitResult) {
				if (mStatus != RecoStatus.EndRecord) {
					break;
				}
			} else if (newStatus == RecoStatus.Idle) {
				if (mStatus == RecoStatus.Recording) {
					break;
				}
			}
			result = true;
		} while (false);
		if (!result) {
			LoggingTime.d(TAG, "setStatus " + mStatus + "==>" + newStatus
					+ " ERROR");
		} else {
			LoggingTime.d(TAG, "setStatus " + mStatus + "==>" + newStatus
					+ " OK");
			mStatus = newStatus;
		}
		return result;
	}

	private void resetCurrentResult() {
		synchronized (mCurrentResult) {
			while (!mCurrentResult.isEmpty()) {
				mCurrentResult.remove(0);
			}
		}
	}

	/**
	 * A null or empty list is ignored, so an empty analysis never changes the results already
	 * collected. Items are appended in order.
	 */
	private void putCurrentResult(List<RecognizerResult> result) {
		if (null == result) {
			return;
		}

		if (result.size() == 0) {
			return;
		}
		synchronized (mCurrentResult) {
			for (RecognizerResult item : result) {
				mCurrentResult.add(item);
			}
		}
	}

	/**
	 * Used for requests that never became the current session: it plays the error tone and reports the
	 * error, but leaves mCurrentListener untouched.
	 */
	private void sendImmediatError(IRecognitionListener listener, int error) {
		if (listener != null) {
			try {
				mSoundManager.playSound(SoundManager.TONE_ERROR);
				listener.onError(error);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A NullPointerException thrown during the call is caught and printed, just like a
	 * RemoteException.
	 */
	private void onVolumeChangeCallback(int volume) {
		if (mCurrentListener != null) {
			try {
				mCurrentListener.onVolumeChanged(volume);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the current listener after reporting, so no later callback of the session reaches it.
	 */
	private void onSelfErrorCallback(int error) {
		if (mCurrentListener != null) {
			try {
				mSoundManager.playSound(SoundManager.TONE_ERROR);
				mCurrentListener.onError(error);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {

			}
			mCurrentListener = null;
		}
	}

	/**
	 * If results were collected, they are delivered. Otherwise one error is chosen in this order:
	 * the cloud error, then the local error, then 800003 when both are 0. Example: cloud 0 and
	 * local 800010 gives 800010. The listener is cleared afterwards, so any later finish message
	 * is dropped.
	 */
	private void onSelfFinishCallback() {
		if (mCurrentListener == null) {
			LoggingTime.d(TAG, "onSelfFinisCallback mCurrentListener null");
			return;
		}

		if (mCurrentResult.size() > 0) {
			try {
				LoggingTime.e(TAG, "onSelfFinisCallback size="
						+ mCurrentResult.size());
				mSoundManager.playSound(SoundManager.TONE_RESULT);
				mCurrentListener.onResults(mCurrentResult);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {

			}
		} else {
			// Only positive codes count; a negative code falls through to 800003.
			int result = 0;
			if (mCurrentMscError > 0) {
				result = mCurrentMscError;
			} else if (mCurrentAitalkError > 0) {
				result = mCurrentAitalkError;
			}
			LoggingTime.e(TAG, "onSelfFinisCallback error=" + result);
			if (result == 0) {
				LoggingTime
						.e(TAG,
								"onSelfFinisCallback error=0 set to ERROR_NO_MATCH");
				result = 800003;
			}
			try {
				mSoundManager.playSound(SoundManager.TONE_ERROR);
				mCurrentListener.onError(result);

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {

			}
		}
		mCurrentListener = null;
	}

	private void onSelfBeginRecordCallback() {
		if (mCurrentListener != null) {
			try {
				mCurrentListener.onBeginningOfSpeech();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	private void onSelfEndRecordCallback() {
		if (mCurrentListener != null) {
			try {
				mCurrentListener.onEndOfSpeech();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A code of 0 becomes 10100, so the session always records a nonzero cloud error. If the local
	 * engine is still running, the session waits for its result; otherwise it aborts itself.
	 */
	private void onMscErrorCallback(int error) {
		LoggingTime.e(TAG, "onMscErrorCallback " + error);
		if (error == 0) {
			LoggingTime.e(TAG, "onMscErrorCallback errorCode set to 10100");

			error = 10100;
		}
		mCurrentMscError = error;
		if (isUserAitalk(mCurrentEngineType) && mAitalk.isRuning()) {
			LoggingTime.e(TAG, "onMscErrorCallback but Aitalk is runing.");
		} else {
			LoggingTime.d(TAG, "onMscErrorCallback selfAbortRecognize.");
			selfAbortRecognize();
		}
	}

	/**
	 * The session stays open only while the cloud engine is running and has recorded no error.
	 * Example: with flag 17, a running cloud engine and mCurrentMscError 0, the cloud reply is
	 * awaited.
	 */
	private void onAitalkErrorCallback(int error) {
		LoggingTime.e(TAG, "onAitalkErrorCallback " + error);
		mCurrentAitalkError = error;
		if (isUserMsc(mCurrentEngineType) && mMsc.isRuning()
				&& mCurrentMscError == 0) {
			LoggingTime.e(TAG, "onAitalkErrorCallback but MSC is runing.");
		} else {
			LoggingTime.d(TAG, "onAitalkErrorCallback selfAbortRecognize.");
			selfAbortRecognize();
		}

	}

	/**
	 * If results were already collected, for example because the local engine answered first, this
	 * reply is not analysed and the session ends.
	 */
	private void onMscResultCallback(byte[] result, boolean isLast) {
		if (mCurrentResult.size() > 0) {
			LoggingTime.d(TAG, "onMscResultCallback have result not deal.");
			selfAbortRecognize();
		} else {
			List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
			if (mResultsAnalyser != null) {
				int ret = mResultsAnalyser.getMscResults(result, desResult);
				// A return of 0 for non-empty bytes records 800021; null or empty bytes record
				// 800022 unless another code is already set.
				if (ret == 0 && result != null && result.length > 0) {
					LoggingTime.e(TAG, "onMscResultCallback get Results error.");
					mCurrentMscError = 800021;
				}
				if (result == null || result.length == 0) {
					LoggingTime.e(TAG, "onMscResultCallback get Results null.");
					if (mCurrentMscError == 0) {
						mCurrentMscError = 800022;
					}
				}
			}

			// On a final reply, non-empty cloud results replace anything collected. If the first
			// result's content contains a local custom key and the analyser's cached local results
			// count as local custom business, those cached results replace the cloud ones. Either
			// way the session then ends.
			if (isLast) {
				if (desResult.size() > 0) {
					resetCurrentResult();
					putCurrentResult(desResult);
					LoggingTime.d(TAG,
							"onMscResultCallback . delete aitalk result.");
					if (mResultsAnalyser.isLocalCustomKeyContained(desResult
							.get(0).mContent)) {
						List<RecognizerResult> tmpResult = new ArrayList<RecognizerResult>();
						if (mResultsAnalyser.getAitalkCacheResults(tmpResult) > 0) {
							if (mResultsAnalyser
									.isLocalCustomBusiness(tmpResult)) {
								resetCurrentResult();
								putCurrentResult(tmpResult);
								LoggingTime
										.d(TAG,
												"onMscResultCallback substitue mscResult with AitalkResult.");
							}
						}
					}
				}
				selfAbortRecognize();
				LoggingTime.d(TAG, "onMscResultCallback selfAbortRecognize.");
			} else// not final
			{
				// Partial replies are only forwarded to the listener when the analysis is
				// non-empty; nothing is stored in mCurrentResult.
				if (mCurrentListener == null) {
					LoggingTime
							.d(TAG, "onMscResultCallback mCurrentListener null.");
				} else if (desResult.size() == 0) {
					LoggingTime.d(TAG, "onMscResultCallback desResult size 0.");
				} else {
					try {
						mCurrentListener.onPartialResults(desResult);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Analysed local results are stored, and a non-empty list ends the session at once. An empty
	 * list waits for the cloud engine if it is running without error; otherwise the session ends.
	 */
	private void onAitalkResultCallback(List<AitalkResult> results) {
		if (mCurrentResult.size() > 0) {
			LoggingTime.d(TAG, "onAitalkResultCallback have result not deal.");
			selfAbortRecognize();
		} else {
			List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
			if (mResultsAnalyser != null) {
				mResultsAnalyser.getAitalkResults(results, desResult);
			}

			putCurrentResult(desResult);

			if (desResult.size() > 0) {
				selfAbortRecognize();

			} else {
				if (isUserMsc(mCurrentEngineType) && mMsc.isRuning()
						&& mCurrentMscError == 0) {
					LoggingTime.d(TAG, "onAitalkResultCallback msc is Runing.");
				} else {
					LoggingTime.d(TAG,
							"onAitalkResultCallback selfAbortRecognize.");
					selfAbortRecognize();
				}
			}
		}
	}

	/**
	 * Intent and listener carried together as the obj of MSG_START_RECO.
	 */
	private class SpeechRecognizeArgs {

		public SpeechRecognizeArgs(Intent intent, IRecognitionListener listener) {
			mIntent = intent;
			mListener = listener;
		}

		public final Intent mIntent;
		public final IRecognitionListener mListener;
	}

	/**
	 * Runs on RecognizerMsgThread and delivers every listener callback of a session in the order
	 * the messages were posted. The cast of obj for local results is unchecked.
	 */
	private final class CallbackHandler extends Handler {

		public CallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALLBACK_AITALK_ERROR:
				onAitalkErrorCallback(msg.arg1); 
				break;
			case MSG_CALLBACK_AITALK_RESULT:
				onAitalkResultCallback((List<AitalkResult>) msg.obj);
				break;
			case MSG_CALLBACK_MSC_ERROR:
				onMscErrorCallback(msg.arg1);
				break;
			case MSG_CALLBACK_MSC_PART_RESULT:
				onMscResultCallback((byte[]) msg.obj, false);
				break;
			case MSG_CALLBACK_MSC_RESULT:
				onMscResultCallback((byte[]) msg.obj, true);
				break;
			case MSG_CALLBACK_BEGIN_SPEECH:
				onSelfBeginRecordCallback();
				break;
			case MSG_CALLBACK_END_SPEECH:
				onSelfEndRecordCallback();
				break;
			case MSG_CALLBACK_SELF_ERROR:
				onSelfErrorCallback(msg.arg1);
				break;
			case MSG_CALLBACK_SELF_FINISH:
				onSelfFinishCallback();
				break;
			default:
				LoggingTime.e(TAG, "mCallbackHandler error msg:" + msg);
				break;
			}
		}
	}

	/**
	 * Handles one queued Message at a time, so a stop or abort queued during onStartReco runs only
	 * after it returns. onAbortReco can block this thread while it waits for the engines.
	 */
	private class RecognizerThread extends BaseThread {

		LinkedBlockingQueue<Message> mQueueMessage = new LinkedBlockingQueue<Message>();
		/**
		 * Abort polls each engine every 50 ms and gives up once the total wait exceeds 2000 ms,
		 * which happens at 2050 ms after 41 sleeps.
		 */
		private static final int WAIT_TIMEOUT = 2000;
		private static final long WAIT_DELAY = 50;

		private void postMessage(Message m) {
			mQueueMessage.add(m);
		}

		private void clear() {
			while (!mQueueMessage.isEmpty()) {
				mQueueMessage.remove();
			}
		}

		@Override
		protected void threadProc() {
			// An InterruptedException is only printed; the loop keeps taking messages while
			// running is true.
			while (running) {
				try {
					Message m = mQueueMessage.take();
					processMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private void processMessage(Message m) {
			switch (m.what) {
			case MSG_START_RECO:
				onStartReco(m);
				break;
			case MSG_STOP_RECO:
				onStopReco(m);
				break;
			case MSG_ABORT_RECO:
				onAbortReco(m);
				break;
			default:
				LoggingTime.e(TAG, "processMessage error "+m.what);
				break;
			}
		}

		private void onStartReco(Message m) {
			LoggingTime.resetTime();

			SpeechRecognizeArgs args = (SpeechRecognizeArgs) m.obj;
			Intent intent = args.mIntent;
			IRecognitionListener listener = args.mListener;
			// if not idle
			if (mStatus != RecoStatus.Idle) {
				if (listener != null) {
					sendImmediatError(listener, 800009);
				}
				LoggingTime.e(TAG, "onStartReco but old is runing. mCurrentListener="
						+ String.valueOf(mCurrentListener));
				stopRecognize(mCurrentListener);
				return;
			}
			// if not intent
			if (intent == null) {
				sendImmediatError(listener, 800018);
				return;
			}
			// The default of 17 sets both the local and the cloud bit.
			int engineType = intent.getIntExtra("engine_type", 17);
			int tempVadBegin = intent.getIntExtra("vad_front_time",
					mVadBegin);
			int tempVadEnd = intent.getIntExtra("vad_end_time", mVadEnd);
			mConnectionManager = new ConnectionManager(mContext);
			// engine check
			if (isUserIvw(engineType)) {
				// Forced to 256 so that only the wake bit remains and no other engine is started.
				engineType = 256;
				if (mIvwEngine.isRuning()) {
					sendImmediatError(listener, 800030);
					return;
				}
			} else if (isUserAitalk(engineType) && !isUserMsc(engineType)) {
				if (!mAitalk.isIdle()) {
					sendImmediatError(listener, 800014);
					return;
				}

			} else if (isUserAitalk(engineType) && isUserMsc(engineType)) {
				// Proceeds if at least one engine is idle. Without network, a busy local engine
				// gives 800008; otherwise the session is reduced to local only (1). With network,
				// both engines are started even if one is busy.
				if (mAitalk.isIdle() || mMsc.isIdle()) {
					if (!mConnectionManager.isNetworkAvailable()) {
						if (!mAitalk.isIdle()) {
							sendImmediatError(listener, 800008);
							return;
						}
						// no network but aitalk is idle, go on local only.
						engineType = 1;
						LoggingTime.d(TAG, "onStartReco "
								+ "ERROR_NETWORK set engineType to LOCAL");
					}
				} else {
					sendImmediatError(listener, 800005);
					return;
				}
			} else if (!isUserAitalk(engineType) && isUserMsc(engineType)) {
				if (!mConnectionManager.isNetworkAvailable()) {
					sendImmediatError(listener, 800008);
					return;
				}
			} else {
				// A flag with none of the three bits is rejected with 800020.
				sendImmediatError(listener, 800020);
				return;

			}
			LoggingTime.d(TAG, "onStartReco begin");
			// BeginRecord is entered before the recorder is created. If creation fails, the status
			// returns to Idle and the caller gets 800001.
			setStatus(RecoStatus.BeginRecord);
			if (null != mPcmRecorder) {
				mPcmRecorder.release();
			}
			try {
				mPcmRecorder = new PcmRecorder();
				// The recorder delivers its chunks to the static instance's onRecordData.
				mPcmRecorder.setRecordListener(mInstance);

			} catch (Exception e) {
				mPcmRecorder = null;
			}
			if (mPcmRecorder == null) {
				setStatus(RecoStatus.Idle);
				sendImmediatError(listener, 800001);
				return;
			}
			LoggingTime.d(TAG, "onStartReco create PcmRecorder ok");
			// The session fields are set only after the recorder exists, so earlier failures leave
			// the previous values in place.
			mCurrentEngineType = engineType;
			mCurrentAitalkError = 0;
			mCurrentMscError = 0;
			mCurrentListener = listener;
			resetCurrentResult();
			VadCheck.setEndPointParam(tempVadEnd);
			VadCheck.setBeginPointParam(tempVadBegin);
			mVadThread.reset();
			LoggingTime.d(TAG, "onStartReco engine=" + mCurrentEngineType
					+ " RecordTimeout=" + mVadTimeout+" vadEnd="+tempVadEnd+" vadBegin="+tempVadBegin);
			String aitalk_scene = "";
			if (isUserAitalk(mCurrentEngineType)) {
				String aitalk_lex_name = null;
				String[] aitalk_lex_item = null;
				if (null != intent) {
					aitalk_scene = intent.getStringExtra("local_scene");
					aitalk_lex_name = intent
							.getStringExtra("local_lexicon_name");
					aitalk_lex_item = intent
							.getStringArrayExtra("local_lexicon_item");
				}
				if (null == aitalk_scene) {
					aitalk_scene = "";
				}

				// A lexicon is added only when both the name and the items extras are present.
				if (aitalk_lex_name != null && aitalk_lex_item != null) {
					int ret = mAitalk.addLexicon(aitalk_lex_name,
							aitalk_lex_item, 0);
					LoggingTime.d(TAG, "onStartReco addLexicon="
							+ aitalk_lex_name + " ret=" + ret);
				}
				LoggingTime.d(TAG, "onStartReco aitalk_scene=" + aitalk_scene);
				if (mResultsAnalyser != null) {
					mResultsAnalyser.setAitalkScene(aitalk_scene);
				}
			}
			// Wake mode starts IvwEngine in place of playing the start tone.
			if (isUserIvw(mCurrentEngineType)) {
				mIvwEngine.start(mIvwListener);
			} else {
				mSoundManager.playSound(SoundManager.TONE_START);
			}

			if (isUserMsc(mCurrentEngineType)) {

				String msc_type = intent.getStringExtra("web_scene");
				if (mResultsAnalyser != null) {
					mResultsAnalyser.setMscType(msc_type);
				}
				String msc_grammar = intent
						.getStringExtra("web_grammar");
				// When web_grammar is missing or empty, the web_scene value is used as the
				// grammar.
				if (msc_grammar == null || msc_grammar.length() == 0) {
					msc_grammar = msc_type;
				}
				LoggingTime.d(TAG, "onStartReco msc_type=" + msc_type
						+ " msc_grammar=" + msc_grammar);
				mMsc.beginRecognize(msc_type, msc_grammar,
						mPcmRecorder.getSampleRate());
			}

			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.startTalk(mAitalkListener, aitalk_scene);
			}
			
			LoggingTime.d(TAG, "onStartReco startRecording ");
			// The engines were started above, before recording begins.
			mPcmRecorder.startRecording();
			setStatus(RecoStatus.Recording);
			// If the recorder is not recording, both errors are set to 800001 and the session
			// aborts itself; the finish callback then reports 800001.
			if (mPcmRecorder.isRecording()) {
				LoggingTime.d(TAG, "onStartReco startRecording ok");
				VadFileLog.open(mPcmRecorder.getSampleRate());
				mCallbackHandler
						.sendMessage(mCallbackHandler
								.obtainMessage(MSG_CALLBACK_BEGIN_SPEECH));
			} else {
				LoggingTime.d(TAG, "onStartReco startRecording faild");
				mCurrentAitalkError = 800001;
				mCurrentMscError = 800001;
				selfAbortRecognize();
			}
			LoggingTime.d(TAG, "onStartReco end");
		}

		private void onStopReco(Message m) {
			IRecognitionListener listener = (IRecognitionListener) m.obj;
			// A stop applies only to the current listener, compared by binder identity; a null or
			// different listener is ignored. When there is no current listener, any stop is
			// accepted.
			if (mCurrentListener != null) {
				if (listener == null
						|| (mCurrentListener.asBinder() != listener.asBinder())) {
					LoggingTime.e(TAG, "onStopReco error listner:" + listener
							+ " != Current:" + String.valueOf(mCurrentListener));
					return;
				}
			}

			if (mStatus == RecoStatus.Idle || mStatus == RecoStatus.WaitResult) {
				LoggingTime.e(TAG, "onStopReco  but is not runing.");
				return;
			}
			LoggingTime.d(TAG, "onStopReco begin");
			// This transition succeeds only from Recording. From BeginRecord it is rejected: the
			// recorder is kept and no end-of-speech message is sent, but the engines below are
			// still told to end.
			if (setStatus(RecoStatus.EndRecord)) {
				mPcmRecorder.release();
				mPcmRecorder = null;
				VadFileLog.close();
				if (!isUserIvw(mCurrentEngineType)) {
					mSoundManager.playSound(SoundManager.TONE_STOP);
				}
				setStatus(RecoStatus.WaitResult);
				mCallbackHandler.sendMessage(mCallbackHandler
						.obtainMessage(MSG_CALLBACK_END_SPEECH));
			}

			// The engines' results arrive later through CallbackHandler, which ends the session
			// with a self-abort.
			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.endData();
			}

			if (isUserMsc(mCurrentEngineType)) {
				mMsc.stopRecognize();
				mSoundManager.playWaitSound(SoundManager.TONE_WAIT);
			}

			if (isUserIvw(mCurrentEngineType)) {
				mIvwEngine.stop();
			}

			LoggingTime.d(TAG, "onStopReco end");
		}

		private void onAbortReco(Message m) {
			
			// Returns without any callback when already Idle; the listener check below follows the
			// same binder rule as onStopReco.
			if (RecoStatus.Idle == mStatus) {
				LoggingTime.e(TAG, "onAbortReco but not runing.");
				return;
			}
			IRecognitionListener listener = (IRecognitionListener) m.obj;
			if (mCurrentListener != null) {
				if (listener == null
						|| (mCurrentListener.asBinder() != listener.asBinder())) {
					LoggingTime.e(TAG, "onAbortReco error listner:" + listener
							+ " != Current:" + String.valueOf(mCurrentListener));
					return;
				}
			}
			// arg1 is 1 when the recognizer aborts itself
			if (m.arg1 == 0) {
				// An abort from a caller clears the listener, so the finish message finds it null
				// and the caller receives no result or error.
				LoggingTime.i(TAG, "onAbortReco lisener to null."+String.valueOf(mCurrentListener));
				mCurrentListener = null;
			}
			else
			{
				LoggingTime.i(TAG, "onAbortReco self call.");
			}

			LoggingTime.d(TAG, "onAbortReco begin");
			mSoundManager.stopPlay();
			// The finish message is posted before the engines are stopped, and the callback thread
			// handles it while the waits below are still running.
			mCallbackHandler.sendMessage(mCallbackHandler
					.obtainMessage(MSG_CALLBACK_SELF_FINISH));
			
			// The recorder is released only from Recording. Since only WaitResult returns to Idle
			// at the end, an abort in BeginRecord or EndRecord leaves mStatus unchanged.
			if(RecoStatus.Recording == mStatus&&
					setStatus(RecoStatus.EndRecord))
			{
				mPcmRecorder.release();
				mPcmRecorder = null;
				VadFileLog.close();
				setStatus(RecoStatus.WaitResult);
			}
			
			int total = 0;
			// The local engine is waited for until it is idle or the timeout passes.
			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.stopTalk();
				total = 0;
				while (!mAitalk.isIdle()) {
					try {
						Thread.sleep(WAIT_DELAY);
						total += WAIT_DELAY;
						if (total > WAIT_TIMEOUT) {
							break;
						}
						LoggingTime.i(TAG, "mAitalk.abort wait.... ");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// The cloud engine gets the same bounded wait after its abort.
			if (isUserMsc(mCurrentEngineType)) {
				mMsc.abortRecognize();
				total = 0;
				while (!mMsc.isIdle()) {
					try {
						Thread.sleep(WAIT_DELAY);
						total += WAIT_DELAY;
						if (total > WAIT_TIMEOUT) {
							break;
						}
						LoggingTime.i(TAG, "mMsc.abort wait.... ");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}

			if (isUserIvw(mCurrentEngineType)) {
				mIvwEngine.stop();
			}
			
			if(RecoStatus.WaitResult == mStatus)
			{
				setStatus(RecoStatus.Idle);
			}
			LoggingTime.d(TAG, "onAbortReco end");

		}
	}

	private class VADThread extends BaseThread {
		LinkedBlockingQueue<byte[]> mQueueAudioData = new LinkedBlockingQueue<byte[]>();

		/**
		 * nLen bytes are copied so the recorder can reuse its buffer; the queue is unbounded, so
		 * add always returns true.
		 */
		public boolean appendData(byte[] byData, int nLen) {
			byte[] data = new byte[nLen];
			System.arraycopy(byData, 0, data, 0, nLen);
			return mQueueAudioData.add(data);
		}

		/**
		 * Clears queued audio and VAD state at each session start, so no chunks carry over from
		 * the previous session.
		 */
		public void reset() {
			mQueueAudioData.clear();
			VadCheck.reset();
		}

		VadData mVadData = new VadData();

		@Override
		protected void threadProc() {
			this.setPriority(Thread.MAX_PRIORITY);
			while (running) {
				byte[] byData;
				try {
					byData = mQueueAudioData.take();
					if (byData == null) {
						continue;
					}
				} catch (InterruptedException e) {
					LoggingTime.w(TAG,
							"VADThread queueAudioData.take() error", e);
					// After an interrupt the thread sleeps through BaseThread's sleep(5000) before
					// taking the next chunk.
					sleep(5000);
					continue;
				}

				// Logs any backlog, which shows that VAD is falling behind the recorder.
				final int size = mQueueAudioData.size();
				if (size > 0) {
					LoggingTime.i(TAG, "VADThread take data size."
							+ mQueueAudioData.size());
				}
				vadCheck(byData, byData.length);
			}
		}

		/**
		 * Once recording has ended, VAD is skipped, and this chunk plus everything still queued is
		 * passed straight to the engines.
		 */
		void vadCheck(byte[] byteData, int len) {
			if ((mStatus == RecoStatus.EndRecord)
					|| (mStatus == RecoStatus.WaitResult)) {
				putAudioData(byteData, byteData.length);
				while (running) {
					byteData = mQueueAudioData.poll();
					if (byteData == null) {
						break;
					}
					putAudioData(byteData, byteData.length);
				}
				return;
			}
			VadCheck.checkVAD(byteData, byteData.length, mVadData);

			boolean bError = false;
			// Statuses 1 to 4 drop the chunk, with no volume report and no engine input. Statuses
			// 5 and 7 log a start point, 8 and 9 an end point, and 10 the no-data case.
			switch (mVadData.status) {
			case 1:
			case 2:
			case 3:
			case 4:
				bError = true;
				LoggingTime.d(TAG, "vadCheckData  other error.");
				break;
			case 5:
			case 7:
				LoggingTime.d(TAG, "vadCheckData  get startpoint");
				// A timeout of 0 is restored to the default once speech has begun.
				if (mVadTimeout == 0) {
					mVadTimeout = DEF_SPEECH_TIME_OUT;
				}
				break;
			case 8:
			case 9:
				LoggingTime.d(TAG, "vadCheckData  get endpoint");
				// In wake mode VAD is reset and listening goes on; in other modes an end point
				// queues a stop.
				if (isUserIvw(mCurrentEngineType)) {
					VadCheck.reset();
				}else
				{
					stopRecognize(mCurrentListener);
				}
				break;
			case 10:
				LoggingTime.d(TAG, "vadCheckData ERROR_NO_DATA");
				// In non-wake modes, 800010 is recorded for each active engine before the stop is
				// queued.
				if (isUserIvw(mCurrentEngineType)) {
					VadCheck.reset();
				} else {
					if (isUserAitalk(mCurrentEngineType)) {
						mCurrentAitalkError = 800010;
					}
					if (isUserMsc(mCurrentEngineType)) {
						mCurrentMscError = 800010;
					}
					stopRecognize(mCurrentListener);
				}

				break;
			default:
				break;
			}
			// Chunks that caused an end point or a stop are still forwarded, so the engines
			// receive the audio up to the stop.
			if (!bError) {
				onVolumeChangeCallback(mVadData.volumeLevel);
				putAudioData(byteData, byteData.length);
			}
		}
	}

	public void setSoundResource(int[] res_ids) {
		mSoundManager.setSoundResource(res_ids);
	}

	/**
	 * The begin and end values take effect at the next start; the timeout is used by onRecordData
	 * at once.
	 */
	public void setVadParams(int bTimeOut, int eTimeOut, int maxTimeOut) {
		mVadBegin = bTimeOut;
		mVadEnd = eTimeOut;
		mVadTimeout = maxTimeOut;
	}

	public void setWakeCM(int cmValue) {
		mIvwEngine.setWakeCM(cmValue);
	}
	
	/**
	 * Passed directly to the current results analyser.
	 */
	public void setConfidence(int confidence)
	{
		mResultsAnalyser.setMinConfidence(confidence);
	}

}
