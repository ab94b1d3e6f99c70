/*
 * The main screen's network check. registerNetWorkCheck watches connectivity changes until
 * unRegisterNetWorkCheck; each change, and each call to showNetworkConnect, tells the user with a
 * toast when no network is connected.
 */
package gn.voice.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import gn.com.voice.R;

public class NetWorkUtil {

    private static BroadcastReceiver sReceiver;

    public static void registerNetWorkCheck(Context ctx) {
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast replayed at registration is left to showNetworkConnect.
                if (!isInitialStickyBroadcast()) {
                    showNetworkConnect(context);
                }
            }
        };
        ctx.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unRegisterNetWorkCheck(Context ctx) {
        if (sReceiver != null) {
            ctx.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    public static void showNetworkConnect(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(ctx, R.string.rsp_network_error_short, Toast.LENGTH_LONG).show();
        }
    }
}
