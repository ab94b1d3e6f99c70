/*
 * Serves byte ranges of one resource named Resource.mp3. The constructor tries to open it from the
 * app assets; if that fails, reads go to a file with that name in the given directory, opened on
 * first use. The source is fixed at construction by mReadAssetFlag. Each read returns a new array
 * of the requested length, left zero wherever nothing was read or an error was logged. close
 * releases both sources.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads TTS resource data from the assets, or from a file if the asset is missing.
 */
public class TtsResource {
	private final static String TAG = "SPEECH_TtsResManager";
	private final static String RESOURCE_FILE = "Resource.mp3";
	private String mResFilePath;
	private InputStream mAssetInputStream;
	private RandomAccessFile mAccessFile;
	private Context mContext;
	private boolean mReadAssetFlag = false;
	
	public TtsResource(Context ctx, String resFilePath) {
		mContext = ctx;
		mResFilePath = resFilePath;
		// A trailing separator is added so the directory plus the name forms a full path, e.g.
		// "dir" becomes "dir/Resource.mp3".
		mResFilePath = (mResFilePath.endsWith(File.separator) ? mResFilePath : mResFilePath + File.separator);

		if (mAssetInputStream == null) {
			try {
				mAssetInputStream = mContext.getResources().getAssets().open(RESOURCE_FILE);
				mReadAssetFlag = true;
			} catch (IOException e) {
				e.printStackTrace();
				mReadAssetFlag = false;
			}
		}
	}
	
	/**
	 * Reads from the resource asset.
	 * @param offset start position
	 * @param length number of bytes to read
	 * @return the data read
	 */
	private byte[] readResFromAsset(int offset, int length) {
		byte[] buff = new byte[length];
		try {
			if (mAssetInputStream == null) {
				mAssetInputStream = mContext.getResources().getAssets().open(RESOURCE_FILE);
			}
			
			// Rewinds before skipping so each offset counts from the start of the asset, not from
			// the previous read.
			mAssetInputStream.reset();
			mAssetInputStream.skip(offset);
			// A single read may return fewer bytes than asked; the rest of buff stays zero.
			mAssetInputStream.read(buff, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buff;

	}
	
	public byte[] readResource(int offset, int length) {
		byte[] buff;
		if (mReadAssetFlag) {
			buff = readResFromAsset(offset, length);
		} else {
			buff = readResFromData(offset, length, mResFilePath);
		}
		
		return buff;
	}

	/**
	 * Reads from the resource file in the given directory.
	 * @param offset start position
	 * @param length number of bytes to read
	 * @param destDir directory of the resource file
	 * @return the data read
	 */
	private byte[] readResFromData(int offset, int length, String destDir) {
		byte[] buff = new byte[length];
		if (destDir == null) {
			Logging.d(TAG, "destDir is null");
		} else {
			try {
				// The file is opened once and kept open until close.
				if (mAccessFile == null) {
					mAccessFile = new RandomAccessFile(destDir + RESOURCE_FILE, "r");
				}
				mAccessFile.seek(offset);
				mAccessFile.read(buff, 0, length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return buff;
	}

	public void close() {
		try {
			if (mAssetInputStream != null) {
				mAssetInputStream.close();
			}
			if (mAccessFile != null) {
				mAccessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Cleared so that an asset read after close opens the stream again.
		mAssetInputStream = null;
		mAccessFile = null;
	}
}
