/*
 * Cloud speech-output configuration, one per process: adds the voice to the session parameters.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.speech.msc.impl.MscConfig;

public class TtsMscConfig extends MscConfig {
	/**
	 * Set only by createInstance and never cleared, so getInstance returns null until
	 * createInstance has run.
	 */
	private static TtsMscConfig mInstance = null;
	private String mRole = "";

	private TtsMscConfig(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance. Later calls ignore
	 * their context and return the first instance.
	 */
	public static synchronized TtsMscConfig createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TtsMscConfig(context);
		}
		return mInstance;
	}

	public static TtsMscConfig getInstance() {
		return mInstance;
	}

	public void setTtsRole(String role) {
		mRole = role;
	}

	/**
	 * getSessionParam appends this after the audio format. For example, role "xiaoyan" adds
	 * ",vcn=xiaoyan".
	 */
	@Override
	protected String getExtraParam() {
		return ",vcn=" + mRole;
	}
}
