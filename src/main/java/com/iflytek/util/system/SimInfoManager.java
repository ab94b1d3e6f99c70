/*
 * Reads the SIM's subscriber id (IMSI) and the device id from TelephonyManager; either is null
 * when there is none or the app may not read it.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimInfoManager {
	private TelephonyManager mTelephony;

	public SimInfoManager(Context context) {
		mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getIMSINumber() {
		try {
			return mTelephony.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public String getDeviceId() {
		try {
			return mTelephony.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
}
