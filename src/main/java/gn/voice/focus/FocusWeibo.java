/*
 * Handles voice commands for the Weibo client: viewing a friend's page and posting a spoken
 * message. procXmlResult checks WeiboService's share state and its UPLOADING_FRIENDS flag first,
 * turning those cases into mHandler messages. Otherwise it dispatches on the shared global scene:
 * in IDLE a visit operation goes to viewWeibo, and anything else goes to getContentOfWeibo, which
 * sets the scene to WEIBO_WAIT_CONTENT so the next recognized text reaches sendWeibo. Every spoken
 * reply carries an utterance id, and ttsCompleted maps that id to the follow-up, such as launching
 * the client through a sinaweibo URI or restarting recognition.
 */
package gn.voice.focus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import gn.com.voice.R;
import gn.voice.item.SimpleInfoItem;
import gn.voice.item.SimpleWeiboItem;
import gn.voice.item.SimpleWeiboSelectItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Log;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;
import gn.voice.service.GNTransformResult;
import gn.voice.service.WeiboService;

import java.util.List;
import java.util.Map;

public class FocusWeibo extends BaseFocus implements FocusCallBack.TtsLsn{
	/**
	 * Raw text of the latest result; in the WEIBO_WAIT_CONTENT scene it is the message body that
	 * ttsCompleted sends.
	 */
	private String mRawText;
	
	private Scene mCurScene = Scene.IDLE;
	
	private SharedData mSharedData;
	
	private GNTransformResult mXmlResult;
	
	private Context mCtx;
	
	/** 
	 * @Fields mFCB : 回调接口对象
	 */ 
	private FocusCallBack mFCB;
	
	/**
	 * Matches for the spoken names returned by WeiboService; each map is read by the keys
	 * screen_name and uid.
	 */
	private List<Map<String, String>> screenNameIdList;
	/**
	 * Uid of the single matched friend, opened in ttsCompleted after the WEIBO_VIEW_TO_START
	 * speech ends.
	 */
	private String uidToOpen;
	
	/**
	 * Utterance ids handed to playTts; ttsCompleted compares against them to pick the follow-up,
	 * and several of them lead to no action.
	 */
	private static final String ACCOUNT_TO_LOGIN = "account_to_login";
	private static final String ACCOUNT_TO_BIND = "account_to_bind";
	
	private static final String WEIBO_TO_LOGIN = "weibo_to_login";
	private static final String WEIBO_VIEW_TO_START = "weibo_view_start";
	private static final String WEIBO_SEND_TO_START = "weibo_send_start";
	private static final String WEIBO_WAITING = "weibo_waiting";
	private static final String WEIBO_TO_INSTALL = "weibo_to_install";
	private static final String WEIBO_NETWORK_ERROR = "weibo_network_error";
	private static final String WEIBO_SEND_WAIT_CONTENT = "weibo_send_wait_content";
	private static final String WEIBO_NO_FRIEND = "weibo_no_friend";
	
	/**
	 * Message codes for mHandler; MSG_UNLOGIN and MSG_UNBIND are also passed to
	 * SimpleWeiboSelectItem.
	 */
	public static final int MSG_ALERT = 21;
	public static final int MSG_UNLOGIN = 22;
	public static final int MSG_UNBIND = 23;
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs FocusWeibo. Messages sent from procXmlResult are therefore handled after
	 * that method returns. The constructor also registers this handler with WeiboService.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				String info;
				SimpleInfoItem infoItem;
				SimpleWeiboSelectItem selectItem;
				switch (msg.what) {
				case MSG_ALERT:
					String alertInfo = (String)msg.obj;
					// An empty or missing alert string shows nothing.
					if (!TextUtils.isEmpty(alertInfo)) {
						showToast(alertInfo);
						Log.d("FocusWeibo------------toast: " + alertInfo);
					}
					break;
				case MSG_UNLOGIN:
					info = mCtx.getString(R.string.weibo_need_login_bind);
					infoItem = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO); 
					mFCB.appendItem(infoItem); 
					// Speaks the prompt, then appends a selection item tagged with the same
					// message code.
					mFCB.playTts(info, ACCOUNT_TO_LOGIN, FocusWeibo.this);
					
					info = mCtx.getString(R.string.weibo_show_account_login);
					selectItem = new SimpleWeiboSelectItem(mCtx, info, MSG_UNLOGIN);
					mFCB.appendItem(selectItem);
					break;
				case MSG_UNBIND:
					info = mCtx.getString(R.string.weibo_need_bind_weibo);
					infoItem = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO); 
					mFCB.appendItem(infoItem); 
					mFCB.playTts(info, ACCOUNT_TO_BIND, FocusWeibo.this);
					
					info = mCtx.getString(R.string.weibo_show_weibo_bind);
					selectItem = new SimpleWeiboSelectItem(mCtx, info, MSG_UNBIND);
					mFCB.appendItem(selectItem);
					break;
				}
			}
		};
	};
	
	public FocusWeibo(Context context){
		// Only the application context is stored; starting activities from it needs
		// FLAG_ACTIVITY_NEW_TASK, which ttsCompleted sets on every intent.
		super(context.getApplicationContext());
		mCtx = context.getApplicationContext();
		WeiboService.getInstance(mCtx)
				.setHandler(mHandler);
	}
	
	@Override
	public boolean procRecoError(int error) {
		return false;
	}

	@Override
	public void procOtherFocusCalling() {
		
	}

	/* (non-Javadoc) 
   * @Title: setFocusCallBack 
   * @Description: 注入回调接口对象
   * @param fcb 回调接口对象
   * (non-Javadoc) 
   * @see gn.voice.focus.BaseFocus#setFocusCallBack(gn.voice.focus.FocusCallBack) 
   */
  @Override
	public void setFocusCallBack(FocusCallBack fcb) {
		this.mFCB = fcb;
	}

	@Override
	public void procXmlResult(GNTransformResult xmlResult) {
		Log.d("FocusWeibo------------in weibo focus!");
		
		if (xmlResult == null) {
			Log.e("FocusWeibo------------xmlResult == null!");
			return;
		}
		
		this.mXmlResult = xmlResult;
		// mFCB must be set before this call; the scene read here decides the final branches below.
		mSharedData = mFCB.getSharedData();
		mCurScene = mSharedData.getGlobalScene();
		mRawText = mXmlResult.getRawText();
		
		Log.d("FocusWeibo------------xml result raw text: " + mRawText);
		
		String operation = mXmlResult.getResultActionOperation();
		Log.d("FocusWeibo------------weibo operation: " + operation);
		Message msg;
		String info;
		
		// The checks run in order and the first match wins: share state 2 posts MSG_UNBIND, 1
		// posts MSG_UNLOGIN, -1 starts initFriends and posts a wait alert, 6 posts an
		// install-or-account alert, and a set UPLOADING_FRIENDS flag posts the wait alert. The
		// scene decides only when none of these apply.
		if (WeiboService.STATE_UNBIND == WeiboService.getInstance(mCtx)
				.getShareState()) {
			msg = mHandler.obtainMessage();
			msg.what = MSG_UNBIND;
			msg.sendToTarget();
		} else if (WeiboService.STATE_UNLOGIN == WeiboService.getInstance(mCtx)
				.getShareState()) {
			msg = mHandler.obtainMessage();
			msg.what = MSG_UNLOGIN;
			msg.sendToTarget();
		} else if (WeiboService.STATE_ERROR == WeiboService.getInstance(mCtx)
				.getShareState()) {
			WeiboService.getInstance(mCtx).initFriends();
			info = mCtx.getString(R.string.weibo_checking_use_later);
			msg = mHandler.obtainMessage();
			msg.what = MSG_ALERT;
			msg.obj = info;
			msg.sendToTarget();
		} else if (WeiboService.STATE_BIND_ERROR == WeiboService.getInstance(mCtx)
				.getShareState()) {	
			info = mCtx.getString(R.string.weibo_check_isornot_install_account);
			msg = mHandler.obtainMessage();
			msg.what = MSG_ALERT;
			msg.obj = info;
			msg.sendToTarget();
		} else if (WeiboService.UPLOADING_FRIENDS) {	
			info = mCtx.getString(R.string.weibo_checking_use_later);
			msg = mHandler.obtainMessage();
			msg.what = MSG_ALERT;
			msg.obj = info;
			msg.sendToTarget();
		} else if (mCurScene == Scene.IDLE && "visit".equals(operation)) {
			// 查看好友的微博
			if (!WeiboService.UPLOADING_FRIENDS) {
				// A visit operation in IDLE opens a friend's page instead of starting a post.
				viewWeibo();
			}
		} else if (mCurScene == Scene.IDLE) {
			// 提示用户说出微博内容
			if (!WeiboService.UPLOADING_FRIENDS) {
				// Any other operation in IDLE starts the post flow by asking for the message
				// content.
				getContentOfWeibo();
			}
			
		} else if (mCurScene == Scene.WEIBO_WAIT_CONTENT) {			
			// 发微博的内容
			if (!WeiboService.UPLOADING_FRIENDS) {
				// In WEIBO_WAIT_CONTENT the raw text of this result is the message to post; in any
				// other scene procXmlResult does nothing.
				sendWeibo();
			}
		}
	}
	
	private void viewWeibo() {
		// Without the client installed, only a toast is shown; nothing is appended or spoken.
		if(!WeiboService.getInstance(mCtx).isInstallWeibo())  {
			String info = mCtx.getString(R.string.weibo_please_install_weibo);
			showToast(info);
		} else {
			SimpleInfoItem userInfoItem = new SimpleInfoItem(mCtx,
					mRawText, DataKit.ITEM_TYPE_USER_INFO);
			mFCB.appendItem(userInfoItem);
			
			if (!WeiboService.getInstance(mCtx)
					.isUserLogin()) {
				String info = mCtx.getString(R.string.weibo_unlogin_weibo_please_login);
				SimpleInfoItem infoItem = new SimpleInfoItem(mCtx,
						info, DataKit.ITEM_TYPE_HOST_INFO);
				
				mFCB.appendItem(infoItem);
				// After this speech ends, ttsCompleted opens the client's start screen so the user
				// can log in.
				mFCB.playTts(info, WEIBO_TO_LOGIN, this);
			} else {
				String[] names = mXmlResult.getResultObjectData("name");
				if (names != null && names.length > 0) {
					for (String name : names) {
						Log.d("FocusWeibo------------name from result object data: " + name);
					}
				}
				
				// names may be null here; the size of the returned list chooses among the three
				// outcomes below.
				screenNameIdList = WeiboService.getInstance(mCtx)
						.getUidsFromScreenName(names);
				
				// Several matches ask the user to pick one and list them in a SimpleWeiboItem;
				// WEIBO_WAITING triggers no follow-up.
				if (screenNameIdList != null && screenNameIdList.size() > 1) {
					String info = mCtx.getString(R.string.weibo_pick_one_view);
					SimpleInfoItem infoItem = new SimpleInfoItem(mCtx,
							info, DataKit.ITEM_TYPE_HOST_INFO);
					
					mFCB.appendItem(infoItem);
					mFCB.playTts(info, WEIBO_WAITING, this);
					SimpleWeiboItem item = new SimpleWeiboItem(mCtx,
							screenNameIdList);
					mFCB.appendItem(item);
				} else if (screenNameIdList != null && screenNameIdList.size() == 1) {
					// Exactly one match stores its uid for ttsCompleted, which opens that user's
					// page once the confirmation has been spoken.
					String screenName = screenNameIdList.get(0).get("screen_name");
					uidToOpen = screenNameIdList.get(0).get("uid");
					
					String info = mCtx.getString(R.string.weibo_open_friend_weibo, screenName);
					SimpleInfoItem infoItem = new SimpleInfoItem(mCtx,
							info, DataKit.ITEM_TYPE_HOST_INFO);
					
					mFCB.appendItem(infoItem);
					mFCB.playTts(info, WEIBO_VIEW_TO_START, this);
				} else {
					// With no match or a null list, the reply names the first spoken name when one
					// exists; for names {A, B} the message mentions A.
					String info = mCtx.getString(R.string.weibo_no_found_please_try_other);
					if (names != null && names.length > 0) {
						info = mCtx.getString(R.string.weibo_no_found_this_please_try_other, names[0]);
					}
					
					SimpleInfoItem infoItem = new SimpleInfoItem(mCtx,
						info, DataKit.ITEM_TYPE_HOST_INFO);
					
					mFCB.appendItem(infoItem);
					mFCB.playTts(info, WEIBO_NO_FRIEND, this);
				}
			}
		}
	}
	
	/**
	 * 听候用户说出要发的微博内容
	 */
	private void getContentOfWeibo() {	
		if(!WeiboService.getInstance(mCtx).isInstallWeibo())  {
			String info = mCtx.getString(R.string.weibo_please_install_weibo);
			showToast(info);
		} else {
			SimpleInfoItem userInfoItem = new SimpleInfoItem(mCtx,
					mRawText, DataKit.ITEM_TYPE_USER_INFO);
			mFCB.appendItem(userInfoItem);
			
			if (!WeiboService.getInstance(mCtx)
					.isUserLogin()) {				
				String info = mCtx.getString(R.string.weibo_please_login_xinlang_weibo);
				SimpleInfoItem infoItem = new SimpleInfoItem(mCtx,
						info, DataKit.ITEM_TYPE_HOST_INFO);
				
				mFCB.appendItem(infoItem);
				mFCB.playTts(info, WEIBO_TO_LOGIN, this);
			} else if(!isNetworkAvailable()){
				// Posting needs a network, checked before asking for content; this error reply
				// ends the flow with no follow-up.
				String info = mCtx.getString(R.string.weibo_network_error_try_later);
				SimpleInfoItem infoItem = new SimpleInfoItem(mCtx,
					info, DataKit.ITEM_TYPE_HOST_INFO);
				
				mFCB.appendItem(infoItem);
				mFCB.playTts(info, WEIBO_NETWORK_ERROR, this);
			}else {
				String info = mCtx.getString(R.string.weibo_speak_weibo_info);
				SimpleInfoItem infoItem = new SimpleInfoItem(mCtx,
						info, DataKit.ITEM_TYPE_HOST_INFO);
				
				mFCB.appendItem(infoItem);
				// The scene is changed before speaking, so the result of the recognition restarted
				// after this prompt is routed to sendWeibo.
				mFCB.getSharedData().
					setGlobalScene(Scene.WEIBO_WAIT_CONTENT);
				mFCB.playTts(info, WEIBO_SEND_WAIT_CONTENT, this);
			}
		}
	}
	
	private void sendWeibo() {
		if(!WeiboService.getInstance(mCtx).isInstallWeibo())  {
			String info = mCtx.getString(R.string.weibo_please_install_weibo);
			showToast(info);
			// Both branches reset the scene to IDLE, so the next command starts a new flow rather
			// than being taken as content.
			stopFocus();
		} else {
			SimpleInfoItem userInfoItem = new SimpleInfoItem(mCtx,
					mRawText, DataKit.ITEM_TYPE_USER_INFO);
			mFCB.appendItem(userInfoItem);
			
			String info = mCtx.getString(R.string.weibo_info_finish_open_weibo);
			SimpleInfoItem infoItem = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
			
			mFCB.appendItem(infoItem);
			stopFocus();
			// The raw text is kept; ttsCompleted puts it into the sendweibo URI once this reply
			// has been spoken.
			mFCB.playTts(info, WEIBO_SEND_TO_START, this);
		}
	}
	
	/**
	 * False when there is no ConnectivityManager, no active network, or the active one is not
	 * available.
	 */
	private boolean isNetworkAvailable(){
    ConnectivityManager cm = 
    		(ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean netState = false;
    if(cm != null){
      NetworkInfo networkinfo = cm.getActiveNetworkInfo();
      netState = (networkinfo!=null && networkinfo.isAvailable());
    }
    return netState;
	}
	
	private boolean isWiFiActive() {
		WifiManager manager = 
				(WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
		return null != manager && manager.isWifiEnabled();
	}
	
	@Override
	public void ttsCompleted(String utterId) {
		// Each id maps to one follow-up; ids with empty branches simply end the exchange.
		if (WEIBO_TO_INSTALL.equals(utterId)) {
			
		} else if (WEIBO_TO_LOGIN.equals(utterId)) {
			try {
				Intent startWeiboClientIntent = new Intent();  
				startWeiboClientIntent.setAction("android.intent.action.VIEW");  
				startWeiboClientIntent.setData(Uri.parse("sinaweibo://splash")); 
				startWeiboClientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				mCtx.startActivity(startWeiboClientIntent);
			} catch (Exception e) {
				// Any failure to start the client, such as no activity handling the sinaweibo
				// scheme, is reported with a version-error toast.
				Toast.makeText(mCtx, R.string.weibo_version_error_message, Toast.LENGTH_LONG).show();
			}
		} else if (WEIBO_VIEW_TO_START.equals(utterId)) {
			try {
				// With no stored uid, nothing is opened.
				if (!TextUtils.isEmpty(uidToOpen)) {
					Intent startWeiboIntent = new Intent();  
					startWeiboIntent.setAction("android.intent.action.VIEW");  
					startWeiboIntent.setData(Uri.parse("sinaweibo://userinfo?uid=" + uidToOpen));
					startWeiboIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mCtx.startActivity(startWeiboIntent);
				}
			} catch(Exception e) {
				Toast.makeText(mCtx, R.string.weibo_version_error_message, Toast.LENGTH_LONG).show();
			}
			
		} else if (WEIBO_WAITING.equals(utterId)) {
			
		} else if (WEIBO_SEND_WAIT_CONTENT.equals(utterId)) {
			Intent intent = new Intent();
			// Restarts recognition with this focus's name in the scene_name extra, so the user's
			// next utterance is heard as the message body.
			intent.putExtra("scene_name", Focus.WEIBO.getName());
			mFCB.startReco(intent);
		} else if (WEIBO_SEND_TO_START.equals(utterId)) {
			try {
				// An empty raw text opens nothing.
				if (!TextUtils.isEmpty(mRawText)) {
					Intent sendIntent = new Intent();  
					sendIntent.setAction("android.intent.action.VIEW");  
					sendIntent.setData(Uri.parse("sinaweibo://sendweibo?content=" + mRawText)); 
					sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mCtx.startActivity(sendIntent);
				}
			} catch (Exception e) {
				Toast.makeText(mCtx, R.string.weibo_version_error_message, Toast.LENGTH_LONG).show();
			}
			
		} else if (WEIBO_NETWORK_ERROR.equals(utterId)) {
			
		} else if (ACCOUNT_TO_LOGIN.equals(utterId)) {
			
		} else if (ACCOUNT_TO_BIND.equals(utterId)) {
			
		} else if (WEIBO_NO_FRIEND.equals(utterId)) {
			
		}
	}
	
	@Override
	public void stopFocus() {
		// Requires mFCB to be set; only the shared scene is reset, while the uid and match list
		// stay as they are.
		mFCB.getSharedData().
			setGlobalScene(Scene.IDLE);
	}
	
	private void showToast(String msg) {
		// Empty messages are ignored.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(mCtx, msg, Toast.LENGTH_LONG).show();
		}
	}
}
