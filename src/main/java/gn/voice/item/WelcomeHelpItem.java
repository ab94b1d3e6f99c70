/*
 * Shows a welcome text plus a help tip, and toggles a category panel when the help view is
 * clicked. getView inflates the host layout once, overrides only its top margin from a dimension
 * resource, and binds the texts. onClick(View) shows or hides the panel and builds its rows
 * lazily.
 */
package gn.voice.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.com.voice.R;
import gn.voice.pub.DataKit;
import gn.voice.widget.CategoryItemView;

public class WelcomeHelpItem extends BaseItem implements View.OnClickListener {

	private View mCachedView = null;
	private String mInfo;
	private Context mContext;

	private int mLayoutResId;
	private int mType;

	public WelcomeHelpItem(Context ctx, String welcome) {
		mContext = ctx;
		mInfo = welcome;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		if (mCachedView == null) {
			mCachedView = inflater.inflate(R.layout.simple_host_info, parent, false);
			// Keeps the other margins from the inflated parameters; the cast requires them to be
			// LinearLayout params.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCachedView.getLayoutParams();
			int topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.welcome_item_top_margin);
			lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
			mCachedView.setLayoutParams(lp);
			bindView();
		}
		return mCachedView;
	}

	@Override
	public void bindView() {
	    TextView tv = (TextView) mCachedView.findViewById(R.id.info);
        tv.setText(mInfo);
        TextView helpTip = (TextView)mCachedView.findViewById(R.id.help_list_info);
        helpTip.setText(R.string.help_list_tip);
        helpTip.setVisibility(View.VISIBLE);
        mCachedView.findViewById(R.id.help).setOnClickListener(this);
	}

	@Override
	public void onClick() {
	}

	@Override
	public void setItemBgType(int type) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.help:
		    LinearLayout panel = (LinearLayout) mCachedView.findViewById(R.id.custom_panel);
		    if (panel.getVisibility() == View.VISIBLE) {
		        panel.setVisibility(View.GONE);
		    } else {
    		    // fill the category list only on first expansion
    		    if (panel.getChildCount() == 1) {
    		        // Reached only while the panel holds a single child, the layout's own content;
    		        // after the first fill the count is higher, so rows are added just once.
    		        int N = DataKit.CATEGORY_MAIN_ITEM_NAME_IDS.length;
    		        for (int i = 0; i < N; i++) {
    		            CategoryItemView civ = (CategoryItemView) View.inflate(mContext,R.layout.category_item_view, null);
    		            // The icon, name and sub-choice arrays are read in parallel by i, so each
    		            // must be at least as long as the name array.
    		            civ.setData(DataKit.CATEGORY_MAIN_ITEM_ICON_IDS[i], DataKit.CATEGORY_MAIN_ITEM_NAME_IDS[i], DataKit.CATEGORY_SUB_CHOICE_IDS[i]);
    		            panel.addView(civ);
    		        }
    		    }
    		    panel.setVisibility(View.VISIBLE);
		    }
		    break;
		default:
			break;
		}
	}

}
