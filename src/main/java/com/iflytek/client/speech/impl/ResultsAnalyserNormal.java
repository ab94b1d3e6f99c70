/*
 * Base of the results analysers: keeps the offline scene and the cloud result type that the
 * analysing methods of a subclass read.
 */
package com.iflytek.client.speech.impl;

import com.iflytek.client.speech.interfaces.IResultsAnalyser;

public abstract class ResultsAnalyserNormal implements IResultsAnalyser {
	protected String mAitalkScene;
	protected String mMscType;

	@Override
	public void setAitalkScene(String scene) {
		mAitalkScene = scene;
	}

	@Override
	public void setMscType(String type) {
		mMscType = type;
	}

	public abstract boolean isAitalkTelephonyScene();

	public abstract boolean isAitalkSimpleScene(String scene);

	public abstract int getTelephonySceneWaitTime();
}
