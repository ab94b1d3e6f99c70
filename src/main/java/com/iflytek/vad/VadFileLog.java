/*
 * When switched on (LogReceiver), writes each recording session's raw PCM to its own file under
 * <external storage>/vadlog/, named by start time and sample rate. Off, every call does nothing.
 */
package com.iflytek.vad;

import android.os.Environment;

import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VadFileLog {
	private static final String TAG = "SPEECH_VadFileLog";
	private static boolean mOpen = false;
	private static FileOutputStream mOut = null;

	public static void setVadLogOpen(boolean open) {
		mOpen = open;
	}

	public static synchronized void open(int sampleRate) {
		close();
		if (!mOpen) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "vadlog");
		try {
			dir.mkdirs();
			mOut = new FileOutputStream(new File(dir, System.currentTimeMillis() + "_" + sampleRate + ".pcm"));
		} catch (IOException e) {
			Logging.e(TAG, "open", e);
		}
	}

	public static synchronized void writeOriginalData(byte[] data) {
		if (mOut != null) {
			try {
				mOut.write(data);
			} catch (IOException e) {
				Logging.e(TAG, "write", e);
			}
		}
	}

	public static synchronized void close() {
		if (mOut != null) {
			try {
				mOut.close();
			} catch (IOException e) {
			}
			mOut = null;
		}
	}
}
