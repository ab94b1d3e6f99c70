/*
 * Handles a request to open or search for an app. procXmlResult echoes the user's text and reads
 * the app name and operation from the result. searchLocalApp matches that name against launcher
 * activity labels, filling mIntent and the reply text mInfo. The reply is shown and spoken with
 * UTTER_ID_END_FOCUS, and ttsCompleted starts mIntent only when that utterance finishes.
 * mXmlResult must be set before searchLocalApp runs, since its suffix fallback reads the raw text.
 */
package gn.voice.focus;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import gn.com.voice.R;
import gn.voice.item.BaseItem;
import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Log;
import gn.voice.service.GNTransformResult;

import java.util.List;

public class FocusApp extends BaseFocus implements FocusCallBack.TtsLsn{
	
	private static final String UTTER_ID_END_FOCUS = "sms_focus_end";
	private static final String DESKCLOCK_PACKAGENAME = "com.android.deskclock";
	private static final String FLASHLIGHT_PACKAGENAME = "com.gionee.flashlight";
	/**
	 * Same context as the base class field, assigned again here.
	 */
	private Context mCtx;
	private String mInfo;
	private FocusCallBack mFCB;
	/**
	 * Launch target built by searchLocalApp or the search branch and consumed by ttsCompleted;
	 * null means nothing is launched.
	 */
	private Intent mIntent;
	private String deskClock_appName;
	private String[] deskClock_tabName;

	private GNTransformResult mXmlResult;
	public FocusApp(Context context) {
		super(context);
		this.mCtx = context;
	}
	
	@Override
	public void setFocusCallBack(FocusCallBack fcb) {
		this.mFCB = fcb;
	}
	private String formatAppName(String appName) {
		// Turns a label into a comparable key: non-breaking spaces become spaces, all spaces are
		// dropped and letters are lowercased, so "My App" becomes "myapp".
		return appName.replace('\u00A0', ' ').replaceAll(" ",
				"").toLowerCase();
	}
		
	private boolean searchLocalApp(String appName){
		boolean result = false;
		// Loaded on every call because getParentName and handleMore read these fields.
		deskClock_appName = mCtx.getResources().getString(R.string.deskclock_appname);
		deskClock_tabName = mCtx.getResources().getStringArray(R.array.deskclock_tablist);
		
		if(null == appName || appName.equals("")){
			mInfo = mCtx.getString(R.string.rsp_app_not_found);
		} else {
			// The spoken name is only lowercased, not stripped of spaces, so it equals a label key
			// only if it has no spaces itself.
			appName = appName.toLowerCase();
			ComponentName comName = null;
			mIntent = new Intent();
			// A clock tab name is mapped to the clock app name so that the clock's launcher entry
			// is found.
			String parentName = getParentName(appName);
			// 读取手机内所有应用程序
			Intent MainIntent = new Intent(Intent.ACTION_MAIN, null);
			MainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
			PackageManager pckMan = mCtx.getPackageManager();
			List<ResolveInfo> resList = pckMan.queryIntentActivities(
					MainIntent, 0);
			int Count;
			if (resList == null) Count = 0;
			else Count = resList.size();
			if (Count > 0) {
				comName = checkAppIfExit(pckMan,resList,parentName);
				if (null == comName && mXmlResult != null) {
					String rawText = mXmlResult.getRawText();
					// Fallback when no label matches: the two characters just before the final "。"
					// are compared with the app and software suffix strings. For raw text of
					// length 10 that is substring(7, 9). On a match the search is retried with
					// parentName plus that suffix.
					if (rawText != null && rawText.endsWith("。")) {
						String endWith = rawText.substring(rawText.length()
								- 3, rawText.length() - 1);
						String endWithApp = mCtx.getString(R.string.open_app_endwith_app);
						String endWithSofware = mCtx
								.getString(R.string.open_app_endwith_software);
						if ((null != endWithApp && endWithApp.equals(endWith)) || (null != endWithSofware && endWithSofware.equals(endWith))) {
							appName = parentName + endWith;
							comName = checkAppIfExit(pckMan, resList, appName);
						}
					}
				}
			}
			if (comName != null) {
				if (!comName.getPackageName().equals(
						mCtx.getPackageName()) ) {
					// appName, not parentName, is passed so that a tab name can still select the
					// clock tab.
					handleMore(comName,appName);
					mIntent.setComponent(comName);
					mInfo = mCtx.getString(R.string.rsp_app_open) + appName;
				} else {
					// When the match is this package itself, no component is set and the
					// already-here reply is used; both outcomes count as found.
					mInfo = mCtx.getString(R.string.rsp_app_already_here);
				}	
				result = true;
			} else {
				mInfo = mCtx.getString(R.string.rsp_app_not_found);
			}
		}
		
		return result;
	}
	
	private ComponentName checkAppIfExit(PackageManager pckMan,List<ResolveInfo> resList,String appName) {
		// The first launcher entry whose label key equals appName wins; the result is null if none
		// does.
		ComponentName comName = null;
		for (int i = 0; i < resList.size(); i++) {
			String label = formatAppName((resList.get(i).activityInfo
					.loadLabel(pckMan)).toString());
			if (label.equals(appName)) {
				String pkgName = resList.get(i).activityInfo.packageName;
				String activityName = resList.get(i).activityInfo.name;
				comName = new ComponentName(pkgName, activityName);
				break;
			}
		}
		return comName;
	}
	
	private String getParentName(String appName) {
		// Needs deskClock_tabName loaded by searchLocalApp; returns the input unchanged if it is
		// not a tab name.
		for (String tabname : deskClock_tabName) {
			if (tabname.equals(appName)) {
				appName = deskClock_appName;
				break;
			}
		}
		return appName;
	}
	
	private void handleMore(ComponentName comName,String appName){
		if (mIntent == null || appName == null
				|| "".equals(appName)) {
			return;
		}
		if (DESKCLOCK_PACKAGENAME.equals(comName.getPackageName())) {
				// Passes the position of the matching tab, for example 2 when appName equals the
				// third tab name; a plain app name adds no extra.
				for (int i = 0; i < deskClock_tabName.length; i++) {
					if(deskClock_tabName[i].equals(appName)){
						mIntent.putExtra("tabNum",i);
						break;
					}
				}
		}else if(FLASHLIGHT_PACKAGENAME.equals(comName.getPackageName())){
			// The flashlight package gets a turn_on flag.
			mIntent.putExtra("turn_on", true);
		}
	}
	
	@Override
	public void procXmlResult(GNTransformResult xmlResult) {
		this.mXmlResult = xmlResult;
		String focusInfo = xmlResult.getRawText();
		// The recognized text is echoed with flag 1, while the replies below use flag 0, as in the
		// other focus classes.
		BaseItem sii = new SimpleInfoItem(mCtx, focusInfo, DataKit.ITEM_TYPE_USER_INFO);
		mFCB.appendItem(sii);
		String[] name_res = xmlResult.getResultObjectData(new String[]{"name"});
		// A missing name leaves appName null, which searchLocalApp answers with the not-found
		// reply.
		String appName = name_res == null ? null : name_res[0];
		String operation = xmlResult.getResultActionOperation();
		boolean appExit = searchLocalApp(appName);
		if(operation != null && operation.equals("search")){
			String[] searchUrl = xmlResult.getResultObjectData(new String[]{"search_url"});
			// For a search the launch intent from searchLocalApp is dropped. An installed app only
			// gets the exists reply. A missing one gets a search reply, plus a market search
			// intent when a non-empty search_url is present.
			mIntent = null;
			if (appExit) {
				mInfo = mCtx.getString(R.string.rsp_app_exit);
			} else {
				mInfo = String.format(mCtx.getString(R.string.rsp_app_search), appName);
				if (searchUrl != null && searchUrl[0] != null
						&& !searchUrl[0].equals("")) {
					mIntent = new Intent("com.gionee.aora.market.GoMarketSearchResult");
					mIntent.putExtra("queryString", appName);
					mIntent.putExtra("TAGID", "100");
				}
			}

			BaseItem sii1 = new SimpleInfoItem(mCtx, mInfo, DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(sii1);
			mFCB.playTts(mInfo, UTTER_ID_END_FOCUS, this);
		}else{
			// Otherwise the reply and intent from searchLocalApp are used as they stand.
			BaseItem sii1 = new SimpleInfoItem(mCtx, mInfo, DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(sii1);
			mFCB.playTts(mInfo, UTTER_ID_END_FOCUS, this);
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

	@Override
	public void ttsCompleted(String utterId) {
		// Other utterance ids are ignored, so only the reply spoken by procXmlResult can launch
		// the intent.
		if (utterId.equals(UTTER_ID_END_FOCUS)) {
			if(mIntent != null){
				try {
					// mCtx is typed as a plain Context, and the platform requires NEW_TASK when
					// starting an activity from a non-Activity context.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mCtx.startActivity(mIntent);
					// Cleared after a successful start so a repeated completion does not launch
					// twice; after a failed start it is kept.
					mIntent = null;
				} catch (ActivityNotFoundException e) {
					Log.d("FocusContacts------------No support from our market!");
				}
			}
		}
	}
}
