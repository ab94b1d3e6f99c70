/*
 * A collapsible category row: it inflates a parent layout with an icon, a title and a clickable
 * head, and clicking the head shows or hides a child panel. The panel's sub-item rows are built
 * from a string array resource the first time the panel is opened, and are kept when it is closed.
 * setData must run before the first click, because it attaches the click listener and stores the
 * array id that onClick reads.
 */
package gn.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.com.voice.R;

public class CategoryItemView extends LinearLayout implements View.OnClickListener{
    private int mIconResId;
    private String mTitle;
    private String[] mSubItemTitle;
    private View mCachedView = null;
    private Context mContext;
    private int mSubNameResId;

    public CategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.category_menu_item_parent_lyt, this, true);
    }

    /**
     * Binds the icon and title by resource id, makes the head the only click target, and stores
     * the string array id used to fill the panel later.
     */
    public void setData(int iconResId, int titleId, int subNameResId) {
        ImageView imageView = (ImageView) this.findViewById(R.id.category_icon);
        imageView.setImageResource(iconResId);
        TextView textView = (TextView)this.findViewById(R.id.category_title);
        textView.setText(titleId);
        this.findViewById(R.id.head).setOnClickListener(this);
        mSubNameResId = subNameResId;
    }

    @Override
    public void onClick(View v) {
        LinearLayout customPanel = (LinearLayout) this.findViewById(R.id.custom_panel);
        if(customPanel.getVisibility() == View.GONE) {
            // Populate the sub items lazily on first expansion
            if(customPanel.getChildCount() == 0) {
                // mSubNameResId is still 0 if setData was never called, and looking up an array
                // for an id that does not exist makes Resources throw.
                String[] subNames  = getContext().getResources().getStringArray(mSubNameResId);
                final int N = subNames.length;
                for(int i = 0; i < N; i++) {
                    View view = View.inflate(mContext, R.layout.category_menu_item_child_lyt, null);
                    TextView textView = (TextView)view.findViewById(R.id.name);
                    textView.setText(subNames[i]);
                    customPanel.addView(view);
                }
                // An empty array adds one image-only child instead. The child count is then 1, so
                // later expansions never rebuild the panel.
                if(N == 0) {
                    View view = View.inflate(mContext, R.layout.category_menu_item_child_image_lyt, null);
                    customPanel.addView(view);
                }
            }
            customPanel.setVisibility(View.VISIBLE);
            final int[] ATTRS = new int[] { android.R.attr.state_expanded};
        }else {
            // Collapsing only hides the panel, so its children are reused the next time it opens.
            customPanel.setVisibility(View.GONE);
        }
    }

}
