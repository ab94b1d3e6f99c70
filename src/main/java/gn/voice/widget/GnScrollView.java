/*
 * The conversation page, root of main_layout. It shows each item of its VoiceAdapter, in order,
 * in the LinearLayout R.id.childBox, adding the views of new items whenever the adapter changes.
 * A tap on an item's view goes to the context's OnItemClickListener (the main activity) with the
 * item's position.
 */
package gn.voice.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import gn.com.voice.R;

public class GnScrollView extends ScrollView {

    private VoiceAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildBox();
        }
    };

    public GnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(VoiceAdapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        fillChildBox();
    }

    /**
     * Adds the views of the items the box does not show yet.
     */
    private void fillChildBox() {
        LinearLayout box = (LinearLayout) findViewById(R.id.childBox);
        for (int i = box.getChildCount(); i < mAdapter.getCount(); i++) {
            final int position = i;
            View child = mAdapter.getView(i, null, box);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() instanceof AdapterView.OnItemClickListener) {
                        ((AdapterView.OnItemClickListener) getContext()).onItemClick(null, v,
                                position, position);
                    }
                }
            });
            box.addView(child);
        }
    }
}
