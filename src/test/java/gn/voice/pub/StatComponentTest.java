package gn.voice.pub;

import static gn.voice.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.LinearLayout;

import gn.com.android.statistics.StatisticsService;
import gn.com.voice.R;
import gn.com.voice.RecoMainActivity;
import gn.voice.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Usage counts go to the statistics app when the main screen is left, only if the user allowed it there. */
@RunWith(RobolectricTestRunner.class)
public class StatComponentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the main screen with the user's answer in the statistics app, has one dialog turn, presses back. */
    private Intent leaveAfterATurn(boolean allowed) throws Exception {
        TestHost.setUp();
        // Resetting the static flag keeps the first call's answer from leaking into the second
        // call in the same test.
        StatComponent.isOpenCount = false;
        app.getSharedPreferences(StatisticsService.PREFS, 0).edit()
                .putBoolean(StatisticsService.KEY_USER_IMPROVEMENT, allowed).commit();
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        TestHost.bindStandIns();
        // Baseline taken before the activity starts, so the wait below sees only a new unbind.
        final int unbound = shadowOf(app).getUnboundServiceConnections().size();
        ActivityController<RecoMainActivity> main = Robolectric.buildActivity(RecoMainActivity.class).setup();
        // the consent answer has been read once the statistics app is unbound again
        waitFor(() -> shadowOf(app).getUnboundServiceConnections().size() > unbound);
        assertEquals(allowed, StatComponent.isOpenCount);

        TestHost.say("<biz_result><rawtext>你好</rawtext><result><focus>dialog</focus>"
                + "<object><answer>你好呀</answer></object></result></biz_result>");
        final LinearLayout box = main.get().findViewById(R.id.childBox);
        final int before = box.getChildCount();
        main.get().findViewById(R.id.startBtn).performClick();
        // Waits until the turn has added at least two views to the box.
        waitFor(() -> box.getChildCount() >= before + 2);
        // Without this, services started while the screen opened would be returned instead of the
        // one started by leaving it.
        shadowOf(app).clearStartedServices();
        main.get().onBackPressed();
        // Null when leaving started no service.
        Intent sent = shadowOf(app).getNextStartedService();
        // The screen is fully torn down so the second call opens a new one.
        main.pause().stop().destroy();
        return sent;
    }

    @Test
    public void countsReachTheStatisticsAppOnlyWithConsent() throws Exception {
        Intent sent = leaveAfterATurn(true);
        assertEquals("gn.com.android.statistics.WRITE_STATISTICS_INFO", sent.getAction());
        assertEquals("gn.com.android.statistics", sent.getPackage());
        assertEquals("gn.com.voice", sent.getStringExtra("packagename"));
        assertEquals("1.0", sent.getStringExtra("versionName"));
        assertEquals("AA1BJ1", sent.getStringExtra("message"));

        // With consent refused, leaving starts no service at all.
        assertNull(leaveAfterATurn(false));
    }
}
