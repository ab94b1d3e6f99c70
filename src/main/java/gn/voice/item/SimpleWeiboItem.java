/*
 * Renders a list of user entries, each a row with a nickname label and a button that opens that
 * user's profile through a custom-scheme view intent. getView inflates the container once and
 * caches it, and bindView then fills it from mData. All button clicks come back to this object as
 * the one shared listener, which reads the uid stored on the clicked button's tag.
 */
package gn.voice.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gn.com.voice.R;

import java.util.List;
import java.util.Map;

public class SimpleWeiboItem extends BaseItem implements View.OnClickListener{

	private LinearLayout panel;
	private View mCachedView = null;
	/**
	 * Each map supplies "screen_name" and "uid"; bindView skips any entry that lacks either value.
	 */
	private List<Map<String, String>> mData;
	private Context mContext;
	LayoutInflater mInflater;
	
	public SimpleWeiboItem(Context context, List<Map<String, String>> data) {
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		if (mCachedView == null) {
			mCachedView = inflater.inflate(R.layout.simple_weibo_layout, parent, false);
			bindView();
		}
		return mCachedView;
	}
	
	@Override
	public void bindView() {
		
		// Needs mCachedView to be set, so it is only reached through getView; running it a second
		// time would append every row again.
		panel = (LinearLayout) mCachedView.findViewById(R.id.custom_panel);
		
		for (Map<String, String> map : mData) {
			String screenName = map.get("screen_name");// 昵称
			String uid = map.get("uid");
			if (TextUtils.isEmpty(screenName)
					|| TextUtils.isEmpty(uid)) {
				continue;
			}
			View child = mInflater
					.inflate(R.layout.simple_weibo_item_layout, null);
			TextView infoLabel = (TextView) child.findViewById(R.id.info);
			infoLabel.setText(mContext.getString(R.string.weibo_nick_name,
					screenName));
			ImageButton viewBtn = (ImageButton) child.findViewById(R.id.view);
			// The uid rides on the tag so the single onClick(View) can tell rows apart without a
			// listener per row.
			viewBtn.setTag(uid);
			viewBtn.setOnClickListener(this);
			panel.addView(child);
		}
	}

	@Override
	public void onClick() {
		
	}

	@Override
	public void setItemBgType(int type) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view:
			String uidToOpen = (String) v.getTag();
			try {
				Intent startWeiboIntent = new Intent();
				startWeiboIntent.setAction(Intent.ACTION_VIEW);
				startWeiboIntent.setData(Uri
						.parse("sinaweibo://userinfo?uid=" + uidToOpen));
				// NEW_TASK lets the start succeed from a non-Activity context; if no app handles
				// the URI, the thrown exception is caught below and a toast is shown instead.
				startWeiboIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(startWeiboIntent);

			} catch (Exception e) {
				Toast.makeText(mContext, R.string.weibo_version_error_message,
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
