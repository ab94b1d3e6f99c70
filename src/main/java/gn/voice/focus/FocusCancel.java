/*
 * Answers a cancel request: the recognized text is echoed with flag 1, then a fixed cancel reply
 * is added with flag 0 and spoken.
 */
package gn.voice.focus;

import android.content.Context;

import gn.com.voice.R;
import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;

public class FocusCancel extends BaseFocus {
	
	private FocusCallBack mFCB;
	public FocusCancel(Context context) {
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
		String cancelNoting = mCtx.getString(R.string.rsp_cancel_noting);
		SimpleInfoItem host = new SimpleInfoItem(mCtx, cancelNoting, DataKit.ITEM_TYPE_HOST_INFO);
		mFCB.appendItem(host);
		// An empty utterance id and no listener mean that nothing runs when this speech ends.
		mFCB.playTts(cancelNoting, "", null);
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
