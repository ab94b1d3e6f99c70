/*
 * Drives the native MSC speech client: initialization, user login, a recognition session (begin,
 * audio writes, result polling, end), contact upload and text search. initialize keeps the app id
 * and timeout so that sessionBegin, uploadMspContact and mspSearch can reinitialize on their own
 * when mInitOK is false. One MSCSessionInfo is reused as the output block of every native call,
 * and mErrorCode holds the most recent error code for getErrorCode. mLock serializes login state
 * changes and session begin. sessionBegin sets mSessionID, which the audio writes, result polls
 * and traffic queries use, and sessionEnd clears it.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class MscEngine {
    private static final String TAG         = "SPEECH_MscEngine";

    // 声音数据输入状态
    private static final int ISR_AUDIO_SAMPLE_CONTINUE = 0x02;
    /**
     * Status flags for QISRAudioWrite: putAudioData sends each chunk as CONTINUE and endPutData
     * closes the stream with LAST.
     */
    private static final int ISR_AUDIO_SAMPLE_LAST = 0x4;

    private static final String ContactParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000\0";
    private static final String ContactParams8K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000\0";
    private static final String ContactGrammarID = "\0";
    
    /**
     * Contact grammar id; starts as a lone NUL and is replaced by the id returned from a
     * successful contact upload.
     */
    private String ContactGrammar = ContactGrammarID;

    /**
     * Shared by all native calls, so its errorcode, sesstatus and rsltstatus always reflect the
     * most recent call, not necessarily the one being examined.
     */
    private MSCSessionInfo mOutParams = new MSCSessionInfo();
    private MscConfig      mMscConfig = null;
    private String         mAppId     = null;
    private int            mTimeout   = 20000;
    private boolean        mInitOK    = false;
    private String         mLastLoginUserId = "";
    private boolean        mIsLoginOk  = false;
    private char[]         mSessionID = null;
    private int            mErrorCode = 0;
    /**
     * Set by endPutData and reset by sessionBegin; it decides whether getResultStatus checks
     * sesstatus before polling.
     */
    private boolean        mIsPutDataDone          = false;
    private byte[]         mResult      = null;
    /**
     * Guards mIsLoginOk and mLastLoginUserId together with the login and logout calls, and also
     * the native session begin.
     */
    private Object         mLock        = new Object();

    public MscEngine(Context context) {
        mMscConfig = new MscConfig(context);
    }

    /**
     * set MSC configure
     */
    public void setMscConfig(MscConfig mscConfig) {
        mMscConfig = mscConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        if (null != mMscConfig) {
            mMscConfig.setAppconfig(appConfig);
        }
    }

    /**
     * init msc engine.
     * @return true for success; false for failed.
     */
    public boolean initialize(String appId, int nTimeout) {
        // The app id and timeout are stored before the native call, so later automatic
        // reinitialization reuses them even if this attempt fails.
        mAppId = appId;
        String initParams = mMscConfig.getInitParam(appId, nTimeout);
        Logging.i(TAG, "initParams = " + initParams);

        mTimeout = nTimeout;
        // Any nonzero return from QISRInit counts as failure and leaves mInitOK false.
        mErrorCode = MSC.QISRInit(initParams.getBytes());
        Logging.i(TAG, "init msc result : " + mErrorCode);

        if (0 != mErrorCode) {
            mInitOK = false;
        } else {
            mInitOK = true;
        }
        return mInitOK;
    }

    /**
     * mInitOK is cleared first, so callers that follow see the engine as uninitialized. Logout
     * happens only when logged in, while QISRFini always runs.
     */
    public void unInitialize() {
        mInitOK = false;
        synchronized(mLock) {
            if (mIsLoginOk) {
                MSC.QMSPLogOut();
                mIsLoginOk = false;
            }
        }
        MSC.QISRFini();
    }

    /**
     * begin a recognition session, initializing again if needed.
     * @return true if the session began
     */
    public boolean sessionBegin(String Params, String Grammar, int sampleRate) {

        boolean ret = false;
        // Makes a single attempt to tear down and reinitialize with the saved app id and timeout;
        // the session is not started if that attempt fails.
        if (!mInitOK) {
            Logging.d(TAG, "unInitialze");
            unInitialize();
            Logging.d(TAG, "initialize again");
            if (!initialize(mAppId, mTimeout)) {
                return ret;
            }
        }

        // Null arguments become empty strings before MscConfig builds the final session parameters
        // and grammar from them.
        if(null == Params) {
            Params = "";
        }

        if(null == Grammar) {
            Grammar = "";
        }
        
        String param = mMscConfig.getSessionParam(Params, sampleRate);
        String grammar = mMscConfig.getSessionGrammar(Grammar);

        // Clears the flag left by a previous session's endPutData, so that getResultStatus goes
        // back to checking sesstatus before each poll.
        mIsPutDataDone = false;
        synchronized(mLock) {
            Logging.d(TAG, "sessionBegin enter grammar= " + grammar + ", params= " + param);
            // The returned id is stored even when the error code is nonzero; the boolean result is
            // the caller's only indication of success.
            mSessionID = MSC.QISRSessionBegin(grammar.getBytes(), param.getBytes(), mOutParams);
            Logging.d(TAG, "sessionBegin end: ret = " + mOutParams.errorcode);
        }
        mErrorCode = mOutParams.errorcode;
        if (0 == mErrorCode) {
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing when no session id is held. The native end call is timed for the log, and
     * sReason must not be null because its bytes are passed on.
     */
    public void sessionEnd(String sReason) {
        if (null != mSessionID) {
            Logging.i(TAG, "sessionEnd enter ");
            Date startTime = new Date();
            MSC.QISRSessionEnd(mSessionID, sReason.getBytes());
            Date endTime = new Date();
            Logging.i(TAG, "sessionEnd time:" + (endTime.getTime() - startTime.getTime()));
            mSessionID = null;
        }
    }

    public boolean uploadMspContact(String sContacts) {
        boolean ret = false;

        Logging.i(TAG, "uploadMspContact  enter \n");
        if (!mInitOK) {
            Logging.d(TAG, "unInitialze");
            unInitialize();
            Logging.d(TAG, "initialize again");
            if (!initialize(mAppId, mTimeout)) {
                return ret;
            }
        }

        synchronized(mLock) {
            /* UserId更换,重新登录*/
            String usrid = mMscConfig.getUserId();
            if (null != usrid) {
                if (!usrid.equals(mLastLoginUserId)) {
                    Logging.d(TAG, "uploadMspContact need Login:" + mLastLoginUserId + " != " + usrid);
                    mIsLoginOk = false;
                }
            }
            if (!mIsLoginOk) {
                mspLogin();
            }

            if (!mIsLoginOk) {
                Logging.i(TAG, "uploadMspContact  mIsLoginOk flase.");
                return ret;
            }
        }


        String dataType = "sub=iat,dtt=contact";
        byte[] byContacts = null;
        try {
            String sTarget = sContacts + "\0";
            byContacts = sTarget.getBytes("utf-8");
            // The last byte is the appended terminator, so every earlier zero byte becomes a
            // space. For example, "a\0b" encodes as a,0,b,0 and is sent as a,space,b,0, leaving
            // only one NUL.
            for (int i = 0; i < byContacts.length -1; i++) {
                if (0 == byContacts[i])
                    byContacts[i] = ' ';
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (null == byContacts) {
            Logging.e(TAG, "uploadMspContact contacts null");
        } else {
        // The whole buffer, terminator included, is uploaded; the returned bytes become the
        // contact grammar id with a NUL appended.
        byte[] grammarId = MSC.QMSPUploadData("contacts".getBytes(),
                    byContacts, byContacts.length,
                    dataType.getBytes(), mOutParams);
        mErrorCode = mOutParams.errorcode;
        if (null != grammarId && (0 == mErrorCode)) {
                ContactGrammar = new String(grammarId) + "\0";
                Logging.i(TAG, "uploadMspContact QMSPUploadData OK grammar=" + ContactGrammar);
                ret = true;
            } else {
                Logging.e(TAG, "uploadMspContact QMSPUploadData error code=" + mErrorCode);
            }
        }

        return ret;
    }

    /**
     * Delegates to uploadMspContact; it begins no recognition session.
     */
    public boolean uploadContact(String sContacts) {
        Logging.i(TAG, "uploadContact sessionBegin enter");
        return uploadMspContact(sContacts);
    }

    /**
     * Returns null when initialization or login fails. Otherwise it returns whatever QMSPSearch
     * gave back, even when the error code is nonzero, so callers need getErrorCode to tell success
     * apart.
     */
    public byte[] mspSearch(String param, String query, int sampleRate) {
        byte[] ret = null;

        if (!mInitOK) {
            Logging.d(TAG, "unInitialze");
            unInitialize();
            Logging.d(TAG, "initialize again");
            if (!initialize(mAppId, mTimeout)) {
                return ret;
            }
        }

        synchronized(mLock) {
            if (!mIsLoginOk) {
                mspLogin();
            }
            
            if (!mIsLoginOk) {
                Logging.i(TAG, "mspSearch  mIsLoginOk flase.");
                return ret;
            }
        }

        // The caller's param is replaced by the full session parameter string built for the given
        // sample rate.
        param = mMscConfig.getSessionParam(param,sampleRate);
        Logging.i(TAG, "mspSearch  enter param=" + param + " text=" + query);
        ret = null;
        try {
            String textStr = query + "\0";
            byte[] textData = textStr.getBytes("utf-8");

            //已登录
            ret = MSC.QMSPSearch(param.getBytes(), textData, mOutParams);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mErrorCode = mOutParams.errorcode;
        if (null == ret || 0 != mErrorCode) {
            Logging.e(TAG, "mspSearch  QMSPSearch error code=" + mErrorCode);
        }

        return ret;
    }


    /*****************************************************
     *
     * logout current user, then login again
     ****************************************************/
    public boolean mspLogin() {
        MSC.QMSPLogOut();
        mIsLoginOk = false;
        if (mInitOK && null != mMscConfig.getUserId()) {
            mLastLoginUserId = new String(mMscConfig.getUserId());
            Logging.d(TAG, "mspLogin params="+mMscConfig.getLoginParam(mAppId) +" user="+mLastLoginUserId);
            byte[] byte_passwd = null;
            if (null != mMscConfig.getUserPasswd())
                byte_passwd = mMscConfig.getUserPasswd().getBytes();
            mErrorCode = MSC.QMSPLogin(mMscConfig.getUserId().getBytes(), byte_passwd,
                    mMscConfig.getLoginParam(mAppId).getBytes());
            if (0 != mErrorCode) {
                mIsLoginOk = false;
            } else {
                mIsLoginOk = true;
            }
            Logging.d(TAG, "mspLogin status=" + mIsLoginOk + " ret=" + mErrorCode);
        } else {
            Logging.d(TAG, "mspLogin not init or passwd user null.");
        }

        return mIsLoginOk;
    }


    /**
     * get ContactGrammarID
     * @return ContactGrammar
     */
    public String GetContactGrammarID(){
        return ContactGrammar;
    }

    public void setContactGrammarID(String sID) {
        ContactGrammar = sID;
    }

    public boolean putAudioData(byte[] waveData, int len) {
        return putData(waveData, len, ISR_AUDIO_SAMPLE_CONTINUE);
    }

    /**
     * Sends an empty buffer with the LAST flag. The flag is set before the write, so later polling
     * ignores sesstatus even if this write fails.
     */
    public boolean endPutData() {
        mIsPutDataDone = true;
        return putData(new byte[0], 0, ISR_AUDIO_SAMPLE_LAST);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * put audio data to msc to recognition
     */
    private boolean putData(byte[] waveData, int len, int nStatus) {

        boolean ret = false;
        if (null != mSessionID) {
            int nRet = MSC.QISRAudioWrite(mSessionID, waveData, len, nStatus, mOutParams);
            mErrorCode = mOutParams.errorcode;
            if (0 == nRet) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * Stores the returned buffer for getResult. With no error, result status 0 gives hasResult
     * only when a buffer came back, 2 gives noResult, 5 gives resultOver and any other value stays
     * noResult. Any nonzero error code gives error.
     */
    private MscResultStatus getResultAndStatus() {
        mResult = MSC.QISRGetResult(mSessionID, mOutParams);
        mErrorCode = mOutParams.errorcode;

        MscResultStatus nStatus = MscResultStatus.noResult;
        if (0 == mErrorCode) {
            int nRsltStatus = mOutParams.rsltstatus;
            Logging.i(TAG, "getResultAndStatus = " + mResult + ", RsltStatus is " + nRsltStatus );
            switch (nRsltStatus) {
            case 0:
                if (mResult == null)
                    nStatus = MscResultStatus.noResult ;
                else
                    nStatus = MscResultStatus.hasResult ;
                break;

            case 2:
                nStatus = MscResultStatus.noResult;
                break;

            case 5:
                nStatus = MscResultStatus.resultOver;
                break;
            }
        } else {
            Logging.i(TAG, "getResultAndStatus: error errorcode is " + mErrorCode );
            nStatus = MscResultStatus.error;
        }
        return nStatus;
    }

    /**
     * Reads the counter into a 256-byte buffer and parses it as decimal text, without the NUL
     * padding. A failed query or a parse failure yields 0.
     */
    public int getUpTrafficFlow() {
        int nFlow = 0;
        mOutParams.buffer = new byte[256];
        int nRet = MSC.QISRGetParam(mSessionID, "upflow\0".getBytes(), mOutParams);
        if (0 == nRet && null != mOutParams.buffer) {
            try {
                nFlow = Integer.parseInt(new String(mOutParams.buffer).trim());
            }catch (Exception e) {
            }
        }
        return nFlow;
    }

    /**
     * Same procedure as getUpTrafficFlow, but for the downstream counter.
     */
    public int getDownTrafficFlow() {
        int nFlow = 0;
        mOutParams.buffer = new byte[256];
        int nRet = MSC.QISRGetParam(mSessionID, "downflow\0".getBytes(), mOutParams);
        if (0 == nRet && null != mOutParams.buffer) {
            try {
                nFlow = Integer.parseInt(new String(mOutParams.buffer).trim());
            }catch (Exception e) {
            }
        }
        return nFlow;
    }

    /**
     * While audio is still being written, it polls only when the sesstatus from the most recent
     * native call is 0 and otherwise reports noResult. After endPutData it always polls.
     */
    public MscResultStatus getResultStatus() {
        MscResultStatus nStatus = MscResultStatus.noResult;
        if (!mIsPutDataDone) {
            if (0 == mOutParams.sesstatus) {
                Logging.i(TAG, "putData getResult");
                nStatus = getResultAndStatus();
            } else {
                nStatus = MscResultStatus.noResult;
            }
        } else {
            nStatus = getResultAndStatus();
        }

        return nStatus;
    }

    /**
     * Returns the buffer from the latest poll, which stays until the next getResultAndStatus
     * replaces it, possibly with null.
     */
    public byte[] getResult() {
        return mResult;
    }
}
