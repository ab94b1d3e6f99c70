/*
 * Output block of the MSC calls: error code, session and result status, a value buffer, and the
 * synthesis status (2 once synthesis has finished).
 */
package com.iflytek.msc;

public class MSCSessionInfo {
	public int errorcode;
	public int sesstatus;
	public int rsltstatus;
	public byte[] buffer;
	private int mSynthStatus;

	public int getQttsSynthStatus() {
		return mSynthStatus;
	}

	public void setQttsSynthStatus(int status) {
		mSynthStatus = status;
	}
}
