/*
 * Classifies the mobile access point: an APN whose name holds "wap" goes through a WAP gateway,
 * any other is direct.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApnManager {
	private Context mContext;

	public ApnManager(Context context, SimInfoManager simInfoManager) {
		mContext = context;
	}

	public ApnAccessorType getAPNType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		String apn = info == null ? null : info.getExtraInfo();
		return apn != null && apn.toLowerCase().contains("wap") ? ApnAccessorType.WAP : ApnAccessorType.NET;
	}
}
