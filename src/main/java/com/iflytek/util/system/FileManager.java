/*
 * File helpers: copies an asset to a file path.
 */
package com.iflytek.util.system;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
	/**
	 * Returns false when the asset is missing or the file cannot be written.
	 */
	public static boolean copyAssetFile(Context context, String destPath, String assetPath) {
		try (InputStream in = context.getAssets().open(assetPath);
				OutputStream out = new FileOutputStream(destPath)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
