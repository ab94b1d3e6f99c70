/*
 * One recognition result: format version, confidence, the engine that gave it (16 cloud, 1
 * offline or wake), its focus, its text and the result XML document.
 */
package com.iflytek.business.speech;

public class RecognizerResult {
	public String mVersion;
	public int mConfidence;
	public int mEngine;
	public String mFocus;
	public String mContent;
	public String mXmlDoc;

	public RecognizerResult(String version, int confidence, int engine, String focus,
			String content, String xmlDoc) {
		mVersion = version;
		mConfidence = confidence;
		mEngine = engine;
		mFocus = focus;
		mContent = content;
		mXmlDoc = xmlDoc;
	}
}
