/*
 * Abstract handler for one kind of recognized request; subclasses share the context and receive
 * the host callback through setFocusCallBack before any result arrives.
 */
package gn.voice.focus;

import android.content.Context;

import gn.voice.service.GNTransformResult;

public abstract class BaseFocus {
	
	protected final Context mCtx;
	
	public BaseFocus(Context context){
		mCtx = context;
	}
	
	public abstract void setFocusCallBack(FocusCallBack fcb);
	public abstract void procXmlResult(GNTransformResult xmlResult);
	public abstract void procOtherFocusCalling();
	
	public abstract boolean procRecoError(int errorcode);
	
	public abstract void stopFocus();

}
