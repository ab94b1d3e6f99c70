/*
 * Keeps a Weibo friend list in app-private files for the voice app's recognizer. initFriends binds
 * to the account service, and a worker thread waits on lock until onServiceConnected stores the
 * interface. getAccountState then fetches the token and uid, and a bind state is saved in shared
 * preferences. When checkUpdateFriends agrees, updateFriends pages the friends API and the
 * hot-user API into friends_temp.txt, updateData copies that into friends.txt, and the recognizer
 * lexicon is refreshed. getUserFriends and getUidsFromScreenName read friends.txt back as
 * tab-separated id and screen-name lines, and the singleton shares token, uid and preferences
 * across callers.
 */
package gn.voice.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.gionee.account.aidl.GNAccountInterface;

import gn.com.voice.R;
import gn.voice.focus.FocusWeibo;
import gn.voice.pub.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboService {

	/**
	 * initFriends sets this before a sync starts and clears it again when it makes no bind;
	 * otherwise its worker thread clears it in a finally block. While it is true, another
	 * initFriends call returns at once.
	 */
	public static boolean UPLOADING_FRIENDS = false;
	/**
	 * Copied into the update_friends_success preference. Every updateFriends run first resets it
	 * to false, so a run that stops midway reads as failed.
	 */
	public static boolean UPLOAD_FRIENDS_SUCCESS = false;
	public static final String APP_PACKAGE_NAME = "gn.com.voice";
	/** Scheme and host of the Weibo API; the system property weibo.api.host points it elsewhere. */
	public static final String WEIBO_API_HOST = System.getProperty("weibo.api.host", "https://api.weibo.com");
	public static final String WEIBO_FRIENDS_URL = WEIBO_API_HOST + "/2/friendships/friends.json";// 获取用户好友列表
	public static final String WEIBO_HOTUSER_URL = WEIBO_API_HOST + "/2/suggestions/users/hot.json";// 获取微博精选推荐
	public static final String FRIENDS_FILE = "friends.txt";
	public static final String FRIENDS_FILE_TEMP = "friends_temp.txt";
	/**
	 * Separates id from screen name on each line of the friends files; readers keep only lines
	 * that split into exactly two fields, so a screen name containing a tab is skipped.
	 */
	public static final String STRING_SPLIT = "\t";
	public static final String KEY_UID = "uid";
	public static final String KEY_IDSTR = "idstr";
	public static final String KEY_ACCESSTOKEN = "access_token";
	public static final String KEY_STATUS = "status";
	public static final String KEY_NEXT_CURSOR = "next_cursor";
	public static final String KEY_USERS = "users";
	public static final String KEY_SCREEN_NAME = "screen_name";

	/**
	 * saveUserFriends and saveHotUsers return these states, and initFriends stores some of them
	 * under account_bind_state for getShareState.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_OK = 0;
	public static final int STATE_UNLOGIN = 1;
	public static final int STATE_UNBIND = 2;
	public static final int STATE_EXPIRED = 3;
	public static final int STATE_NETWORK_ERROR = 4;
	public static final int STATE_SDCARD_ERROR = 5;
	public static final int STATE_BIND_ERROR = 6;

	public static final String UNLOGIN = "unlogin";
	public static final String UNBIND = "unBind";
	
	public static final int MSG_ALERT = 8;

	/**
	 * Monitor shared by the worker thread in initFriends, which waits on it, and
	 * onServiceConnected, which sets accountService and then notifies.
	 */
	private String lock = "lock";

	/**
	 * 读取用户授权信息
	 */
	private static final String SHARED_PREFERENCES_NAME = "weibo_data";
	private static final String SHARED_PREFERENCES_KEY = "last_time";
	private static final String SHARED_PREFERENCES_UPLOAD_KEY = "update_friends_success";
	private static final String SHARED_PREFERENCES_BIND_STATE = "account_bind_state";
	/**
	 * The preferences hold the last attempt time, the success flag and the bind state; editor is
	 * one shared Editor, and each change is committed at once.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	private GNAccountInterface accountService = null;

	private Context mContext;
	private RecognizerManager mRM;
	private Handler mHandlerFocusWeibo;
	private static WeiboService weiboService;

	private HttpClient httpClient;
	private String accessToken;
	private String bindUid;

	/**
	 * Equals 604,800,000 ms; checkUpdateFriends compares the time since the last attempt against
	 * it.
	 */
	private static final long TIME_SEVEN_DAYS = 7 * 24 * 60 * 60 * 1000L;

	/**
	 * Each category is requested separately from the hot-user API, and its users are appended to
	 * the temp file after the friends.
	 */
	public static final String[] HOT_USER_CATEGORYS = { "default", "ent",
			"music" };

	/**
	 * Token and uid start empty until getAccountState fills them from the account service.
	 */
	private WeiboService(Context context) {

		this.mContext = context;
		this.httpClient = new DefaultHttpClient();
		this.accessToken = "";
		this.bindUid = "";

		shared = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		editor = shared.edit();
	}

	/**
	 * A null context returns null without creating anything; otherwise the first call creates the
	 * single instance, and later calls ignore their context.
	 */
	public static synchronized WeiboService getInstance(Context context) {

		if (context == null) {
			Log.e("WeiboService------------context: " + context
					+ ", is null");
			return null;
		}
		if (weiboService == null) {
			weiboService = new WeiboService(context);
		}
		return weiboService;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getBindUid() {
		return bindUid;
	}

	public void setHandler(Handler h) {
		mHandlerFocusWeibo = h;
	}

	/**
	 * 是否需要更新好友列表（首次、上次失败、WiFi可用或距上次更新超过7天）
	 *
	 * @return
	 */
	private boolean checkUpdateFriends() {
		if (!getInstance(mContext).isUserLogin()) {
			return false;
		}
		long lastTime = shared.getLong(SHARED_PREFERENCES_KEY, 0);
		Log.d("FocusWeibo------------lastTime: " + lastTime);
		boolean updateFriendSuccess = shared.getBoolean(
				SHARED_PREFERENCES_UPLOAD_KEY, false);
		Log.d("FocusWeibo------------UPLOAD_FRIENDS_SUCCESS: "
				+ updateFriendSuccess);
		// The result is true on the first run (lastTime 0), after a failed or unfinished run, or
		// whenever traffic goes over Wi-Fi. Only on mobile data after a success does the age rule
		// apply: an attempt 3 days ago gives false, one 8 days ago gives true.
		if ((lastTime == 0) || !updateFriendSuccess || isWiFiActive()) {
			return true;
		} else {
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - lastTime;
			if (interval > TIME_SEVEN_DAYS) {
				Log.d("FocusWeibo------------>= 7 days!");
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Saves a false success flag and the attempt time before any network work, so an early return
	 * or exception leaves a state that checkUpdateFriends will retry. It expects the two-element
	 * token-and-uid array from getAccountState.
	 */
	private void updateFriends(String[] accessTokenAndUid) {
		Log.d("WeiboService------------updateFriends friends!");
		UPLOAD_FRIENDS_SUCCESS = false;
		editor.putBoolean(SHARED_PREFERENCES_UPLOAD_KEY,
				UPLOAD_FRIENDS_SUCCESS);
		editor.commit();
		editor.putLong(SHARED_PREFERENCES_KEY, System.currentTimeMillis());
		editor.commit();
		// Runs only while the account service is still bound; initFriends clears it in its finally
		// block, after this method returns.
		if (accountService != null) {
			if(mRM==null){
				mRM = RecognizerManager.getInstance(mContext);
			}
			try {
				// With no network the user gets a notice, and the run ends with the success flag
				// still false.
				if(!isNetworkAvailable()){
					if (mHandlerFocusWeibo != null) {
						String msg = mContext.getString(R.string.weibo_network_error_update_contact_failed);
						Message weibo_msg = mHandlerFocusWeibo.obtainMessage();
						weibo_msg.what = FocusWeibo.MSG_ALERT;
						weibo_msg.obj = msg;
						weibo_msg.sendToTarget();
					}
					return;
				}
				// Progress notices are posted only when traffic is not on Wi-Fi, that is, when the
				// download uses mobile data.
				if (mHandlerFocusWeibo != null && !isWiFiActive()) {
					String msg = mContext.getString(R.string.weibo_update_contact_list);
					Message weibo_msg = mHandlerFocusWeibo.obtainMessage();
					weibo_msg.what = FocusWeibo.MSG_ALERT;
					weibo_msg.obj = msg;
					weibo_msg.sendToTarget();
				}
				accessToken = accessTokenAndUid[0];
				bindUid = accessTokenAndUid[1];

				// Friends are fetched first, into a freshly emptied temp file. Hot users are
				// appended only after the friend pages succeed, and updateData then replaces
				// friends.txt.
				int state = saveUserFriends(WEIBO_FRIENDS_URL, bindUid,
						accessToken);

				if (state == STATE_OK) {
					saveHotUsers(WEIBO_HOTUSER_URL, accessToken,
							HOT_USER_CATEGORYS);
					updateData();

					if (mRM != null) {
						mRM.updateWeiboFriendLexicon();
					}
					UPLOAD_FRIENDS_SUCCESS = true;
					editor.putBoolean(SHARED_PREFERENCES_UPLOAD_KEY,
							UPLOAD_FRIENDS_SUCCESS);
					editor.commit();
					if (mHandlerFocusWeibo != null && !isWiFiActive()) {
						String msg = mContext
								.getString(R.string.weibo_update_contact_list_success);
						Message weibo_msg = mHandlerFocusWeibo.obtainMessage();
						weibo_msg.what = FocusWeibo.MSG_ALERT;
						weibo_msg.obj = msg;
						weibo_msg.sendToTarget();
					}

				} else if (state == STATE_EXPIRED) {
					// On an expired token, the old token is passed back so the account service can
					// issue a new one. The retry runs only if a different token comes back, so it
					// happens at most once per run.
					accessTokenAndUid = getAccountState(accessToken);
					if (accessTokenAndUid != null
							&& accessTokenAndUid.length == 2
							&& !accessTokenAndUid[0].equals(accessToken)) {
						accessToken = accessTokenAndUid[0];
						bindUid = accessTokenAndUid[1];
						state = saveUserFriends(WEIBO_FRIENDS_URL, bindUid,
								accessToken);
						if (state == STATE_OK) {
							saveHotUsers(WEIBO_HOTUSER_URL, accessToken,
									HOT_USER_CATEGORYS);
							updateData();

							if (mRM != null) {
								mRM.updateWeiboFriendLexicon();
							}
							UPLOAD_FRIENDS_SUCCESS = true;
							editor.putBoolean(SHARED_PREFERENCES_UPLOAD_KEY,
									UPLOAD_FRIENDS_SUCCESS);
							editor.commit();

						}
					}
				}
			} catch (Exception e) {
				// Any exception ends the run with the success flag false; a failure notice is
				// posted only on mobile data.
				Log.e("WeiboService------------error in get weibo friends!"
						+ e.getMessage());
				if (mHandlerFocusWeibo != null && !isWiFiActive()) {
					String msg = mContext.getString(R.string.weibo_update_contact_list_failed);
					Message weibo_msg = mHandlerFocusWeibo.obtainMessage();
					weibo_msg.what = FocusWeibo.MSG_ALERT;
					weibo_msg.obj = msg;
					weibo_msg.sendToTarget();
				}
			}
		}
	}

	/**
	 * The wait for the service happens on a new thread because onServiceConnected is delivered on
	 * the main thread, so a caller on the main thread would never see it arrive. A bind error is
	 * recorded only when a handler has been set.
	 */
	public void initFriends() {
		Log.d("WeiboService------------checkBind!");
		if (UPLOADING_FRIENDS) {
			Log.e("WeiboService------------UPLOADING_FRIENDS: "
					+ UPLOADING_FRIENDS);
			return;
		}
		UPLOADING_FRIENDS = true;
		boolean isBind = false;
		if (accountService == null) {
			isBind = mContext.bindService(
					new Intent(GNAccountInterface.class.getName()).setPackage("com.gionee.account"), serviceConn,
					Context.BIND_AUTO_CREATE);
			Log.d("WeiboService------------isBind: " + isBind);
		}
		if (!isBind) {

			if (mHandlerFocusWeibo != null) {
				editor.putInt(SHARED_PREFERENCES_BIND_STATE, STATE_BIND_ERROR)
						.commit();
			}
			UPLOADING_FRIENDS = false;
			return;
		} else {
			new Thread() {
				public void run() {
					try {
						synchronized (lock) {
							// The wait happens only if the callback has not already run. The check
							// and onServiceConnected's assignment and notify use the same lock, so
							// the notify cannot fall between the check and the wait.
							if (accountService == null) {
								lock.wait();
							}
						}

						// Passing an empty token asks for the current one. A one-element result is
						// a status, and only unlogin and unBind change the saved state; any other
						// result saves STATE_OK and may start an update. A null result (failed
						// call or bad JSON) saves nothing.
						String[] accessTokenAndUid = getAccountState("");
						if (accessTokenAndUid != null
								&& accessTokenAndUid.length == 1) {
							String status = accessTokenAndUid[0];
							if (UNLOGIN.equals(status)) {
								editor.putInt(SHARED_PREFERENCES_BIND_STATE,
										STATE_UNLOGIN).commit();
							} else if (UNBIND.equals(status)) {
								editor.putInt(SHARED_PREFERENCES_BIND_STATE,
										STATE_UNBIND).commit();
							}

						} else if (accessTokenAndUid != null) {

							editor.putInt(SHARED_PREFERENCES_BIND_STATE,
									STATE_OK).commit();
							if (checkUpdateFriends()) {
								updateFriends(accessTokenAndUid);
							}

						}
					} catch (Exception e) {
						Log.e("WeiboService------------error in get weibo friends!"
								+ e.getMessage());
					} finally {

						/**
						 * 注销服务
						 */
						accountService = null;
						// Always unbinds and clears the flag, even after an exception, so the next
						// initFriends binds again from scratch.
						mContext.unbindService(serviceConn);
						UPLOADING_FRIENDS = false;
					}
				};
			}.start();
		}
	}

	/**
	 * Returns the last saved bind state, or STATE_ERROR when none has been written, for example
	 * after disabledFriends clears the preferences.
	 */
	public int getShareState() {
		return shared.getInt(SHARED_PREFERENCES_BIND_STATE, STATE_ERROR);
	}

	/**
	 * 注销登录（解除绑定）
	 */
	public void disabledFriends() {
		// 1、设置用户信息
		accessToken = "";
		// Clearing the preferences also resets the attempt time to 0, so the next
		// checkUpdateFriends asks for a full sync; the temp file is not deleted here.
		bindUid = "";
		// 2、删除存储好友文件
		boolean ret = mContext.deleteFile(FRIENDS_FILE);
		shared.edit().clear().commit();
		Log.d("WeiboService------------disabled friends, delete friends file is: "
				+ ret + "!");

	}

	/**
	 * 判断是否安装微博
	 *
	 * @return
	 */
	public boolean isInstallWeibo() {
		// Compares the label of every launcher activity, after formatAppName strips its spaces,
		// against the weather_weibo_string resource; any match gives true.
		boolean isInstallWeibo = false;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> resoInfos = pm.queryIntentActivities(mainIntent, 0);
		int size = 0;
		if (resoInfos != null) {
			size = resoInfos.size();
		}
		if (size > 0) {
			for (int j = 0; j < resoInfos.size(); j++) {
				String name = resoInfos.get(j).activityInfo
						.loadLabel(pm).toString();
				name = formatAppName(name);
				if (mContext
						.getString(R.string.weather_weibo_string).equals(name)) {
					isInstallWeibo = true;
					Log.d("WeiboService------------app launch name: " + name);
				}
			}
		}
		return isInstallWeibo;
	}

	public boolean isUserLogin() {
		return true;
	}

	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			synchronized (lock) {
				// Converts the binder to the account interface, then wakes the worker thread in
				// initFriends waiting on lock.
				accountService = GNAccountInterface.Stub.asInterface(service);
				lock.notify();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only clears the field; a worker thread already past its wait can still be mid-call
			// on the old interface.
			accountService = null;
		}
	};

	/**
	 * The account service returns JSON. A non-empty status becomes a one-element array; otherwise
	 * access_token and uid are stored in the fields and returned as two elements, and missing keys
	 * become empty strings through optString. A remote error, an empty reply or bad JSON returns
	 * null.
	 */
	public String[] getAccountState(String invalidAccessToken) {
		String jsonStr = null;
		try {
			jsonStr = accountService.getWeiboAccessToken(invalidAccessToken);
			Log.d("WeiboService------------json str from accountService received");
		} catch (Exception e) {
			Log.e("WeiboService------------get weibo access token from gionee account error!");
			return null;
		}
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}

		String status = "";
		try {
			JSONObject jsonData = new JSONObject(jsonStr);
			status = jsonData.optString(KEY_STATUS);
			if (TextUtils.isEmpty(status)) {
				accessToken = jsonData.optString(KEY_ACCESSTOKEN);
				bindUid = jsonData.optString(KEY_UID);
				Log.d("WeiboService------------uid: " + bindUid);
				return new String[] { accessToken, bindUid };
			} else {
				Log.d("WeiboService------------status: " + status);
				return new String[] { status };
			}

		} catch (Exception e) {
			Log.e("WeiboService------------parse json data accessToken and uid error!");
		}
		return null;

	}

	/**
	 * Pages through the friends API by cursor: the first request uses 0, and each page's
	 * next_cursor drives the next request. For example, cursors 0, 50, 100 and then next_cursor 0
	 * stop after three pages. A failed download ends paging with STATE_ERROR, so the pages
	 * written so far stay in the temp file and never replace the list.
	 */
	public int saveUserFriends(String url, String uid,
			String accessToken) {
		int state = STATE_ERROR;
		if (!isNetworkAvailable()) {
			Log.d("WeiboService------------network error!");
			return STATE_NETWORK_ERROR;
		}
		Log.d("WeiboService------------url: " + url + ", uid: "
				+ uid);
		// Deleting the file first lets the MODE_APPEND writer start empty; saveHotUsers later
		// appends to this same file.
		mContext.deleteFile(FRIENDS_FILE_TEMP);
		PrintWriter pw = getPrintWriter(FRIENDS_FILE_TEMP,
				Context.MODE_APPEND);
		if (pw == null) {
			Log.e("WeiboService------------init print writer error!");
			return STATE_ERROR;
		}
		boolean next = true;
		Integer nextCursor = 0;
		do {
			String jsonString = downloadUserFriends(url, uid,
					accessToken, nextCursor);
			if (TextUtils.isEmpty(jsonString)) {
				next = false;
			}
			if (isExpired(jsonString)) {
				return STATE_EXPIRED;
			}
			nextCursor = parseJsonData(jsonString, pw);
		} while (next && nextCursor > 0);
		if (pw != null) {
			pw.close();
		}
		state = next ? STATE_OK : STATE_ERROR;
		return state;
	}

	/**
	 * Appends to the temp file without clearing it, so it must run after saveUserFriends. Empty
	 * responses are skipped, and STATE_OK is returned even if every category fails.
	 */
	public int saveHotUsers(String url, String accessToken, String[] categorys) {
		int state = STATE_ERROR;
		if (!isNetworkAvailable()) {
			Log.d("WeiboService------------network error!");
			return STATE_NETWORK_ERROR;
		}
		Log.d("WeiboService------------url: " + url);
		if (categorys == null || categorys.length <= 0) {
			return STATE_ERROR;
		}
		PrintWriter pw = getPrintWriter(FRIENDS_FILE_TEMP,
				Context.MODE_APPEND);
		if (pw == null) {
			Log.e("WeiboService------------init print writer error!");
			return STATE_ERROR;
		}

		for (String category : categorys) {
			String jsonString = downloadHotUsers(url, accessToken, category);
			// 解析Json串
			if (!TextUtils.isEmpty(jsonString)) {
				parseJsonDataHotUsers(jsonString, pw);
			}
		}

		if (pw != null) {
			pw.close();
		}
		state = STATE_OK;
		return state;
	}

	private boolean isExpired(String jsonString) {
		return false;
	}

	/**
	 * Copies the temp file line by line into friends.txt with MODE_PRIVATE, which overwrites it.
	 * It returns early when the temp file is missing or empty, so an empty download leaves the old
	 * list in place.
	 */
	private void updateData() {
		File updateFile = new File(mContext.getFilesDir() + "/"
				+ FRIENDS_FILE_TEMP);
		if (updateFile == null || !updateFile.exists() || updateFile.length() <= 0) {
			Log.e("WeiboService------------init friend list or update is fail!");
			return;
		}
		BufferedReader reader = getBufferedReader(FRIENDS_FILE_TEMP);
		PrintWriter pw = getPrintWriter(FRIENDS_FILE, Context.MODE_PRIVATE);
		if (reader == null || pw == null) {
			return;
		}
		try {
			String str = null;
			while ((str = reader.readLine()) != null) {
				pw.println(str);
			}
			pw.flush();
		} catch (Exception e) {
			Log.e("WeiboService------------update data exception!" + e.getMessage());
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				Log.e("WeiboService------------" + e.getMessage());
			}
		}

		if (pw != null) {
			pw.close();
		}
		return;
	}

	/**
	 * Returns screen names in file order, duplicates included, since friends and hot users can
	 * overlap; a missing file gives an empty list.
	 */
	public List<String> getUserFriends() {
		List<String> itemList = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = getBufferedReader(FRIENDS_FILE);
			if (reader == null) {
				return itemList;
			}
			String str = null;
			while ((str = reader.readLine()) != null) {
				String[] arr = str.split(STRING_SPLIT);
				if (arr.length == 2) {
					Log.d("WeiboService------------weibo friend: " + arr[1]);
					itemList.add(arr[1]);
				}
			}
		} catch (Exception e) {
			Log.e("WeiboService------------" + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return itemList;
	}

	public List<Map<String, String>> getUidsFromScreenName(String[] screenNames) {
		List<Map<String, String>> uids = null;

		if (screenNames == null || screenNames.length <= 0) {
			return uids;
		}

		BufferedReader reader = null;
		try {
			reader = getBufferedReader(FRIENDS_FILE);
			if (reader == null) {
				return uids;
			}
			uids = new ArrayList<Map<String, String>>();
			String str = null;
			Set<String> idStrs = new HashSet<String>();
			while ((str = reader.readLine()) != null) {
				String[] arr = str.split(STRING_SPLIT);
				if (arr.length == 2) {
					for (String screenName : screenNames) {
						if (arr[1].equals(screenName)) {
							if (idStrs.contains(arr[0])) {
								continue;
							}
							Log.d("WeiboService------------uid to open: "
									+ arr[0] + ",screenName: " + arr[1]);
							Map<String, String> map = new HashMap<String, String>();
							map.put(KEY_SCREEN_NAME, arr[1]);
							map.put(KEY_UID, arr[0]);
							uids.add(map);
							idStrs.add(arr[0]);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("WeiboService------------" + e.getMessage());
			uids = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return uids;
	}

	private String downloadUserFriends(String url, String uid,
			String accessToken, Integer cursor) {
		String jsonString = null;
		// A missing url, uid or token returns null without a request, which makes saveUserFriends
		// stop paging.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(uid)
				|| TextUtils.isEmpty(accessToken)) {
			return jsonString;
		}
		if (cursor == null) {
			cursor = 0;
		}
		// Parameters are joined into the query string as they are, with no encoding.
		HttpGet getRequest = new HttpGet(url + "?uid=" + uid + "&access_token="
				+ accessToken + "&cursor=" + cursor);

		try {
			HttpResponse response = httpClient.execute(getRequest);
			if (response != null) {
				// A status other than 200, a missing entity or an exception all return null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						jsonString = EntityUtils.toString(entity);
						Log.d("WeiboService------------jsonString: "
								+ jsonString);
					}
				} else if (response.getEntity() != null) {
					// The unread answer is released, so the client's one connection can serve
					// the next request.
					response.getEntity().consumeContent();
				}
			}
		} catch (Exception e) {
			Log.e("WeiboService------------" + e.getMessage());

		}
		return jsonString;
	}

	private String downloadHotUsers(String url, String accessToken,
			String category) {
		String jsonString = null;
		// A missing argument returns null; saveHotUsers then skips that category.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken)
				|| TextUtils.isEmpty(category)) {
			return jsonString;
		}
		HttpGet getRequest = new HttpGet(url + "?access_token=" + accessToken
				+ "&category=" + category);

		try {
			HttpResponse response = httpClient.execute(getRequest);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						jsonString = EntityUtils.toString(entity);
						Log.d("WeiboService------------jsonString: "
								+ jsonString);
					}
				} else if (response.getEntity() != null) {
					// The unread answer is released, so the client's one connection can serve
					// the next request.
					response.getEntity().consumeContent();
				}
			}
		} catch (Exception e) {
			Log.e("WeiboService------------" + e.getMessage());

		}
		return jsonString;
	}

	/**
	 * Writes one idstr TAB screen_name line per user and returns next_cursor, which optInt reads
	 * as 0 when absent. Empty input returns -1; a JSON error returns whatever cursor was read
	 * before the error, -1 if the text did not parse at all.
	 */
	private Integer parseJsonData(String jsonString, PrintWriter pw) {
		Integer nextCursor = -1;
		if (TextUtils.isEmpty(jsonString) || pw == null) {
			return nextCursor;
		}

		try {
			JSONObject mainObject = new JSONObject(jsonString);
			nextCursor = mainObject.optInt(KEY_NEXT_CURSOR);
			Log.d("WeiboService------------nextCursor: " + nextCursor);
			// getJSONArray throws when users is missing, so that page writes nothing but keeps the
			// cursor already read.
			JSONArray jsonArray = mainObject.getJSONArray(KEY_USERS);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject subObject = jsonArray.getJSONObject(i);
					if (subObject != null) {
						String id = subObject.optString(KEY_IDSTR);
						String screenName = subObject.optString(KEY_SCREEN_NAME);
						pw.println(id + STRING_SPLIT + screenName);
					}
				}
				pw.flush();
			}
		} catch (JSONException e) {
			Log.e("WeiboService------------" + e.getMessage());
		}
		return nextCursor;
	}

	private void parseJsonDataHotUsers(String jsonString, PrintWriter pw) {
		if (TextUtils.isEmpty(jsonString) || pw == null) {
			return;
		}

		try {
			// The hot-user response is parsed as a top-level JSON array, not as an object holding
			// users.
			JSONArray jsonArray = new JSONArray(jsonString);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject subObject = jsonArray.getJSONObject(i);
					if (subObject != null) {
						String id = subObject.optString(KEY_IDSTR);
						String screenName = subObject.optString(KEY_SCREEN_NAME);
						pw.println(id + STRING_SPLIT + screenName);
					}
				}
				pw.flush();
			}
		} catch (JSONException e) {
			Log.e("WeiboService------------" + e.getMessage());
		}
	}

	/**
	 * Both replacements let a label with odd spacing still match the resource string in
	 * isInstallWeibo.
	 */
	private String formatAppName(String name) {
		// 将不间断空格(160)替换为普通空格(0x20)
		name = name.replace((char) 160, (char) 32);
		// 去除所有空格
		name = name.replaceAll(" ", "");
		return name;
	}

	private boolean isNetworkAvailable() {
		boolean isAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			// True when the active network reports itself available; no active network gives
			// false.
			if (networkinfo != null && networkinfo.isAvailable()) {
				isAvailable = true;
			}
		}
		return isAvailable;
	}

	private boolean isWiFiActive() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Reports whether the active network, the one traffic goes over, is Wi-Fi; callers use
			// this to skip notices and to force a sync.
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			return networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}

	public BufferedReader getBufferedReader(String fileName) {
		BufferedReader reader = null;
		if (TextUtils.isEmpty(fileName)) {
			Log.e("WeiboService------------the file is: " + fileName
					+ ", when get BufferedReader!");
			return reader;
		}
		try {
			// openFileInput reads from the app's private files directory and throws when the file
			// does not exist, so a missing file gives null.
			reader = new BufferedReader(new InputStreamReader(
					mContext.openFileInput(fileName)));
		} catch (Exception e) {
			Log.e("WeiboService------------get BufferedReader error");
		}
		return reader;
	}

	public PrintWriter getPrintWriter(String fileName, int mode) {
		PrintWriter pw = null;
		if (TextUtils.isEmpty(fileName)) {
			Log.e("WeiboService------------the file is: " + fileName
					+ ", when get PrintWriter!");
			return pw;
		}
		try {
			// MODE_APPEND adds to an existing file and MODE_PRIVATE replaces it; any open failure
			// gives null, and callers check for null before writing.
			pw = new PrintWriter(mContext.openFileOutput(fileName, mode));
		} catch (Exception e) {
			Log.e("WeiboService------------get PrintWriter error");
		}
		return pw;
	}
}
