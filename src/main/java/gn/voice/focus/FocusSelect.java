/*
 * Turns a short answer to an earlier question into a hand-off. It echoes the user's words, stores
 * the recognized name as the shared command name, and passes control to the focus named by the
 * current global scene's getFocusToCall. The receiving focus reads the command back from the same
 * SharedData, as FocusSchedule.procOtherFocusCalling does.
 */
package gn.voice.focus;

import android.content.Context;

import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Log;
import gn.voice.pub.SharedData;
import gn.voice.service.GNTransformResult;

public class FocusSelect extends BaseFocus {
	private static final String TAG = "FocusSelect";
	
	private FocusCallBack mFCB;
	private SharedData mData;
	
	public FocusSelect(Context ctx) {
		super(ctx);
	}

	@Override
	public void setFocusCallBack(FocusCallBack fcb) {
		mFCB = fcb;
	}

	@Override
	public void procXmlResult(GNTransformResult xmlResult) {
		Log.d("FocusSelect------------FocusSelect");
		mData = mFCB.getSharedData();
		String rawText = xmlResult.getRawText();
		SimpleInfoItem sii = new SimpleInfoItem(mCtx,rawText,DataKit.ITEM_TYPE_USER_INFO);
		mFCB.appendItem(sii);

		String[] cmdName = xmlResult.getResultObjectData("name");
		// If no name was recognized, nothing is stored and no focus is called.
		if( cmdName != null ){
			mData.setCmdName(cmdName[0]);
			String focusName = mData.getGlobalScene().getFocusToCall();
			mFCB.callNextFocus(getFocus(focusName));
		}
	}

	/**
	 * Searches the Focus values one by one, comparing getName. It returns null when no value
	 * matches, and that null is passed straight to callNextFocus.
	 */
	private Focus getFocus(String name) {
		Focus[] arr = Focus.values();
		int len = arr.length;
		for( int i=0;i<len;i++ ){
			Focus focus = arr[i];
			if( focus.getName().equals(name) ){
				return focus;
			}
		}
		return null;
	}
	
	@Override
	public void procOtherFocusCalling() {
	}
	
	@Override
	public boolean procRecoError(int errCode) {
		return false;
	}

	private Focus getNextFocusByCurScene(){
		Focus next = Focus.EXCEPTION;
		switch(mData.getGlobalScene()){
		case WAIT_CHOOSE_PHONE_TYPE_TO_CALL:
		case WAIT_CHOOSE_SIM_TO_CALL:
			next = Focus.TELEPHONE;
			break;
		case WAIT_CHOOSE_PHONE_TYPE_TO_SMS:
		case SEND_SMS_CONFIRM:
		case WAIT_CHOOSE_SIM_TO_SMS:
			next = Focus.MESSAGE;
			break;
		case CONTACT_NEW_SAVE_CONFIRM:
			next = Focus.CONTACT;
			break;
		}
		return next;
	}
	
	@Override
	public void stopFocus() {
		
	}
	
}
