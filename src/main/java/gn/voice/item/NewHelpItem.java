/*
 * Scrollable help page that lists every main category as a CategoryItemView and, inside a
 * ViewFlipper, turns a rightward swipe into a step back to the previous page. The constructor
 * builds the category panel, onFinishInflate moves it into the scroll view's first child and
 * creates the gesture detector, and dispatchTouchEvent feeds each touch to that detector. Swipes
 * do nothing until setViewFlipper is called.
 */
package gn.voice.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import gn.com.voice.R;
import gn.voice.pub.DataKit;
import gn.voice.widget.CategoryItemView;

public class NewHelpItem extends ScrollView implements GestureDetector.OnGestureListener, View.OnClickListener {

    private Context mContext;
    private View mCachedView;
    private LinearLayout mBox;
    private GestureDetector detector;
    private ViewFlipper viewFlipper;

    public NewHelpItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCachedView = inflater.inflate(R.layout.help_item_lyt, null);
        LinearLayout panel = (LinearLayout)mCachedView.findViewById(R.id.help_list_panel);
        // Each category gets the icon, name and sub-choice array found at the same index of the
        // DataKit arrays.
        int size = DataKit.CATEGORY_MAIN_ITEM_NAME_IDS.length;
        for (int i = 0; i < size; i++) {
            CategoryItemView cv = (CategoryItemView) View.inflate(context, R.layout.category_item_view, null);
            cv.setData(DataKit.CATEGORY_MAIN_ITEM_ICON_IDS[i], DataKit.CATEGORY_MAIN_ITEM_NAME_IDS[i], DataKit.CATEGORY_SUB_CHOICE_IDS[i]);
            panel.addView(cv);
        }
    }

    public void setViewFlipper(ViewFlipper viewFlipper) {
        this.viewFlipper = viewFlipper;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must give this scroll view a LinearLayout as its first child, which receives
        // the prebuilt panel.
        mBox = (LinearLayout) getChildAt(0);
        mBox.addView(mCachedView);
        detector = new GestureDetector(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes; the event still reaches the scroll view, so vertical
        // scrolling keeps working alongside swipe detection.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (viewFlipper != null && viewFlipper.getCurrentView() != viewFlipper.getChildAt(0)) {// 只拦截非第一个view
            float XFrom = e1.getX();
            float XTo = e2.getX();
            float YFrom = e1.getY();
            float YTo = e2.getY();
            // A swipe counts when it moves right by more than 100 px, faster than 100 px/s across,
            // and at least twice as far across as down; from x 50 to 300 with y 100 to 180 gives
            // 250 > 100 and 250 >= 160, so the previous page is shown.
            if (Math.abs(XFrom - XTo) > 100 && Math.abs(velocityX) > 100
                    && (Math.abs(XFrom - XTo) >= (Math.abs(YFrom - YTo) * 2))
                    && (XFrom < XTo)) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.content_slide_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.help_slide_out));
                viewFlipper.showPrevious();
            }
            // Any fling here is reported as consumed, even one too short or leftward to change
            // page.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onClick(View view) {
    }
    
}
