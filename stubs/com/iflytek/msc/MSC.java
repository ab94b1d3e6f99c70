/*
 * Stand-in for the native MSC client library and the speech cloud behind it (recognition,
 * login, contact upload, text search, synthesis). It recognizes no speech: a recognition
 * session answers the audio it was written, read as UTF-8 text with the trailing silence (zero
 * bytes) dropped, so whoever feeds the microphone speaks the answer document the cloud would
 * send; a session given only silence ends with no result, as the cloud answers no speech. A
 * text search answers its text the same way. An upload answers a grammar id computed from the
 * uploaded bytes, and synthesis answers the text's PCM as the offline synthesizer's stand-in
 * makes it.
 */
package com.iflytek.msc;

import com.iflytek.business.speech.tts.impl.AisoundEngine;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class MSC {
	public static final int ERROR_INVALID_SESSION = 10002;
	public static final int ERROR_NOT_LOGGED_IN = 10003;

	private static final Map<String, Session> sSessions = new HashMap<String, Session>();
	private static int sNextId = 0;
	private static boolean sLoggedIn = false;

	private static class Session {
		final ByteArrayOutputStream audio = new ByteArrayOutputStream();
		boolean last = false;
		String text = "";
		int pos = 0;
	}

	private static synchronized char[] begin(MSCSessionInfo out) {
		String id = "sid" + (++sNextId);
		sSessions.put(id, new Session());
		out.errorcode = 0;
		return id.toCharArray();
	}

	private static synchronized Session get(char[] sid, MSCSessionInfo out) {
		Session s = sid == null ? null : sSessions.get(new String(sid));
		if (out != null) {
			out.errorcode = s == null ? ERROR_INVALID_SESSION : 0;
		}
		return s;
	}

	/** Text of a byte string up to its trailing zero bytes. */
	private static byte[] trim(byte[] data) {
		int n = data.length;
		while (n > 0 && data[n - 1] == 0) {
			n--;
		}
		return java.util.Arrays.copyOf(data, n);
	}

	/** Puts a number into out.buffer as plain ASCII digits. */
	private static int param(int value, MSCSessionInfo out) {
		out.buffer = String.valueOf(value).getBytes(StandardCharsets.US_ASCII);
		return 0;
	}

	public static int QISRInit(byte[] params) { return 0; }

	public static int QISRFini() { return 0; }

	public static char[] QISRSessionBegin(byte[] grammar, byte[] params, MSCSessionInfo out) {
		return begin(out);
	}

	public static int QISRAudioWrite(char[] sid, byte[] data, int len, int status, MSCSessionInfo out) {
		Session s = get(sid, out);
		if (s == null) {
			return out.errorcode;
		}
		synchronized (s) {
			if (!s.last) {
				s.audio.write(data, 0, len);
				s.last = (status & 0x04) != 0;
			}
		}
		out.sesstatus = 1; // recognizing; the result comes after the last audio
		return 0;
	}

	public static byte[] QISRGetResult(char[] sid, MSCSessionInfo out) {
		Session s = get(sid, out);
		if (s == null) {
			return null;
		}
		synchronized (s) {
			if (!s.last) {
				out.rsltstatus = 2;
				return null;
			}
			byte[] text = trim(s.audio.toByteArray());
			out.rsltstatus = 5;
			return text.length == 0 ? null : text;
		}
	}

	public static int QISRGetParam(char[] sid, byte[] key, MSCSessionInfo out) {
		Session s = get(sid, out);
		if (s == null) {
			return out.errorcode;
		}
		boolean up = new String(key, StandardCharsets.US_ASCII).startsWith("upflow");
		return param(up ? s.audio.size() : trim(s.audio.toByteArray()).length, out);
	}

	public static synchronized int QISRSessionEnd(char[] sid, byte[] reason) {
		return sSessions.remove(new String(sid)) == null ? ERROR_INVALID_SESSION : 0;
	}

	public static synchronized int QMSPLogin(byte[] user, byte[] passwd, byte[] params) {
		sLoggedIn = user != null && user.length > 0;
		return sLoggedIn ? 0 : ERROR_NOT_LOGGED_IN;
	}

	public static synchronized int QMSPLogOut() {
		sLoggedIn = false;
		return 0;
	}

	public static synchronized byte[] QMSPUploadData(byte[] name, byte[] data, int len, byte[] params,
			MSCSessionInfo out) {
		out.errorcode = sLoggedIn ? 0 : ERROR_NOT_LOGGED_IN;
		if (!sLoggedIn) {
			return null;
		}
		CRC32 crc = new CRC32();
		crc.update(data, 0, len);
		return Long.toHexString(crc.getValue()).getBytes(StandardCharsets.US_ASCII);
	}

	public static synchronized byte[] QMSPSearch(byte[] params, byte[] text, MSCSessionInfo out) {
		out.errorcode = sLoggedIn ? 0 : ERROR_NOT_LOGGED_IN;
		return sLoggedIn ? trim(text) : null;
	}

	public static int QTTSInit(byte[] params) { return 0; }

	public static int QTTSFini() { return 0; }

	public static char[] QTTSSessionBegin(byte[] params, MSCSessionInfo out) {
		return begin(out);
	}

	public static int QTTSTextPut(char[] sid, byte[] text) {
		Session s = get(sid, null);
		if (s == null) {
			return ERROR_INVALID_SESSION;
		}
		s.text = new String(text, Charset.forName("GB2312"));
		return 0;
	}

	/** The whole text's PCM in one call, which ends the synthesis (status 2). */
	public static byte[] QTTSAudioGet(char[] sid, MSCSessionInfo out) {
		Session s = get(sid, out);
		if (s == null || s.pos >= s.text.length()) {
			out.setQttsSynthStatus(2);
			return null;
		}
		s.pos = s.text.length();
		out.setQttsSynthStatus(2);
		return AisoundEngine.pcm(s.text);
	}

	public static char[] QTTSAudioInfo(char[] sid) {
		Session s = get(sid, null);
		return ("ced=" + (s == null ? 0 : s.pos)).toCharArray();
	}

	public static int QTTSSessionEnd(char[] sid, byte[] hints) {
		return QISRSessionEnd(sid, hints);
	}

	public static int QTTSGetParam(char[] sid, byte[] key, MSCSessionInfo out) {
		Session s = get(sid, out);
		return s == null ? out.errorcode : param(s.pos, out);
	}
}
