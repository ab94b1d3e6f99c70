/*
 * Shows a view in an overlay window above other apps, lets the user drag it, and opens the voice
 * main activity when it is tapped. The touch listener moves the window and consumes drag gestures
 * so they do not also count as taps. A handler task reapplies the layout every second until
 * onDestroy() stops it and removes the view.
 */
package gn.voice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import gn.com.voice.R;
import gn.voice.pub.Log;

public class FloatService extends Service {

	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	View view;

	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private float StartX;
	private float StartY;

	int state;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	int delaytime = 1000;
	private Handler handler = new Handler();
	/**
	 * Re-posts itself before updating, so it repeats every delaytime ms (1000) until onDestroy()
	 * removes it; it relies on wm and view being set in onCreate().
	 */
	private Runnable task = new Runnable() {
		public void run() {
			handler.postDelayed(this, delaytime);
			wm.updateViewLayout(view, wmParams);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("FloatService------------onCreate");
		view = LayoutInflater.from(this).inflate(R.layout.float_view, null);
		createView();
		// Posted only after createView(), so wm is set before the first run.
		handler.postDelayed(task, delaytime);
	}

	private void createView() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With top-left gravity, x and y are offsets from the top-left corner of the screen;
		// updateViewPosition() rewrites them on every move.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;

		wm.addView(view, wmParams);
		view.setOnTouchListener(new View.OnTouchListener() {
			boolean used = false;
			int moveCount = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				y = event.getRawY() - 25;

				Log.i("FloatService------------currP, currX" + x + "====currY"
						+ y);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					state = MotionEvent.ACTION_DOWN;
					StartX = x;
					StartY = y;
					// The touch's offset inside the view; subtracting it when positioning keeps
					// the grabbed point under the finger.
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					used = false;
					moveCount = 0;
					Log.i("FloatService------------startP, startX"
							+ mTouchStartX + "====startY" + mTouchStartY);
					break;
				case MotionEvent.ACTION_MOVE:
					state = MotionEvent.ACTION_MOVE;
					updateViewPosition();
					moveCount++;
					break;
				case MotionEvent.ACTION_UP:
					state = MotionEvent.ACTION_UP;
					updateViewPosition();
					// treat as a drag (not a click) if moved far enough or held for many move events
					used = (Math.pow((x - StartX), 2) + Math.pow((y - StartY), 2)) > 10;
					// For example, a 3 by 2 pixel move gives 9 + 4 = 13 > 10, which is a drag; a
					// finger that stays still needs more than 10 move events.
					used = used || moveCount > 10;
					mTouchStartX = mTouchStartY = 0;
					break;

				default:
					break;
				}
				// Returning true consumes the event so the click listener does not fire;
				// ACTION_DOWN and ACTION_MOVE return false, so a tap can still become a click.
				return used;
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("FloatService------------onClick");
				Intent intent = new Intent();
				intent.setClassName("gn.com.voice", "gn.com.voice.RecoMainActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	private void updateViewPosition() {
		// For example, a grab at (10, 20) inside the view with the adjusted finger at (150, 300)
		// places the window at (140, 280).
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(view, wmParams);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("FloatService------------onStart");
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(task);
		Log.d("FloatService------------onDestroy");
		wm.removeView(view);
	}
}
