/*
 * Counts how often each voice feature is opened and, if the user has allowed it, sends the totals
 * to a statistics service. KEYMAP turns event names into two-letter codes, and COUNTRESULT keeps a
 * running count for each code. setCount() adds one to a code, and sendCount() packs the non-zero
 * counts into a message and starts the service with it. checkStatistics() must have finished its
 * asynchronous service query and set isOpenCount before sendCount() will send anything.
 */
package gn.voice.pub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import gn.com.android.statistics.aidl.IStatisticsInterface;

import java.util.HashMap;
import java.util.Map;

public class StatComponent {
	public static final Map<String, String> KEYMAP = new HashMap<String, String>();
	private static final Map<String, Integer> COUNTRESULT = new HashMap<String, Integer>();
	/**
	 * Only ever set to true, by the service callback in checkStatistics(); while it is false,
	 * sendCount() sends nothing and the counts keep growing.
	 */
	public static boolean isOpenCount = false;

	static {
		KEYMAP.put("open_application", "AA");
		KEYMAP.put("open_helpitem", "AB");
		KEYMAP.put("open_telephone_focus", "BA");
		KEYMAP.put("open_message_focus", "BB");
		KEYMAP.put("open_contacts_focus", "BC");
		KEYMAP.put("open_app_focus", "BD");
		KEYMAP.put("open_schedule_focus", "BE");
		KEYMAP.put("open_website_focus", "BF");
		KEYMAP.put("open_map_focus", "BG");
		KEYMAP.put("open_stock_focus", "BH");
		KEYMAP.put("open_weather_focus", "BI");
		KEYMAP.put("open_dialog_focus", "BJ");
		KEYMAP.put("open_other_focus", "BK");
		KEYMAP.put("open_restaurant_focus", "BL");
		KEYMAP.put("open_translation_focus", "BM");
		KEYMAP.put("open_music_focus", "BN");
		KEYMAP.put("open_flight_focus", "BO");
		KEYMAP.put("open_train_focus", "BP");
		KEYMAP.put("open_sms_focus", "BQ");
		KEYMAP.put("open_exception_focus", "BR");
		KEYMAP.put("open_select_focus", "BS");
		KEYMAP.put("open_weibo_focus", "BT");
		// COUNTRESULT is keyed by the codes, not the names, and every code starts at zero.
		for (String key : KEYMAP.keySet()) {
			COUNTRESULT.put(KEYMAP.get(key), 0);
		}
	}

	public static void checkStatistics(Context context) {
		final Context con = context;
		// Binding starts on a new thread and the answer arrives later in onServiceConnected, so
		// isOpenCount is not yet known when this method returns.
		new Thread(new Runnable() {
			IStatisticsInterface statics;
			final ServiceConnection conn = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName componentName,
						IBinder service) {
					Log.i("StatComponent-----onServiceConnected");
					statics = IStatisticsInterface.Stub.asInterface(service);
					try {
						if (statics == null) {
							Log.i("StatComponent-----statics is null");
							return;
						}
						if (statics.getUserImprovementState()) {
							isOpenCount = true;
						}
						Log.i("StatComponent-----isOpenCount " + isOpenCount);
						// Unbinds once the flag has been read, because the connection serves only
						// this one query.
						con.unbindService(conn);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName componentName) {
					Log.i("StatComponent-----onServiceDisconnected");
					statics = null;
				}

			};

			@Override
			public void run() {
				Intent intent = new Intent(
						IStatisticsInterface.class.getName());
				intent.setPackage("gn.com.android.statistics");
				boolean isBind = con.bindService(intent, conn,
						Context.BIND_AUTO_CREATE);
				Log.i("StatComponent-----bindService-isBind" + isBind);
			}
		}).start();
	}

	/**
	 * request must be a two-letter code from KEYMAP's values, such as "BA", because COUNTRESULT is
	 * keyed by code; null or empty input is logged and ignored.
	 */
	public static void setCount(String request) {
		if (request == null || "".equals(request)) {
			Log.i("StatComponent------setCount>requestnull");
			return;
		}
		COUNTRESULT.put(request, COUNTRESULT.get(request) + 1);
		Log.i("StatComponent------setCount>>" + request + ":"
				+ COUNTRESULT.get(request));
	}

	public static void sendCount(Context context) {
		if (!isOpenCount) {
			Log.i("StatComponent------sendCount isOpenCount false");
			return;
		}

		PackageInfo packInfo = null;
		String version = null;
		String packageName = null;
		// String concatenation gives "AA1", so every message opens with one application-open
		// entry. Each non-zero code is then appended with its count and reset to 0; for example,
		// BA at 2 and BQ at 1 give "AA1BA2BQ1", in HashMap iteration order.
		StringBuffer sbuffer = new StringBuffer(StatComponent.KEYMAP.get("open_application") + 1);
		for (String key : COUNTRESULT.keySet()) {
			if (COUNTRESULT.get(key) != 0) {
				sbuffer.append(key + COUNTRESULT.get(key));
				COUNTRESULT.put(key, 0);
			}
		}
		try {
			PackageManager man = context.getPackageManager();
			packInfo = man.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
			packageName = packInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packInfo == null || version == null || packageName == null || "".equals(sbuffer.toString())) {
			Log.i("StatComponent------get packInfo fail");
			return;
		}
		// The package name, version name and packed message go as extras to the service started
		// for this action.
		Intent intent = new Intent("gn.com.android.statistics.WRITE_STATISTICS_INFO");
		intent.setPackage("gn.com.android.statistics");
		intent.putExtra("packagename", packageName);
		intent.putExtra("versionName", version);
		intent.putExtra("message", sbuffer.toString());
		Log.i("StatComponent------info>>" + packageName + "/" + version);
		try {
			context.startService(intent);
			Log.i("StatComponent------send count"+sbuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
