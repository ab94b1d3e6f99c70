/*
 * Speech-output parameters: Chinese and English voice, effect, speed, pitch, audio stream and
 * engine type (1 cloud, other offline).
 */
package com.iflytek.client.speech.impl;

public class TtsParam {
	private int mRoleCn;
	private int mRoleEn;
	private int mEffect;
	private int mSpeed;
	private int mPitch;
	private int mStreamType;
	private int mTtsType;

	public void setRoleCn(int v) { mRoleCn = v; }
	public void setRoleEn(int v) { mRoleEn = v; }
	public void setEffect(int v) { mEffect = v; }
	public void setSpeed(int v) { mSpeed = v; }
	public void setPitch(int v) { mPitch = v; }
	public void setStreamType(int v) { mStreamType = v; }
	public void setTtsType(int v) { mTtsType = v; }

	public int getRoleCn() { return mRoleCn; }
	public int getRoleEn() { return mRoleEn; }
	public int getEffect() { return mEffect; }
	public int getSpeed() { return mSpeed; }
	public int getPitch() { return mPitch; }
	public int getStreamType() { return mStreamType; }
	public int getTtsType() { return mTtsType; }

	/**
	 * The cloud voice: the Chinese voice number, with the English one after it.
	 */
	public String getMscRole() {
		return mRoleCn + "_" + mRoleEn;
	}
}
