/*
 * Cloud configuration of the assistant, one per process: holds the user id and the last known
 * location (place, city, street, latitude, longitude) and sends the location with each session.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.speech.msc.impl.MscConfig;

public class VaMscConfig extends MscConfig {
	private static VaMscConfig mInstance = null;
	private String mPos = "", mCity = "", mStreet = "", mLatitude = "", mLongtitude = "";

	private VaMscConfig(Context context) {
		super(context);
	}

	public static synchronized VaMscConfig createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VaMscConfig(context);
		}
		return mInstance;
	}

	public static VaMscConfig getInstance() {
		return mInstance;
	}

	public void setVaPos(String pos) { mPos = pos; }
	public void setVaCity(String city) { mCity = city; }
	public void setVaStreet(String street) { mStreet = street; }
	public void setVaLatitude(String latitude) { mLatitude = latitude; }
	public void setVaLongtitude(String longtitude) { mLongtitude = longtitude; }
	public void setVaUserId(String userId) { mUserId = userId; }

	@Override
	protected String getExtraParam() {
		return ",pos=" + mPos + ",city=" + mCity + ",street=" + mStreet + ",lat=" + mLatitude
				+ ",lon=" + mLongtitude;
	}
}
