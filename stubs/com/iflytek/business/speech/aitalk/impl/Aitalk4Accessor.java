/*
 * Stand-in for the adapter to native offline recognition engine 4. It keeps the grammars it is
 * given (a grammar file names its scene on a "!grammar <scene>;" line and uses the word lists
 * it names in <...>) and the word lists, item i of a list having id base + i. A talk runs on its
 * own thread: once the audio has ended (or the speech timeout passed) it reads the audio as
 * UTF-8 text, zero bytes (silence) dropped, and answers one result whose single slot is the
 * entry, in the lists of the talk's scene, equal to that text, with confidence 100. Any other
 * audio answers no result (an empty list), and stopTalk while the talk is open ends it with
 * ERROR_STOPPED. Each talk gives exactly one callback.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.Slot;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Aitalk4Accessor implements AitalkAccessor {
	public static final int ERROR_STOPPED = 20002;
	public static final int ERROR_NO_GRAMMAR = 20003;
	private static final Pattern SCENE = Pattern.compile("!grammar\\s+(\\w+)\\s*;");
	private static final Pattern LIST = Pattern.compile("<\\w+>");

	/** scene -> names of the lists it uses */
	private final Map<String, List<String>> mGrammars = new HashMap<String, List<String>>();
	/** list tag -> items; ids in mIds */
	private final Map<String, List<String>> mItems = new HashMap<String, List<String>>();
	private final Map<String, List<Integer>> mIds = new HashMap<String, List<Integer>>();
	private Talk mTalk = null;

	private class Talk extends Thread {
		final String mScene;
		final IAitalkListener mListener;
		final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
		boolean mEnded = false, mStopped = false;

		Talk(String scene, IAitalkListener listener) {
			super("AitalkTalk");
			mScene = scene;
			mListener = listener;
		}

		@Override
		public void run() {
			AitalkResult result = null;
			synchronized (Aitalk4Accessor.this) {
				long end = System.currentTimeMillis() + Aitalk4.getSpeechTimeout();
				for (long now; !mEnded && !mStopped && (now = System.currentTimeMillis()) < end;) {
					try {
						Aitalk4Accessor.this.wait(end - now);
					} catch (InterruptedException e) {
					}
				}
				if (!mStopped) {
					result = match();
				}
				mTalk = null;
			}
			if (mStopped) {
				mListener.onError(ERROR_STOPPED);
			} else {
				mListener.onResults(result == null ? new ArrayList<AitalkResult>()
						: new ArrayList<AitalkResult>(Arrays.asList(result)));
			}
		}

		private AitalkResult match() {
			String text = new String(mAudio.toByteArray(), StandardCharsets.UTF_8).replace("\0", "");
			List<String> lists = mGrammars.get(mScene);
			for (int l = 0; lists != null && l < lists.size(); l++) {
				List<String> items = mItems.get(lists.get(l));
				int i = items == null ? -1 : items.indexOf(text);
				if (i >= 0) {
					Slot slot = new Slot(new int[] { mIds.get(lists.get(l)).get(i) }, new String[] { text });
					return new AitalkResult(100, Arrays.asList(slot));
				}
			}
			return null;
		}
	}

	public boolean creatAitalkEngine(Context context) {
		return true;
	}

	public synchronized void destroy() {
		stopTalk();
		mGrammars.clear();
		mItems.clear();
		mIds.clear();
	}

	public synchronized boolean buildGrammar(byte[] bnf) {
		String text = new String(bnf, StandardCharsets.UTF_8);
		Matcher scene = SCENE.matcher(text);
		if (!scene.find()) {
			return false;
		}
		List<String> lists = new ArrayList<String>();
		for (Matcher m = LIST.matcher(text.substring(scene.end())); m.find();) {
			if (!lists.contains(m.group()) && !m.group().equals("<" + scene.group(1) + ">")) {
				lists.add(m.group());
			}
		}
		mGrammars.put(scene.group(1), lists);
		return true;
	}

	public synchronized int addLexicon(String listTag, String[] items, int baseId) {
		mItems.put(listTag, new ArrayList<String>());
		mIds.put(listTag, new ArrayList<Integer>());
		return insertLexicon(listTag, items, baseId);
	}

	/**
	 * Appends to the list; the new items take the ids after its last one (base + index for a new
	 * list).
	 */
	public synchronized int insertLexicon(String listTag, String[] items, int baseId) {
		if (!mItems.containsKey(listTag)) {
			return addLexicon(listTag, items, baseId);
		}
		List<Integer> ids = mIds.get(listTag);
		int next = ids.isEmpty() ? baseId : ids.get(ids.size() - 1) + 1;
		for (int i = 0; i < items.length; i++) {
			mItems.get(listTag).add(items[i]);
			ids.add(next + i);
		}
		return items.length;
	}

	public synchronized int deleteLexicon(String listTag, String[] items) {
		int count = 0;
		List<String> list = mItems.get(listTag);
		for (String item : items) {
			int i = list == null ? -1 : list.indexOf(item);
			if (i >= 0) {
				list.remove(i);
				mIds.get(listTag).remove(i);
				count++;
			}
		}
		return count;
	}

	public synchronized int updateGrammar(String scene) {
		return mGrammars.containsKey(scene) ? 0 : ERROR_NO_GRAMMAR;
	}

	public synchronized int startTalk(String scene, IAitalkListener listener) {
		mTalk = new Talk(scene, listener);
		mTalk.start();
		return 0;
	}

	public synchronized int stopTalk() {
		if (mTalk != null) {
			mTalk.mStopped = true;
			notifyAll();
		}
		return 0;
	}

	public synchronized int appendData(byte[] data, int len) {
		if (mTalk != null && !mTalk.mEnded) {
			mTalk.mAudio.write(data, 0, len);
		}
		return 0;
	}

	public synchronized int endData() {
		if (mTalk != null) {
			mTalk.mEnded = true;
			notifyAll();
		}
		return 0;
	}
}
