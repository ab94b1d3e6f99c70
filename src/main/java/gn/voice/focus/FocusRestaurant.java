/*
 * Shows a restaurant result by echoing the user's words and showing and speaking the tip when
 * there is one. When data_type is "data", it also adds a restaurant item built from the whole
 * result. All items go into the conversation through the FocusCallBack given to setFocusCallBack,
 * which must be set before results arrive.
 */
package gn.voice.focus;

import android.content.Context;

import gn.voice.item.SimpleInfoItem;
import gn.voice.item.SimpleRestaurantItem;
import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;

public class FocusRestaurant extends BaseFocus {
	private FocusCallBack mFCB;
	
	public FocusRestaurant(Context ctx) {
		super(ctx);
	}

	@Override
	public void setFocusCallBack(FocusCallBack fcb) {
		mFCB = fcb;
	}
	
	@Override
	public void procOtherFocusCalling() {	
		
	}

	@Override
	public void procXmlResult(GNTransformResult xmlResult) {
		String rawText = xmlResult.getRawText();
		SimpleInfoItem sii = new SimpleInfoItem(mCtx,rawText,DataKit.ITEM_TYPE_USER_INFO);
		mFCB.appendItem(sii);
		String[] tip = xmlResult.getResultActionData("tip");
		if(tip!=null){
			SimpleInfoItem host = new SimpleInfoItem(mCtx,tip[0],DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(host);
			// The utterance id is empty and there is no listener, so nothing follows when this
			// speech ends.
			mFCB.playTts(tip[0],"",null);
		}
		
		String[] data_type = xmlResult.getResultObjectData("data_type");
		if(data_type!=null){
			if("data".equals(data_type[0])){
				SimpleRestaurantItem sri = new SimpleRestaurantItem(mCtx,xmlResult);
				mFCB.appendItem(sri);
			}else if("url".equals(data_type[0])){
								
			}
		}
	}
	
	@Override
	public boolean procRecoError(int errCode) {
		return false;
	}

	@Override
	public void stopFocus() {
		
	}
	
}
