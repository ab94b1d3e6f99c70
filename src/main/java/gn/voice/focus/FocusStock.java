/*
 * Answers a stock query by echoing the user's words, then speaking the tip and, after that speech,
 * opening a page in the browser. A non-empty tip is needed for anything beyond the echo. The page
 * is the given url if there is one; otherwise it is a web search for the name followed by a stock
 * suffix taken from the resources.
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

public class FocusStock extends BaseFocus implements FocusCallBack.TtsLsn{
	private static final String TAG = "FocusStock";
	
	private static final String UTTER_ID_FIRE_FOCUS = "stock_focus";
	private static final String UTTER_ID_END_FOCUS = "stock_focus_end";
	
	private FocusCallBack mFCB;
	private Context mCtx;
	private GNTransformResult mXmlResult;
	private SharedData mSharedData;
	private Scene mCurScene = Scene.IDLE;
	private Intent mIntent;
	
	public FocusStock(Context ctx){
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
		String[] url = xmlResult.getResultObjectData("url");
		String urlStr = url==null?null:url[0];
		String[] tip = xmlResult.getResultActionData("tip");
		String tipStr = tip==null?null:tip[0];
		// With no tip, no speech plays, so ttsCompleted never launches anything for this result.
		if(tipStr!=null&&!tipStr.equals("")){
			if(urlStr!=null&&!urlStr.equals("")){
				Uri uri = Uri.parse(urlStr);
				mIntent = new Intent(Intent.ACTION_VIEW,uri);
				mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				mIntent.setPackage("com.android.browser");
				if (mIntent.resolveActivity(mCtx.getPackageManager()) == null) {
					mIntent.setPackage(null);
				}
			}else{
				String[] name = xmlResult.getResultObjectData("name");
				String nameStr = name==null?null:name[0];
				if(nameStr!=null){
					// The other_web_search format gets the name joined with string_stock_name,
					// URL-encoded, as its argument.
					Uri uri = Uri.parse(String.format(mCtx.getString(R.string.other_web_search), Uri.encode(nameStr+mCtx.getString(R.string.string_stock_name))));
					mIntent = new Intent(Intent.ACTION_VIEW,uri);
					mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					mIntent.setPackage("com.android.browser");
					if (mIntent.resolveActivity(mCtx.getPackageManager()) == null) {
						mIntent.setPackage(null);
					}
				}else{
					// Clearing mIntent drops any intent left from an earlier result, so the tip is
					// spoken but no page opens.
					mIntent = null;
				}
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
		// Only the end utterance launches the intent, and only once, because mIntent is cleared
		// right after.
		if(utteranceId.equals(UTTER_ID_END_FOCUS)&&mIntent!=null){
			mCtx.startActivity(mIntent);
			mIntent = null;
		}
	}

	@Override
	public void stopFocus() {
		
	}
}
