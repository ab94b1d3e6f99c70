/*
 * Handles the account bind broadcast. Its string extra carries JSON whose "business" field is
 * "bind" or "unBind", and the receiver tells WeiboService either to load friends or to disable
 * them. Empty extras, other values and unparsable JSON are logged and otherwise ignored.
 */
package gn.voice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import gn.voice.pub.Log;

import org.json.JSONObject;

public class WeiboReceiver extends BroadcastReceiver {

    private static final String BIND_ACTION = "com.gionee.account.broadcast.weibobind";
    private static final String KEY_WEIBO_BIND_RESULT = "weibo_bind_result";
    private static final String KEY_BUSINESS = "business";
    private static final String STRING_BIND = "bind";
    private static final String STRING_UNBIND = "unBind";
    /**
     * Internal codes returned by isBind; ERROR covers both unknown states and parse failures.
     */
    private static final int BIND = 0;
    private static final int UNBIND = 1;
    private static final int ERROR = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BIND_ACTION.equals(action)) {
            String result = intent.getStringExtra(KEY_WEIBO_BIND_RESULT);
            Log.d("WeiboReceiver------------json string from account is: " + result);
            
            if(TextUtils.isEmpty(result)) {
                Log.e("WeiboReceiver------------json string from account is: " + result);
                return;
            }
            int bindState = isBind(result);
            switch (bindState) {
            case BIND:
                // Passes the application context, which outlives this onReceive call, to the
                // service singleton.
                WeiboService.getInstance(context.getApplicationContext()).initFriends();
                break;
            case UNBIND:
                WeiboService.getInstance(context.getApplicationContext()).disabledFriends();
                break;
            default:
                Log.e("WeiboReceiver------------error state!");
                break;
            }
        }
    }

    /**
     * optString turns a missing "business" field into an empty string, which maps to ERROR just
     * like unparsable text; {"business":"unBind"} yields UNBIND.
     */
    private int isBind(String content) {
        int isBind = ERROR;
        try {
            JSONObject object = new JSONObject(content);
            String state = object.optString(KEY_BUSINESS);
            if (STRING_BIND.equals(state)) {
                isBind = BIND;
            } else if (STRING_UNBIND.equals(state)) {
                isBind = UNBIND;
            }
        } catch (Exception e) {
            Log.e("WeiboReceiver------------error in parse json string: " + content);
        }
        return isBind;
    }


}
