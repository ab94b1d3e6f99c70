/*
 * One hypothesis of the offline recognizer: its confidence and its slots in spoken order.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import java.util.ArrayList;
import java.util.List;

public class AitalkResult {
	public int mConfidence;
	public List<Slot> mSlotList;

	public AitalkResult(int confidence, List<Slot> slots) {
		mConfidence = confidence;
		mSlotList = new ArrayList<Slot>(slots);
	}
}
