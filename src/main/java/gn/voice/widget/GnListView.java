/*
 * A ListView that lets children tagged "scrollself" handle their own touches. When a gesture lands
 * on such a child, the list does not intercept it and remembers that child. Any touch that then
 * reaches the list's own onTouchEvent is passed to that child first. Every other touch takes the
 * normal ListView path.
 */
package gn.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class GnListView extends ListView {
    private final String TAG = "GnListView";

    /**
     * Set by onInterceptTouchEvent and read by onTouchEvent, so it always reflects the most recent
     * intercept check.
     */
    private View mViewTouched;

    public GnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        int N = getChildCount();
        // Children tagged "scrollself" keep touches that fall inside their bounds
        for(int i = 0; i < N; i++) {
            View view = getChildAt(i);
            String tag = (String) view.getTag();
            if("scrollself".equals(tag)) {
                int location[] = new int[2];
                int x = (int)ev.getRawX();
                int y = (int)ev.getRawY();
                view.getLocationOnScreen(location);
                // The test uses screen coordinates and counts the edges as inside. For example, a
                // child at (0, 200) that is 1080 by 300 px contains a touch at y = 350, but not
                // one at y = 501.
                if(x < location[0] || x > (location[0] + view.getWidth()) || y < location[1] || y > (location[1] + view.getHeight())) {

                } else {
                    mViewTouched = view;
                    // Returning false leaves the event with the child instead of letting the list
                    // start a scroll.
                    return isIntercept;
                }
            }
        }
        // Clearing the field stops a later gesture from being forwarded to a child it did not
        // start on.
        mViewTouched = null;
        isIntercept =  super.onInterceptTouchEvent(ev);
        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mViewTouched != null) {
            // The event goes to the child in its own coordinates, then back to the list's. If the
            // child does not consume it, the list's own handling runs.
            float dx = getScrollX() - mViewTouched.getLeft();
            float dy = getScrollY() - mViewTouched.getTop();
            ev.offsetLocation(dx, dy);
            boolean handled = mViewTouched.dispatchTouchEvent(ev);
            ev.offsetLocation(-dx, -dy);
            if (handled) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
