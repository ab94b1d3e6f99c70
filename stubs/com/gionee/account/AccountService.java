/*
 * Stand-in for the account app's bound service (com.gionee.account), a sign-in service that is not
 * rebuilt here. It answers GNAccountInterface from the account app's own state, its preferences
 * file gn_account: no "user" means nobody is signed in ({"status":"unlogin"}); a user with no
 * "weibo_token" has no Weibo bound ({"status":"unBind"}); otherwise the bound token and uid.
 * Whatever plays the host writes those preferences as a user signing in and binding would.
 */
package com.gionee.account;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.gionee.account.aidl.GNAccountInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountService extends Service {

	public static final String PREFS = "gn_account";
	public static final String KEY_USER = "user";
	public static final String KEY_WEIBO_TOKEN = "weibo_token";
	public static final String KEY_WEIBO_UID = "weibo_uid";

	private final GNAccountInterface.Stub mBinder = new GNAccountInterface.Stub() {
		@Override
		public String getWeiboAccessToken(String invalidToken) {
			SharedPreferences state = getSharedPreferences(PREFS, MODE_PRIVATE);
			try {
				if (TextUtils.isEmpty(state.getString(KEY_USER, null))) {
					return new JSONObject().put("status", "unlogin").toString();
				}
				String token = state.getString(KEY_WEIBO_TOKEN, null);
				if (TextUtils.isEmpty(token)) {
					return new JSONObject().put("status", "unBind").toString();
				}
				return new JSONObject().put("access_token", token)
						.put("uid", state.getString(KEY_WEIBO_UID, "")).toString();
			} catch (JSONException e) {
				return null;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
