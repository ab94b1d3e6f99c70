/*
 * Opens a website named in a voice command after speaking a confirmation. procXmlResult echoes the
 * raw text and reads the name, tip and code fields. It builds a browser VIEW intent: the code
 * value is used as the URL when present, otherwise a search address is formed from the
 * other_web_search string with the name. It shows and speaks the tip with utterance id
 * UTTER_ID_END_FOCUS, and ttsCompleted, called when that speech ends, starts the stored intent.
 * mIntent is the only state passed between the two calls.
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

public class FocusWebsite extends BaseFocus implements FocusCallBack.TtsLsn
{
  private static final String TAG = "FocusWebsite";
  
  private static final String UTTER_ID_FIRE_FOCUS = "website_focus";
  private static final String UTTER_ID_END_FOCUS  = "website_focus_end";
  
  private Scene mCurScene = Scene.IDLE;
  
  private SharedData mSharedData;
  
  private GNTransformResult mXmlResult;
  
  private Context mCtx;
  
  /**
   * Built by procXmlResult and consumed once by ttsCompleted; null when nothing is pending.
   */
  private Intent mIntent;
  
  /** 
  * @Fields mFCB : 回调接口对象
  */ 
  private FocusCallBack mFCB;
  
  /** 
  * @Title: FocusWebsite 
  * @Description: 构造函数
  * @param ctx 应用上下文对象
  * @throws 
  */ 
  public FocusWebsite(Context ctx) {
    super(ctx);
    this.mCtx = ctx;
  }

  /* (non-Javadoc) 
  * @Title: setFocusCallBack 
  * @Description: 注入回调接口对象
  * @param fcb 回调接口对象
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#setFocusCallBack(gn.voice.focus.FocusCallBack) 
  */
  @Override
  public void setFocusCallBack(FocusCallBack fcb)
  {
    this.mFCB = fcb;
  }

  /* (non-Javadoc) 
  * @Title: procXmlResult 
  * @Description: 处理解析数据结果
  * @param xmlResult 数据解析结果对象
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#procXmlResult(gn.voice.service.GNTransformResult) 
  */
  @Override
  public void procXmlResult(GNTransformResult xmlResult)
  {
    this.mXmlResult = xmlResult;
    
    mSharedData = mFCB.getSharedData();
    mCurScene = mSharedData.getGlobalScene();
    
    final String rawText = mXmlResult.getRawText();
    BaseItem sii = 
        new SimpleInfoItem(mCtx, rawText, DataKit.ITEM_TYPE_USER_INFO); 
    mFCB.appendItem(sii); 
    
    final String[] names = mXmlResult.getResultObjectData("name");
    // Only the first value of each field is used; a missing field becomes null.
    final String name = null == names ? null : names[0];
    final String[] tips = mXmlResult.getResultActionData("tip");
    final String tip = null == tips ? null : tips[0];
    
    // tip is empty.
    if(null == tip || tip.equals("")){
    	
    	// Without a tip, the method returns before any intent is built, so only the echoed text
    	// remains and nothing is launched.
    	return;
    }
    
    if(null == name || name.equals("")){
      // With no name, the intent has no action or data, only the category and package added below.
      mIntent = new Intent();
    }
    else{
      final String[] codes = mXmlResult.getResultObjectData("code");
      final String url = null == codes ? null : codes[0];
      
      //no xml url, use search engine url.
      Uri uri = null;
      if(null == url || url.equals("")){
    	  // The name is inserted through String.format into the other_web_search resource to form
    	  // the fallback address.
    	  String address = String.format(mCtx.getString(R.string.other_web_search), name);
    	  uri = Uri.parse(address);
      }
      else {
    	  uri = Uri.parse(url);
      }
      
      mIntent = new Intent(Intent.ACTION_VIEW, uri);
    }
    
    mIntent.addCategory(Intent.CATEGORY_BROWSABLE); 
    // Restricts resolution to the platform browser package while it is installed; otherwise any
    // browser is offered.
    mIntent.setPackage("com.android.browser");
    if (mIntent.resolveActivity(mCtx.getPackageManager()) == null) {
      mIntent.setPackage(null);
    }
    SimpleInfoItem tipSii = 
        new SimpleInfoItem(mCtx, tip, DataKit.ITEM_TYPE_HOST_INFO); 
    mFCB.appendItem(tipSii);
    
    // Passing this as the listener with UTTER_ID_END_FOCUS makes ttsCompleted start the browser
    // only after the tip has been spoken.
    mFCB.playTts(tip, UTTER_ID_END_FOCUS, this);
  }

  /* (non-Javadoc) 
  * @Title: procOtherFocusCalling 
  * @Description: 处理其它词条调用
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#procOtherFocusCalling() 
  */
  @Override
  public void procOtherFocusCalling()
  {
  }

  /* (non-Javadoc) 
  * @Title: ttsCompleted 
  * @Description: 读取TTS播报结束后回调启动调起浏览器或搜索url
  * @param utterId
  * @see gn.voice.focus.FocusCallBack.TtsLsn#ttsCompleted(java.lang.String)
  */
  @Override
  public void ttsCompleted(String utterId)
  {
    // Completions with any other utterance id are ignored.
    if(utterId.equals(UTTER_ID_END_FOCUS)){
      if(null != mIntent){
        mCtx.startActivity(mIntent);
        // Cleared after launch so a second completion callback does not open the page again.
        mIntent = null;
      }
    }
  }

  /* (non-Javadoc) 
  * @Title: procRecoError 
  * @Description: 处理识别错误
  * @return 若处理则返回true，否则返回false 
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#procRecoError(int) 
  */
  @Override
  public boolean procRecoError(int error)
  {
    return false;
  }

  /* (non-Javadoc) 
  * @Title: stopFocus 
  * @Description: 停止词条
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#stopFocus() 
  */
  @Override
  public void stopFocus()
  {
  }
}
