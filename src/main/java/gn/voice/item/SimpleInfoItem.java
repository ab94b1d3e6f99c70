/*
 * One conversation bubble: the user's words (type DataKit.ITEM_TYPE_USER_INFO) or the assistant's
 * reply (DataKit.ITEM_TYPE_HOST_INFO), each in its own layout with the text in R.id.info. A null
 * text shows an empty bubble. The url variant shows its text the same way and opens the url when
 * the item is tapped.
 */
package gn.voice.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gn.com.voice.R;
import gn.voice.pub.DataKit;

public class SimpleInfoItem extends BaseItem {

	private Context mContext;
	private String mInfo;
	private String mUrl;
	private int mType;
	private int mBgType;
	private View mCachedView = null;

	public SimpleInfoItem(Context ctx, String info, int type) {
		this(ctx, info, null, type);
	}

	public SimpleInfoItem(Context ctx, String info, String url, int type) {
		mContext = ctx;
		mInfo = info;
		mUrl = url;
		mType = type;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		if (mCachedView == null) {
			mCachedView = inflater.inflate(mType == DataKit.ITEM_TYPE_USER_INFO ? R.layout.simple_user_info
					: R.layout.simple_host_info, parent, false);
			Drawable bg = mCachedView.getBackground();
			if (bg != null) {
				bg.setLevel(mBgType);
			}
			bindView();
		}
		return mCachedView;
	}

	@Override
	public void bindView() {
		TextView info = (TextView) mCachedView.findViewById(R.id.info);
		info.setText(mInfo);
	}

	/**
	 * Opens the url, if the item has one, as a new task.
	 */
	@Override
	public void onClick() {
		if (mUrl != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void setItemBgType(int type) {
		mBgType = type;
	}
}
