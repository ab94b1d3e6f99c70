/*
 * Reads the active network from ConnectivityManager: whether one is available and its type.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionManager {
	private ConnectivityManager mManager;

	public ConnectionManager(Context context) {
		mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private NetworkInfo getActive() {
		return mManager == null ? null : mManager.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActive();
		return info != null && info.isAvailable();
	}

	/**
	 * A ConnectivityManager.TYPE_ constant, or -1 without an active network.
	 */
	public int getCurrentNetworkType() {
		NetworkInfo info = getActive();
		return info == null ? -1 : info.getType();
	}
}
