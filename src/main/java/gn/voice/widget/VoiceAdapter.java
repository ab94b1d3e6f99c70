/*
 * The conversation list behind GnScrollView: the items in the order they were appended. Each
 * item makes and keeps its own view, so getView hands back the same view for a position every
 * time.
 */
package gn.voice.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import gn.voice.item.BaseItem;

import java.util.ArrayList;

public class VoiceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<BaseItem> mItems = new ArrayList<BaseItem>();

    public VoiceAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Appends the item and tells the observers, so the scroll view shows it.
     */
    public void add(BaseItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public BaseItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position).getView(mInflater, parent);
    }

    /**
     * Lays the last item out again, for items whose content grows after they were shown.
     */
    public void requestLastItemLayout() {
        if (mItems.size() > 0) {
            // The item keeps the view it made when it was shown, so no parent is needed here.
            mItems.get(mItems.size() - 1).getView(mInflater, null).requestLayout();
        }
    }
}
