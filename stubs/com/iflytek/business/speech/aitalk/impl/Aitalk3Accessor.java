/*
 * Stand-in for the adapter to native offline recognition engine 3, which this phone does not
 * have: creating its engine fails, so AitalkRecognizer stays uninitialized with it.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

public class Aitalk3Accessor extends Aitalk4Accessor {
	@Override
	public boolean creatAitalkEngine(Context context) {
		return false;
	}
}
