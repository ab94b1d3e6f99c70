/*
 * Handles a recognition result that fits no narrower topic by echoing the user's words, then
 * speaking a tip and opening a page in the browser. procXmlResult builds the view intent and keeps
 * it in mIntent. ttsCompleted launches that intent only when the tip utterance tagged
 * UTTER_ID_END_FOCUS finishes, so the page opens after the speech rather than over it.
 */
package gn.voice.focus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import gn.com.voice.R;
import gn.voice.item.BaseItem;
import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;
import gn.voice.service.GNTransformResult;

public class FocusOther extends BaseFocus implements FocusCallBack.TtsLsn{
	private static final String TAG = "FocusOther";
	private static final String UTTER_ID_FIRE_FOCUS = "other_focus";
	private static final String UTTER_ID_END_FOCUS = "other_focus_end";
	
	private FocusCallBack mFCB;
	private Context mCtx;
	private GNTransformResult mXmlResult;
	private SharedData mSharedData;
	private Scene mCurScene = Scene.IDLE;
	private Intent mIntent;
	
	public FocusOther(Context ctx){
		super(ctx);
		mCtx = ctx;
	}
	
	@Override
	public void setFocusCallBack(FocusCallBack fcb) {
		mFCB = fcb;
	}

	@Override
	public void procXmlResult(GNTransformResult xmlResult) {
		mXmlResult = xmlResult;
		mSharedData = mFCB.getSharedData();
		mCurScene = mSharedData.getGlobalScene();
		String rawText = mXmlResult.getRawText();
		BaseItem sii = new SimpleInfoItem(mCtx,rawText,DataKit.ITEM_TYPE_USER_INFO);
		mFCB.appendItem(sii);
		String[] name = xmlResult.getResultObjectData("name");
		String nameStr = name==null?null:name[0];
		String[] tip = xmlResult.getResultActionData("tip");
		String tipStr = tip==null?null:tip[0];
		// The recognized name wins over the raw text. If both are null or empty, only the echoed
		// text is shown: nothing is spoken and no intent is built.
		String searchContent = nameStr == null ? rawText : nameStr;
		if(searchContent!=null&&!searchContent.equals("")){
			String[] url = xmlResult.getResultObjectData("url");
			String urlStr = url==null?null:url[0];
			// Fall back to a web search when no url is provided
			Uri uri = Uri.parse(urlStr==null||urlStr.equals("")?String.format(mCtx.getString(R.string.other_web_search), Uri.encode(searchContent)):urlStr);
			mIntent = new Intent(Intent.ACTION_VIEW,uri);
			mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			mIntent.setPackage("com.android.browser");
			if (mIntent.resolveActivity(mCtx.getPackageManager()) == null) {
				mIntent.setPackage(null);
			}
			BaseItem sii1 = new SimpleInfoItem(mCtx,tipStr,DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(sii1);
			mFCB.playTts(tipStr,UTTER_ID_END_FOCUS,this);
		}
	}
	
	@Override
	public boolean procRecoError(int errCode) {
		return false;
	}

	@Override
	public void procOtherFocusCalling() {
		
	}
	
	@Override
	public void ttsCompleted(String utteranceId) {
		// Clearing mIntent after the launch makes the page open only once, even if the same
		// utterance id completes again.
		if(utteranceId.equals(UTTER_ID_END_FOCUS)&&mIntent!=null){
			mCtx.startActivity(mIntent);
			mIntent = null;
		}
	}

	@Override
	public void stopFocus() {
		
	}

}
