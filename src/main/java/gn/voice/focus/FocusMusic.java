/*
 * Answers a music request by echoing the user's words, then showing and speaking the tip and,
 * after that speech, playing the song at the result's url through the host's player. Without a
 * url it opens a web music search for the song name (or the words) in the browser instead. A
 * non-empty tip is needed for anything beyond the echo.
 */
package gn.voice.focus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import gn.com.voice.R;
import gn.voice.item.BaseItem;
import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;

public class FocusMusic extends BaseFocus implements FocusCallBack.TtsLsn {

	private static final String UTTER_ID_END_FOCUS = "music_focus_end";

	private FocusCallBack mFCB;
	/**
	 * What ttsCompleted starts: the song url, or else the search page; both are cleared once used.
	 */
	private String mUrl;
	private Intent mIntent;

	public FocusMusic(Context ctx) {
		super(ctx);
	}

	@Override
	public void setFocusCallBack(FocusCallBack fcb) {
		mFCB = fcb;
	}

	@Override
	public void procXmlResult(GNTransformResult xmlResult) {
		String rawText = xmlResult.getRawText();
		BaseItem sii = new SimpleInfoItem(mCtx, rawText, DataKit.ITEM_TYPE_USER_INFO);
		mFCB.appendItem(sii);
		String[] url = xmlResult.getResultObjectData("url");
		String[] tip = xmlResult.getResultActionData("tip");
		String[] name = xmlResult.getResultObjectData("name");
		String tipStr = tip == null ? null : tip[0];
		if (tipStr != null && !tipStr.equals("")) {
			mUrl = url == null || url[0].equals("") ? null : url[0];
			mIntent = null;
			if (mUrl == null) {
				String searchContent = name == null ? rawText : name[0];
				mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
						mCtx.getString(R.string.music_web_search), Uri.encode(searchContent))));
				mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				mIntent.setPackage("com.android.browser");
				if (mIntent.resolveActivity(mCtx.getPackageManager()) == null) {
					mIntent.setPackage(null);
				}
			}
			BaseItem sii1 = new SimpleInfoItem(mCtx, tipStr, DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(sii1);
			mFCB.playTts(tipStr, UTTER_ID_END_FOCUS, this);
		}
	}

	@Override
	public void ttsCompleted(String utteranceId) {
		if (utteranceId.equals(UTTER_ID_END_FOCUS)) {
			if (mUrl != null) {
				mFCB.playUrl(mUrl);
			} else if (mIntent != null) {
				mCtx.startActivity(mIntent);
			}
			mUrl = null;
			mIntent = null;
		}
	}

	@Override
	public void procOtherFocusCalling() {
	}

	@Override
	public boolean procRecoError(int errorcode) {
		return false;
	}

	@Override
	public void stopFocus() {
	}
}
