/*
 * Shows a web page inside a list item. getView inflates the layout once, takes its WebView,
 * enables JavaScript and attaches the current client; bindView then loads mUrl through
 * LoadRunnable, posted to the WebView's UI thread. The item-level onClick instead opens mUrl in one
 * browser package as a new task, or in any browser when that package is absent. The client must
 * be set before the first getView, since it is only applied there. The fields from INVALID_POINTER
 * down track touch pointers and velocity.
 */
package gn.voice.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import gn.com.voice.R;
import gn.voice.pub.Log;

public class WebItem extends BaseItem implements View.OnClickListener {

	private View mCachedView = null;
	/**
	 * Default client with an empty onPageFinished; it is replaced by the constructor argument or
	 * by setWebViewClient.
	 */
	private WebViewClient mWebClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
		}
	};

	private WebView mWeb;
	private Context mContext;
	private String mUrl;
	private LoadRunnable mLoadRunner;

	public WebItem(Context ctx) {
		mContext = ctx;
		// This WebView is replaced by the layout's own WebView once getView runs.
		mWeb = new WebView(ctx);
	}

	public WebItem(Context ctx, WebViewClient wvc, String url) {
		mContext = ctx;
		mWebClient = wvc;
		mUrl = url;
	}

	public void setWebViewClient(WebViewClient wvc) {
		mWebClient = wvc;
	}

	private void startLoading(String url) {
		mLoadRunner = new LoadRunnable();
		mLoadRunner.setUrl(url);
		mWeb.post(mLoadRunner);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		if (mCachedView == null) {
			mCachedView = inflater.inflate(R.layout.search_info_lyt, parent,
					false);
			mWeb = (WebView) mCachedView.findViewById(R.id.web);
			mWeb.getSettings().setJavaScriptEnabled(true);
			mWeb.setWebViewClient(mWebClient);
			bindView();
		}
		return mCachedView;
	}

	@Override
	public void bindView() {
		mLoadRunner = new LoadRunnable();
		mLoadRunner.setUrl(mUrl);
		mWeb.post(mLoadRunner);
	}

	@Override
	public void onClick() {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mUrl));
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Restricted to one browser package while it is installed; otherwise any browser opens it.
		intent.setPackage("com.android.browser");
		if (intent.resolveActivity(mContext.getPackageManager()) == null) {
			intent.setPackage(null);
		}
		mContext.startActivity(intent);
	}

	@Override
	public void setItemBgType(int type) {
	}

	@Override
	public void onClick(View v) {
		Log.v("WebItem------------web view got clicked");
	}

	private static final int INVALID_POINTER = -1;
	private VelocityTracker mVelocityTracker;
	private int mActivePointerId = INVALID_POINTER;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mClicked;
	private final int MAX_DELTA = 50;

	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * When the lifted pointer was the active one, tracking moves to the other of the first two
	 * pointers: lifting index 0 makes index 1 active, and lifting index 1 makes index 0 active.
	 * The last position and velocity samples restart from that pointer, so movement does not jump.
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		// Extracts the index of the pointer that went up from the packed action value.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == mActivePointerId) {

			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			mLastMotionX = ev.getX(newPointerIndex);
			mLastMotionY = ev.getY(newPointerIndex);
			mActivePointerId = ev.getPointerId(newPointerIndex);
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}
		}
	}

	final class LoadRunnable implements Runnable {

		String mUrl;

		public void setUrl(String url) {
			mUrl = url;
		}

		@Override
		public void run() {
			Log.v("WebItem------------start load mUrl: " + mUrl);
			mWeb.loadUrl(mUrl);
			Log.v("WebItem------------loading done");
		}

	}

	public void requestLayout() {
		if (mWeb != null) {
			Log.v("WebItem------------update web item layout");
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mWeb
					.getLayoutParams();
			// Resets the height to WRAP_CONTENT so the WebView is measured again around its
			// content; the cast requires the params to be FrameLayout params.
			fl.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			mWeb.setLayoutParams(fl);
		}
	}

}
