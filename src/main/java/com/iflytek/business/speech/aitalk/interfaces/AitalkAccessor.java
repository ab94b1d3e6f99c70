/*
 * Adapter to one offline recognition engine: grammars and word lists (item ids base + index),
 * and one talk at a time that ends in exactly one IAitalkListener callback.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.content.Context;

public interface AitalkAccessor {
	boolean creatAitalkEngine(Context context);

	void destroy();

	boolean buildGrammar(byte[] bnf);

	int addLexicon(String listTag, String[] items, int baseId);

	int insertLexicon(String listTag, String[] items, int baseId);

	int deleteLexicon(String listTag, String[] items);

	int updateGrammar(String scene);

	int startTalk(String scene, IAitalkListener listener);

	int stopTalk();

	int appendData(byte[] data, int len);

	int endData();
}
