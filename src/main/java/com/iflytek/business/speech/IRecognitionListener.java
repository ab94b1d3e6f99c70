/*
 * Callbacks of a recognition session, shaped as a binder interface so that a client may live in
 * another process; in-process clients extend Stub.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IRecognitionListener extends IInterface {
	void onVolumeChanged(int volume) throws RemoteException;

	void onUploadCustomData(String grammarId, int errorCode) throws RemoteException;

	void onSearchResults(List<RecognizerResult> results, int errorCode) throws RemoteException;

	void onResults(List<RecognizerResult> results) throws RemoteException;

	void onPartialResults(List<RecognizerResult> results) throws RemoteException;

	void onError(int error) throws RemoteException;

	void onBeginningOfSpeech() throws RemoteException;

	void onEndOfSpeech() throws RemoteException;

	public static abstract class Stub extends Binder implements IRecognitionListener {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
