/*
 * Answers a chat-style request by echoing the user's text, then showing and speaking one reply
 * taken from the first available of three result fields.
 */
package gn.voice.focus;

import android.content.Context;

import gn.com.voice.R;
import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.SharedData;
import gn.voice.service.GNTransformResult;

public class FocusDialog extends BaseFocus {

	private FocusCallBack mFCB;
	private SharedData mData;

	public FocusDialog(Context context) {
		super(context);
	}

	@Override
	public void setFocusCallBack(FocusCallBack fcb) {
		this.mFCB = fcb;
	}

	@Override
	public void procXmlResult(GNTransformResult xmlResult) {
		String focusInfo = xmlResult.getRawText();
		SimpleInfoItem sii = new SimpleInfoItem(mCtx, focusInfo, DataKit.ITEM_TYPE_USER_INFO);
		mFCB.appendItem(sii);
		String[] answer = xmlResult.getResultObjectData(new String[]{"answer"});
		String[] textContent = xmlResult.getData(new String[]{"result","content"});
		String[] url = xmlResult.getResultObjectData(new String[]{"url_dialog"});
		// Priority is url_dialog, then answer, then result/content, and only the first element of
		// each is used. With a URL, the text is shown with the link and a generic unknown-info
		// line is spoken instead.
		if (url != null) {
			SimpleInfoItem unknowHost = new SimpleInfoItem(
					mCtx, focusInfo, url[0], DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(unknowHost);
			mFCB.playTts(mCtx.getString(R.string.unknown_info), "", null);
		} else if (answer != null) {
			SimpleInfoItem host = new SimpleInfoItem(mCtx, answer[0], DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(host);
			mFCB.playTts(answer[0], "", null);
		} else if (textContent != null) {
			SimpleInfoItem host = new SimpleInfoItem(mCtx, textContent[0], DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(host);
			mFCB.playTts(textContent[0], "", null);
		}
	}

	@Override
	public void procOtherFocusCalling() {

	}

	@Override
	public void stopFocus() {

	}

	@Override
	public boolean procRecoError(int errorcode) {
		return false;
	}
}
