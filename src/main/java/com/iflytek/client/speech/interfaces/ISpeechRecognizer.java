/*
 * Recognition service: sessions (start, stop, abort), cloud contact upload and text search, and
 * the offline grammars and word lists.
 */
package com.iflytek.client.speech.interfaces;

import android.content.Intent;

import com.iflytek.business.speech.IRecognitionListener;

public interface ISpeechRecognizer {
	void startRecognize(Intent intent, IRecognitionListener listener);

	void stopRecognize(IRecognitionListener listener);

	void abortRecognize(IRecognitionListener listener);

	boolean isRecognizing(IRecognitionListener listener);

	void uploadCustomData(String[] data, String encoding, String grammarId, IRecognitionListener listener);

	void mspSearchText(String scene, String query, IRecognitionListener listener);

	int getMscErrorCode();

	boolean buildGrammar(byte[] grammar);

	int addLexicon(String listTag, String[] items);

	int addLexicon(String listTag, String[] items, int baseId);

	int updateGrammar(String scene);
}
