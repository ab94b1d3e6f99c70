/*
 * Wraps a swappable offline recognition engine accessor (type 3 or 4) in one shared recognizer
 * guarded by a four-state machine. createAitalkEngine must succeed first to reach Idle. Grammar
 * and lexicon edits move Idle to Initiating and back around the accessor call, and startTalk moves
 * Idle to Runing. The internal listener returns the state to Idle when results or an error arrive,
 * then forwards them to the caller's listener. Audio through appendData and endData is accepted
 * only while Runing, and every transition passes through the synchronized changeStatus.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

import java.util.List;

public class AitalkRecognizer {
    private static final String TAG         = "SPEECH_AitalkRecognizer";
	private static final int    AITALK3     = 3;
	private static final int    AITALK4     = 4;

	/**
	 * Upper bound for waitFinish; with 50 ms steps the loop sleeps at most 801 times, because it
	 * breaks only once the running total exceeds 40000 (at 40050).
	 */
	private static final long WAIT_TIME_OUT         = (40*1000);
    private static final long WAIT_TIME_DELAY       = 50;

    /**
     * Created lazily by getInstance and cleared by destroy, so the next getInstance builds a fresh
     * recognizer with the context passed at that time.
     */
    private static AitalkRecognizer mInstance       = null;
    private Context         mContext                = null;
    private String          mSceneName              = "";
    /**
     * Only a successful createAitalkEngine leaves Uninit; every other transition goes through
     * changeStatus.
     */
    private volatile AitalkStatus    mStatus                 = AitalkStatus.Uninit;
    private AitalkAccessor  mAitalkAccessor         = null;
    /**
     * Caller's listener, set by startTalk once the move to Runing succeeds; the internal listener
     * forwards to it.
     */
    private IAitalkListener mExtendListener         = null;
    /**
     * Passed to the accessor in startTalk. A callback is acted on only if changeStatus(Idle)
     * succeeds, which fails only from Uninit, so callbacks arriving after a failed engine creation
     * are dropped.
     */
    private IAitalkListener mSelfAitalklistener     = new IAitalkListener() {
        @Override
        public void onResults(List<AitalkResult> results) {
            if (changeStatus(AitalkStatus.Idle)) {
                mAitalkAccessor.stopTalk();
                if (null != mExtendListener) {
                    mExtendListener.onResults(results);
                } else {
                    Logging.d(TAG, "onResults mExtendListener = null");
                }
            }
        }

        @Override
        public void onError(int error){
            if (changeStatus(AitalkStatus.Idle)) {
                // On error the accessor gets endData before stopTalk, while the result path above
                // only stops the talk.
                mAitalkAccessor.endData();
                mAitalkAccessor.stopTalk();
                if (null != mExtendListener) {
                    mExtendListener.onError(error);
                } else {
                    Logging.d(TAG, "onError mExtendListener = null");
                }
            }
        }
    };

    private enum AitalkStatus {
      Uninit,
      Initiating,
      Idle,
      Runing,
    };

    private AitalkRecognizer(Context context) {
        mContext   = context;
        mStatus    = AitalkStatus.Uninit;
    }

    public static AitalkRecognizer getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new AitalkRecognizer(context);
        }
        return mInstance;
    }

    /**
     * Any existing accessor is destroyed before the new one is built. An unknown type such as 5
     * logs an error and leaves the accessor null, so the check below sets Uninit and later calls
     * log a null accessor and return their failure values.
     */
    public void createAitalkEngine(int engine) {
        if (null != mAitalkAccessor) {
            mAitalkAccessor.destroy();
            mAitalkAccessor = null;
        }

        switch (engine) {
            case AITALK3:
                mAitalkAccessor = new Aitalk3Accessor();
                break;
            case AITALK4:
                mAitalkAccessor = new Aitalk4Accessor();
                break;

            default:
                Logging.e(TAG, "Error engine type.");
                break;
        }

        if ((null == mAitalkAccessor) || !mAitalkAccessor.creatAitalkEngine(mContext)) {
            Logging.e(TAG, "createAitalkEngine type:" + engine + " error.");
            mStatus = AitalkStatus.Uninit;
        } else {
            mStatus = AitalkStatus.Idle;
        }
    }

    /**
     * Only the accessor and the static reference are released; this object's mStatus is left as it
     * was.
     */
    public void destroy() {
        if (null != mAitalkAccessor) {
            mAitalkAccessor.destroy();
        }

        mInstance   = null;
    }

    public boolean isIdle() {
        Logging.i(TAG, "isIdle " + mStatus);
        return AitalkStatus.Idle == mStatus;
    }

    public boolean isRuning() {
        Logging.i(TAG, "isRuning " + mStatus);
        return AitalkStatus.Runing == mStatus;
    }

    /**
     * Returns false when there is no accessor or the state cannot move to Initiating; otherwise
     * returns the accessor's result and goes back to Idle whether the build succeeded or not.
     */
    public boolean bulidGrammar(byte[] grammar) {
        boolean result = false;
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "bulidGrammar  mAitalkAccessor null.");
        } else {
            // Waiting first lets a grammar rebuild queue behind a running session or another edit
            // instead of failing at once in changeStatus.
            waitFinish();
            if (changeStatus(AitalkStatus.Initiating)) {
                result = mAitalkAccessor.buildGrammar(grammar);
                changeStatus(AitalkStatus.Idle);
            } else {
                Logging.e(TAG, "bulidGrammar  error.");
            }
        }
        return result;
    }

    public int addLexicon(String listTag, String[] items) {
        return addLexicon(listTag, items, 0);
    }

    /**
     * Returns -1 when there is no accessor or the state is not Idle after waiting; baseId is passed
     * through to the accessor unchanged.
     */
    public int addLexicon(String listTag, String[] items, int baseId) {
        int result = -1;
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
        } else {
            waitFinish();
            if (changeStatus(AitalkStatus.Initiating)) {
                result = mAitalkAccessor.addLexicon(listTag, items, baseId);
                changeStatus(AitalkStatus.Idle);
                Logging.e(TAG, "addLexicon  OK ret=" + result);
            } else {
                Logging.e(TAG, "addLexicon  error.");
            }
        }
        return result;
    }

    /**
     * Polls the state without holding a lock; an interrupted sleep still counts as a full 50 ms
     * step, and on timeout it returns without an error so the caller's changeStatus decides.
     */
    private void waitFinish() {
        int waittime = 0;
        while ((AitalkStatus.Runing == mStatus)||(AitalkStatus.Initiating == mStatus)) {
            try {
                Thread.sleep(WAIT_TIME_DELAY);
            } catch (InterruptedException e) {
            }
            waittime += WAIT_TIME_DELAY;
            if (WAIT_TIME_OUT < waittime) {
                break;
            }
        }
        Logging.d(TAG, "waitFinish time:" + waittime);
    }

    /**
     * Does not call waitFinish, so it returns -1 at once unless the state is already Idle.
     */
    public int insertLexicon(String listTag, String[] items) {
        int result = -1;
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
        } else {
            if (changeStatus(AitalkStatus.Initiating)) {
                result = mAitalkAccessor.insertLexicon(listTag, items, 0);
                changeStatus(AitalkStatus.Idle);
                Logging.e(TAG, "addLexicon  OK ret=" + result );
            } else {
                Logging.e(TAG, "addLexicon  error.");
            }
        }
        return result;
    }

    public int updateGrammar(String scene) {
        int result = -1;
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "updateGrammar  mAitalkAccessor null.");
        } else {
            if (changeStatus(AitalkStatus.Initiating)) {
                result = mAitalkAccessor.updateGrammar(scene);
                changeStatus(AitalkStatus.Idle);
                Logging.e(TAG, "updateGrammar  OK ret=" + result );
            } else {
                Logging.e(TAG, "updateGrammar  error.");
            }
        }
        return result;
    }

    public int deleteLexicon(String listTag, String[] items) {
        int result = -1;
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
        } else {
            if (changeStatus(AitalkStatus.Initiating)) {
                result = mAitalkAccessor.deleteLexicon(listTag, items);
                changeStatus(AitalkStatus.Idle);
                Logging.e(TAG, "addLexicon  OK ret=" + result );
            } else {
                Logging.e(TAG, "addLexicon  error.");
            }
        }
        return result;
    }

    /**
     * On success the caller's listener is stored and the internal listener goes to the accessor;
     * otherwise the caller is sent error code 800011 synchronously and any stored listener is
     * cleared.
     */
    public void startTalk(IAitalkListener listener, String scene) {
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "startTalk  mAitalkAccessor null.");
        } else {
            mSceneName = scene;
            if (changeStatus(AitalkStatus.Runing)) {
                mExtendListener = listener;
                mAitalkAccessor.startTalk(mSceneName, mSelfAitalklistener);
            } else {
                if (null != listener) {
                    listener.onError(800011);
                }
                mExtendListener = null;
            }
        }
    }

    /**
     * Does not change the state; Runing ends only through the internal listener's result or error
     * callback.
     */
    public void stopTalk() {
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "stopTalk  mAitalkAccessor null.");
        } else {
            mAitalkAccessor.stopTalk();
        }
    }

    /**
     * Returns -1 when there is no accessor or no session is Runing; a nonzero accessor result is
     * only logged and returned.
     */
    public int appendData(byte[] data, int len) {
        int result = -1;
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "appendData  mAitalkAccessor null.");
        } else {
            if (AitalkStatus.Runing == mStatus) {
                result = mAitalkAccessor.appendData(data, len);
                if (0 != result) {
                    Logging.e(TAG, "appendData  ret" + result);
                }
            } else {
                Logging.e(TAG, "appendData  mStatus error." + mStatus);
            }
        }
        return result;
    }

    public int endData() {
        int result = -1;
        if (null == mAitalkAccessor) {
            Logging.e(TAG, "endData  mAitalkAccessor null.");
        } else {
            if (AitalkStatus.Runing == mStatus) {
                result = mAitalkAccessor.endData();
                Logging.e(TAG, "endData ret=" + result);
            } else {
                Logging.e(TAG, "endData  mStatus error." + mStatus );
            }
        }
        return result;
    }

    /**
     * Initiating and Runing can be entered only from Idle, and Idle can be entered from any state
     * except Uninit. For example, startTalk during a grammar build sees Initiating and is refused.
     * Returns whether the move happened.
     */
    private synchronized boolean changeStatus(AitalkStatus status) {
        boolean result = false;
        Logging.d(TAG, "changeStatus " + mStatus + " ==>" + status);
        if ((status == AitalkStatus.Initiating)&&(mStatus != AitalkStatus.Idle)) {
            Logging.d(TAG, " changeStatus error " + mStatus);
        } else if ((status == AitalkStatus.Runing)&&(mStatus != AitalkStatus.Idle)) {
            Logging.d(TAG, " changeStatus error " + mStatus);
        } else if ((status == AitalkStatus.Idle)&&(mStatus == AitalkStatus.Uninit)) {
            Logging.d(TAG, " changeStatus error " + mStatus);
        } else {
            mStatus = status;
            result = true;
        }
        return result;
    }
}
