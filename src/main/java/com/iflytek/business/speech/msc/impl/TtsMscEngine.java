/*
 * Runs one text-to-speech synthesis per speak call through the MSC native API: it initializes MSC
 * on first use, begins a session with the config's session parameters plus a mode flag, sends the
 * text as GB2312 bytes, then polls for audio and hands each chunk and its position to the
 * listener, and ends the session on every path. mInitOk and the shared mQttsQisrOut holder (error
 * code and synth status) carry state between these steps, and speak is synchronized so only one
 * call at a time uses them. A config must be set before the first speak, or init is skipped and
 * speak fails at session begin. destory releases MSC only if init had succeeded.
 */
package com.iflytek.business.speech.msc.impl;

import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;

/**
 * Text-to-speech engine on top of the MSC native library.
 */
public class TtsMscEngine {
	private static final String TAG = "SPEECH_TtsMscEngine";

	/**
	 * getModeParams sends MODE_SYN as ssm=0 and every other value as ssm=1.
	 */
	public static final int MODE_SYN = 0;
	public static final int MODE_ASYN = 1;

	/**
	 * True only after QTTSInit returned 0; destory clears it so the next speak initializes again.
	 */
	private boolean mInitOk;
	/**
	 * Handle from the last QTTSSessionBegin; it is not cleared when the session ends, so the
	 * traffic getters query the most recent session. A begin skipped for a failed init clears it.
	 */
	private char[] mSessionId;
	/**
	 * Native calls write errorcode and the synth status here, as do a failed init and a failed
	 * text put, and speak reads errorcode to build its return value.
	 */
	private MSCSessionInfo mQttsQisrOut;
	private volatile boolean mAbortTTS = false;

	private MscConfig mMscConfig;

	private String mAppid = "";
	private int mTimeout = 10 * 1000;

	private static final int DEF_SPEED = 50;
	private static final int DEF_VOLUME = 50;
	private static final String DEF_CHARACTER_SET = "GB2312";

	public TtsMscEngine() {
		mMscConfig = null;
		mInitOk = false;
		mQttsQisrOut = new MSCSessionInfo();

	}

	/**
	 * @param appid MSC app id
	 * @param timeout MSC timeout
	 */
	public void initTts(String appid, int timeout) {
		// Only stores the values; they take effect when the next init or session begin builds its
		// parameter strings.
		mAppid = appid;
		mTimeout = timeout;
	}
	
	/**
	 * @see MscConfig
	 */
	public void setMscConfig(MscConfig config) {
		mMscConfig = config;
	}

	/**
	 * Aborts the running synthesis.
	 */
	public void stop() {
		Logging.e(TAG, "stop");
		// Only sets the flag; speak checks it after session begin, after text put and on every
		// pass of the audio loop, then ends the session.
		mAbortTTS = true;
	}

	public void destory() {
		if (mInitOk) {
			mInitOk = false;
			qttsFini();
		}
	}

	/**
	 * Synthesizes the given text.
	 * @param text text to synthesize
	 * @param ttsMscListener receives the audio data
	 * @param mode MODE_SYN or MODE_ASYN
	 * @return MSC error code, 0 on success
	 */
	public synchronized int speak(final String text, ITtsMscListener ttsMscListener, int mode) {
		// Cleared at the start, so a stop issued before this call does not cancel it.
		mAbortTTS = false;
		int res = 0;
		if (qttsSessBegin(mode)) {
			if (mAbortTTS) {
				// Aborted right after begin: the session is ended and 0 is returned.
				qttsSessEnd();
			} else {
				if (qttsTextPut(text)) {
					if (mAbortTTS) {
						qttsSessEnd();
					} else {
						// False also covers an abort in the loop or a listener returning false,
						// where errorcode is 0, so those cases return 0 as well.
						if (!qttsAudioGet(ttsMscListener)) {
							res = mQttsQisrOut.errorcode;

						}
						qttsSessEnd();
					}
				} else {
					res = mQttsQisrOut.errorcode;
					qttsSessEnd();
				}
			}
		} else {
			res = mQttsQisrOut.errorcode;
			qttsSessEnd();
		}
		return res;
		
	}

	private void qttsInit() {
		if (mMscConfig == null) {
			Logging.e(TAG, "QTTSInit config null");
			mQttsQisrOut.errorcode = -1;
			return;
		}
		String param = mMscConfig.getInitParam(mAppid, mTimeout);
		Logging.d(TAG, "QTTSInit params = " + param);
		int ret  =MSC.QTTSInit(param.getBytes());
		if (ret == 0) {
			Logging.d(TAG, "QTTSInit end ");
			mInitOk = true;
		} else {
			Logging.e(TAG, "QTTSInit error=" + ret);
			mQttsQisrOut.errorcode = ret;
			mInitOk = false;
		}
	}

	/**
	 * Begins a session, initializing MSC first if needed.
	 */
	private boolean qttsSessBegin(int mode) {
		// Init is tried again on every speak until it succeeds.
		if (!mInitOk) {
			qttsInit();
		}

		boolean res = false;
		if (!mInitOk) {
			res = false;
			mSessionId = null;
		} else {
			// With MODE_ASYN this is the config's session string followed by ",ssm=1".
			String param = mMscConfig.getSessionParam(mAppid, mTimeout) + ',' + getModeParams(mode);
			Logging.d(TAG, "QTTSSessionBegin params=" + param);
			mSessionId = MSC.QTTSSessionBegin(param.getBytes(), mQttsQisrOut);
			// A null handle and a nonzero code both count as failure.
			if (mSessionId == null || mQttsQisrOut.errorcode != 0) {
				res = false;
				Logging.e(TAG, "QTTSSessionBegin Error =" + mQttsQisrOut.errorcode);
			} else {
				Logging.d(TAG, "QTTSSessionBegin end");
				res = true;
			}
		}
		return res;
	}

	private boolean qttsTextPut(String text) {
		boolean res = false;

		// Null or empty text fails with -1 without calling the native side.
		if (text == null || text.length() == 0) {
			mQttsQisrOut.errorcode = -1;
			return res;
		}

		int ret = -1;
		try {
			byte[] buf_src = text.getBytes(DEF_CHARACTER_SET);
			ret = MSC.QTTSTextPut(mSessionId, buf_src);
			Logging.d(TAG, "QTTSTextPut Error Code = " + ret);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (ret == 0) {
			res = true;
		} else {
			mQttsQisrOut.errorcode = ret;
		}
		return res;
	}

	/**
	 * Fetches audio until synthesis has finished, been aborted or failed.
	 */
	private boolean qttsAudioGet(ITtsMscListener ttsListener) {
		byte[] tmpBuf = null;
		// Reset so a status of 2 left from the previous session does not skip the loop.
		mQttsQisrOut.setQttsSynthStatus(0);

		// synth status 2 means synthesis has finished
		while (mQttsQisrOut.getQttsSynthStatus() != 2)
		{
			if (mAbortTTS) {
				break;
			}
			if (mQttsQisrOut.errorcode != 0)
				break;
			// Each call updates both the synth status and errorcode in mQttsQisrOut.
			tmpBuf = MSC.QTTSAudioGet(mSessionId, mQttsQisrOut);

			Logging.d(TAG, "AudioGet staus=" + mQttsQisrOut.getQttsSynthStatus() + ",QttsErrCode=" + mQttsQisrOut.errorcode);
			if (tmpBuf != null) {
				Logging.d(TAG, "AudioGet buf_length=" + tmpBuf.length);
			}

			if (tmpBuf != null) {
				// After an abort the chunk is dropped; a listener returning false stops fetching.
				if (ttsListener != null && !mAbortTTS) {
					int posAudioData = getAudioPos();
					boolean ret = ttsListener.onAudioGet(tmpBuf, posAudioData);
					if (!ret) {
						Logging.d(TAG, "AudioGet onAudioGet false");
						break;
					}
				}
				tmpBuf = null;
			}
		}

		boolean res = true;
		// Success needs status 2 with no abort and no error; a listener that stops early leaves
		// the status below 2, so this returns false.
		if (mQttsQisrOut.getQttsSynthStatus() != 2 || mAbortTTS || mQttsQisrOut.errorcode != 0) {
			Logging.d(TAG, "AudioGet Error=" + mQttsQisrOut.errorcode);
			res = false;
		} else {
			res = true;
		}
		return res;
	}

	/**
	 * Reads the audio position from the session's audio info, which has the form key=value.
	 */
	private int getAudioPos() {
		// Stays 0 if the native call or parsing fails.
		int pos = 0;
		try {
			char[] info = MSC.QTTSAudioInfo(mSessionId);
			String str_info = new String(info);
			// An info string such as "key=1234" yields "1234", parsed to 1234.
			String str_num = str_info.substring(str_info.indexOf('=') + 1);
			pos = Integer.parseInt(str_num);
		} catch (Exception e) {
			Logging.e(TAG, "getProgress", e);
		}

		return pos;
	}

	private boolean qttsSessEnd() {
		boolean res = true;
		// With no session handle there is nothing to end and true is returned.
		if (mSessionId != null) {
			Logging.d(TAG, "QTTSSessionEnd into");
			int ret = MSC.QTTSSessionEnd(mSessionId, null);
			if (ret == 0) {
				Logging.d(TAG, "QTTSSessionEnd end");

			} else {
				Logging.d(TAG, "QTTSSessionEnd Error Code = " + ret);
			}
			res = ret == 0;
		}
		return res;
	}

	private boolean qttsFini() {
		Logging.d(TAG, "QTTSFini begin");
		int ret = MSC.QTTSFini();
		if (ret == 0) {
			Logging.d(TAG, "QTTSFini end");
		} else {
			Logging.d(TAG, "QTTSFini Error Code = " + ret);
		}
		return ret == 0;
	}

	private String getModeParams(int mode) {
		return mode == MODE_SYN ? "ssm=0" : "ssm=1";
	}

	private String getSpeedParams(int speed) {
		String speedParam = "spd=";
		// Branches are checked in order, so 20 gives x-slow; values outside 0 to 100, such as -5
		// or 150, give medium.
		if (speed >= 0 && speed <= 20) {
			speedParam += "x-slow";
		} else if (speed >= 20 && speed < 40) {
			speedParam += "slow";
		} else if (speed >= 40 && speed < 60) {
			speedParam += "medium";
		} else if (speed >= 60 && speed < 80) {
			speedParam += "fast";
		} else if (speed >= 80 && speed <= 100) {
			speedParam += "x-fast";
		} else {
			speedParam += "medium";
		}
		return speedParam;
	}

	private String getVolumeParams(int volume) {
		String volumeParam = "vol=";
		// 0 gives silent, 100 gives x-loud, and 101 falls through to medium.
		if (volume == 0) {
			volumeParam += "silent";
		} else if (volume > 0 && volume < 20) {
			volumeParam += "x-soft";
		} else if (volume >= 20 && volume < 40) {
			volumeParam += "soft";
		} else if (volume >= 40 && volume < 60) {
			volumeParam += "medium";
		} else if (volume >= 60 && volume < 80) {
			volumeParam += "loud";
		} else if (volume >= 80 && volume <= 100) {
			volumeParam += "x-loud";
		} else {
			volumeParam += "medium";
		}
		return volumeParam;
	}

	private char[] getByteByString(final String text) {
		char[] buf_des = null;
		if (text != null && text.length() != 0) {
			try {
				byte[] buf_src = text.getBytes(DEF_CHARACTER_SET);
				buf_des = new char[buf_src.length];
				for (int i = 0; i < buf_src.length; i++) {
					// The cast sign-extends, so a byte of -80 becomes the char 0xFFB0.
					buf_des[i] = (char) buf_src[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Logging.d(TAG, "getByteByString null or size is 0.");
		}
		return buf_des;

	}
	
	/**
	 * @return upstream traffic, or 0 on failure
	 */
	public int getUpTrafficFlow() {
		int nFlow = 0;
		// The key carries an explicit NUL terminator.
		String sKey = "upflow\0";
		// A 256-byte buffer is put in the holder before the native call fills it.
		mQttsQisrOut.buffer = new byte[256];
		int nRet = MSC.QTTSGetParam(mSessionId, sKey.getBytes(), mQttsQisrOut);
		if (nRet == 0 && mQttsQisrOut.buffer != null) {
			try {
				String str = new String(mQttsQisrOut.buffer).trim();
				// The NUL padding after the digits is trimmed; any parse failure is swallowed and 0
				// is returned.
				nFlow = Integer.parseInt(str);
			} catch (Exception e) {
			}
		}

		return nFlow;
	}

	/**
	 * @return downstream traffic, or 0 on failure
	 */
	public int getDownTrafficFlow() {
		int nFlow = 0;
		// Same query as getUpTrafficFlow, for the downflow key.
		String sKey = "downflow\0";
		mQttsQisrOut.buffer = new byte[256];
		int nRet = MSC.QTTSGetParam(mSessionId, sKey.getBytes(), mQttsQisrOut);
		if (nRet == 0 && mQttsQisrOut.buffer != null) {
			try {
				String str = new String(mQttsQisrOut.buffer).trim();
				nFlow = Integer.parseInt(str);
			} catch (Exception e) {
			}
		}

		return nFlow;
	}

}
