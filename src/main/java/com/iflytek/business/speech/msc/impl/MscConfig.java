/*
 * Builds the comma-separated key=value parameter strings of the cloud calls: init (app id,
 * timeout and, once set, the device data of an AppConfig), session (caller's parameters plus the
 * audio format), grammar and login. Subclasses add their own session keys through
 * getExtraParam and may hold a user id.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;

public class MscConfig {
	protected Context mContext;
	protected AppConfig mAppConfig = null;
	protected String mUserId = null;

	public MscConfig(Context context) {
		mContext = context;
	}

	public void setAppconfig(AppConfig appConfig) {
		mAppConfig = appConfig;
	}

	public String getInitParam(String appId, int timeoutMs) {
		String param = "appid=" + appId + ",timeout=" + timeoutMs;
		if (mAppConfig != null) {
			param += ",imei=" + mAppConfig.getIMEI() + ",imsi=" + mAppConfig.getIMSI()
					+ ",ua=" + mAppConfig.getUserAgent() + ",ver=" + mAppConfig.getVersion();
		}
		return param;
	}

	public String getSessionParam(String params, int sampleRate) {
		return params + ",auf=audio/L16;rate=" + sampleRate + getExtraParam();
	}

	protected String getExtraParam() {
		return "";
	}

	public String getSessionGrammar(String grammar) {
		return grammar;
	}

	/**
	 * Null means there is no user to log in with.
	 */
	public String getUserId() {
		return mUserId;
	}

	public String getUserPasswd() {
		return null;
	}

	public String getLoginParam(String appId) {
		return "appid=" + appId;
	}
}
