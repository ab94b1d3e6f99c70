/*
 * Callback of the wake-word engine: the wake word was heard, or it stopped with an error.
 */
package com.iflytek.business.speech.aitalk.interfaces;

public interface IIvwListener {
	void onIvwResult();

	void onIvwError(int error);
}
