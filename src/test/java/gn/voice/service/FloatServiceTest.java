/*
 * Checks the floating button service: it is exported, adds exactly one view to the window manager,
 * opens the main screen on a tap and moves its window when dragged. touch() sends events with a
 * given raw position and a fixed point inside the view. The main looper is idled after each
 * gesture so that posted work has run before the test checks the result.
 */
package gn.voice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating launcher button: shown over other apps, opens the main screen on a tap, follows a drag. */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A touch at raw (rawX, rawY), grabbed at (10, 20) inside the view. */
    private static void touch(View v, int action, float rawX, float rawY) {
        // Raw coordinates are set at creation; the offset then brings the view-local point to (10,
        // 20). For raw (100, 200) the offset is (-90, -180).
        MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        e.offsetLocation(10 - rawX, 20 - rawY);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void showsTheButtonThatOpensTheMainScreenAndFollowsADrag() throws Exception {
        // other apps may start it
        assertTrue(app.getPackageManager().getServiceInfo(new ComponentName(app, FloatService.class), 0).exported);
        // Flags 0 and start id 1.
        Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        assertEquals(1, views.size());
        View button = views.get(0);

        touch(button, MotionEvent.ACTION_DOWN, 100, 200);
        touch(button, MotionEvent.ACTION_UP, 100, 200);
        // Runs any work the tap posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("gn.com.voice.RecoMainActivity", open.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY,
                open.getFlags());

        touch(button, MotionEvent.ACTION_DOWN, 100, 200);
        // Moves the touch by (50, 100), from raw (100, 200) to (150, 300).
        touch(button, MotionEvent.ACTION_MOVE, 150, 300);
        touch(button, MotionEvent.ACTION_UP, 150, 300);
        shadowOf(Looper.getMainLooper()).idle();
        // For x, 150 less the 10-pixel grab gives 140; for y, 300 - 25 - 20 gives 255.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        // the raw y less the 25-pixel status bar, less the grab point
        assertEquals(140, at.x);
        assertEquals(255, at.y);
        // A drag must not count as a tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
