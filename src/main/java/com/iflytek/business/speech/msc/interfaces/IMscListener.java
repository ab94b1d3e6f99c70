/*
 * Callbacks of MscRecognizer, made on its worker thread.
 */
package com.iflytek.business.speech.msc.interfaces;

public interface IMscListener {
	void onSessionBegin();

	void onResult(byte[] result, boolean isLast);

	void onError(int error);

	void setLastTrafficFlow(int up, int down);

	void onContactGrammarID(String grammarId, int errorCode);

	void onSearchResult(byte[] result, int errorCode);
}
