/*
 * One slot of an offline result: the ids and texts of the grammar or word-list items heard there,
 * best first (at least one).
 */
package com.iflytek.business.speech.aitalk.interfaces;

public class Slot {
	public int[] mItemIds;
	public String[] mItemTexts;

	public Slot(int[] itemIds, String[] itemTexts) {
		mItemIds = itemIds;
		mItemTexts = itemTexts;
	}
}
