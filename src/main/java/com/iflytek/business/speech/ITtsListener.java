/*
 * Callbacks of one speech-output request: playback began, completed (with the engine's return
 * code), was interrupted by a stop, or progressed.
 */
package com.iflytek.business.speech;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITtsListener extends IInterface {
	void onPlayBeginCallBack() throws RemoteException;

	void onPlayCompletedCallBack(int ret) throws RemoteException;

	void onInterruptedCallback() throws RemoteException;

	void onProgressCallBack(int bytes) throws RemoteException;
}
