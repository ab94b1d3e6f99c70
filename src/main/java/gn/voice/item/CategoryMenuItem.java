/*
 * Shows one category row with a title and icon, and toggles a panel of sub-item titles below it
 * when tapped. getView inflates the row once and caches it, and onClick works on that cached view,
 * so getView must run before onClick.
 */
package gn.voice.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.com.voice.R;

public class CategoryMenuItem extends BaseItem  {

	private Context mContext;
	private View mCachedView = null;
	private String mTitle;
	private int mIconResId;
	private String[] mSubItemTitle;
	
	public CategoryMenuItem(Context context, String title, int iconResId,
			String[] subItemTitle) {
		mContext = context;
		mTitle = title;
		mIconResId = iconResId;
		mSubItemTitle = subItemTitle;
	}
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		// The row is inflated and bound only on the first call; later calls return the same view,
		// so the title and icon given at construction never change.
		if (mCachedView == null) {
			mCachedView = inflater.inflate(R.layout.category_menu_item_parent_lyt, parent, false);
			bindView();
		}
		return mCachedView;
	}

	@Override
	public void bindView() {
		TextView titleName = (TextView) mCachedView.findViewById(R.id.category_title);
		titleName.setText(mTitle);
	    LinearLayout customPanel = (LinearLayout) mCachedView.findViewById(R.id.custom_panel);
		ImageView headIcon = (ImageView) mCachedView.findViewById(R.id.category_icon);
		headIcon.setImageResource(mIconResId);
	}

	@Override
	public void onClick() {
		LinearLayout customPanel = (LinearLayout) mCachedView.findViewById(R.id.custom_panel);
		if (customPanel.getVisibility() == View.GONE) {
			// Children are built only on the first expand; later taps just show or hide the same
			// panel, so titles are never added twice. An empty title array leaves the panel empty
			// but still makes it visible.
			if (customPanel.getChildCount() == 0) {
				int size = mSubItemTitle.length;
				for (int i = 0; i < size; i++) {
					View convertView = View.inflate(mContext, R.layout.category_menu_item_child_lyt, null);
					TextView tv = (TextView) convertView.findViewById(R.id.name);
					tv.setText(mSubItemTitle[i]);
					customPanel.addView(tv);
				}
			}
			customPanel.setVisibility(View.VISIBLE);
			int[] group_expanded_state = new int[] { android.R.attr.state_expanded };
		} else {
			customPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void setItemBgType(int bgtype) {	
	}

}
