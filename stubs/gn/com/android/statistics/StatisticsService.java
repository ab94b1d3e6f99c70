/*
 * Stand-in for the statistics app's bound service (gn.com.android.statistics), another app that is
 * not rebuilt here. It answers IStatisticsInterface from the consent the user gave in that app, kept
 * in its preferences file gn_statistics under user_improvement; nobody asked means no consent.
 * Whatever plays the host writes that preference as a user answering the consent question would.
 */
package gn.com.android.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import gn.com.android.statistics.aidl.IStatisticsInterface;

public class StatisticsService extends Service {

	public static final String PREFS = "gn_statistics";
	public static final String KEY_USER_IMPROVEMENT = "user_improvement";

	private final IStatisticsInterface.Stub mBinder = new IStatisticsInterface.Stub() {
		@Override
		public boolean getUserImprovementState() {
			return getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_USER_IMPROVEMENT, false);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
