/*
 * Turns engine output into RecognizerResults for the current offline scene and cloud type. The
 * get methods append to the given list and return its size.
 */
package com.iflytek.client.speech.interfaces;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;

import java.util.List;

public interface IResultsAnalyser {
	void setAitalkScene(String scene);

	void setMscType(String type);

	int getMscResults(byte[] result, List<RecognizerResult> desResult);

	int getAitalkResults(List<AitalkResult> results, List<RecognizerResult> desResult);

	int getWakeResults(List<RecognizerResult> desResult);

	int getAitalkCacheResults(List<RecognizerResult> desResult);

	void setLocalCustomKey(String[] keys);

	boolean isLocalCustomKeyContained(String rawtext);

	void setLocalCustomBusiness(String[] business);

	boolean isLocalCustomBusiness(List<RecognizerResult> results);

	void setMinConfidence(int confidence);
}
