/*
 * Final callback of one offline recognition talk: the N-best results, or an error code.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import java.util.List;

public interface IAitalkListener {
	void onResults(List<AitalkResult> results);

	void onError(int error);
}
