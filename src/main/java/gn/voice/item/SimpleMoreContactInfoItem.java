/*
 * Shows a list of result strings, each row with an action button that uses a call or an SMS
 * drawable depending on the type given to the constructor. getView inflates the parent layout once
 * and caches it, and bindView attaches an adapter and sizes the ListView to fit every row. The
 * adapter records each row's button in the shared buttonList. A click on any one button disables
 * and restyles all recorded buttons, so the action can be taken only once per item.
 */
package gn.voice.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import gn.com.voice.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SimpleMoreContactInfoItem extends BaseItem implements android.view.View.OnClickListener {

    public static final int TYPE_DIAL = 0;
    public static final int TYPE_SMS  = 1;
    /**
     * Holds TYPE_SMS or TYPE_DIAL; any value other than TYPE_SMS falls back to the dial drawables.
     */
    private int mType;
    /**
     * mActionBtnSrc is the normal button background; mDisabledBtnSrc replaces it once the buttons
     * are disabled.
     */
    private int mActionBtnSrc;
    private int mDisabledBtnSrc;
    private ArrayList<String> mResultList = null;
    private Context mCtx = null;
    private View mCachedView = null;
    private ListView listView = null;
    /**
     * Created by the adapter's constructor, so it is non-null whenever listView is set; it grows
     * by one entry on every adapter getView call.
     */
    private ArrayList<ImageButton> buttonList = null;

    public SimpleMoreContactInfoItem(Context ctx, ArrayList<String> resultList, int type) {
        mCtx = ctx;
        mResultList = resultList;
        mType = type;
        if(type == TYPE_SMS){
            mActionBtnSrc = R.drawable.sms_btn;
            mDisabledBtnSrc = R.drawable.sms_pressed;
        }else{
            mActionBtnSrc = R.drawable.call_btn;
            mDisabledBtnSrc = R.drawable.call_pressed;
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // Inflating and binding happen only on the first call, so the adapter and the measured
        // height are set up once per item.
        if (mCachedView == null) {
            mCachedView = inflater.inflate(R.layout.contact_more_info_parent, parent, false);
            bindView();
        }
        return mCachedView;
    }

    @Override
    public void bindView() {
        listView = (ListView)mCachedView.findViewById(R.id.more_contact_list);
        ContactMoreMemberListAdapter adapter = new ContactMoreMemberListAdapter();
        listView.setAdapter(adapter);
        // Must follow setAdapter, since the sizing reads the adapter back from the ListView and
        // does nothing if none is set.
        setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void setItemBgType(int type) {

    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i =0; i< len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView inflates a fresh row for each position, and each such
            // call also adds its button to buttonList.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, two rows of 50 px with a 2 px divider give 100 + 2 * 1 + 70 = 172 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 70;
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick() {

    }

    @Override
    public void onClick(View arg0) {
        // Any action button's click disables every recorded button, not just the one pressed.
        disableActionIcon();
    }

    public void disableActionIcon() {
        // Before bindView runs, listView is null and the call does nothing.
        if(listView != null){
            Adapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            Iterator it = buttonList.iterator();
            while (it.hasNext()) {
                ImageButton btn = (ImageButton) it.next();
                btn.setBackgroundResource(mDisabledBtnSrc);
                btn.setEnabled(false);
            }
        }
    }


    private class ContactMoreMemberListAdapter extends BaseAdapter {
        /**
         * A new adapter starts an empty button list, dropping buttons recorded for an earlier
         * adapter.
         */
        public ContactMoreMemberListAdapter() {
            buttonList = new ArrayList<ImageButton>();
        }

        @Override
        public int getCount() {
            return mResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return mResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            ViewHolder viewHolder;
            if (convertView == null){
                viewHolder = new ViewHolder();
                // Rows are inflated without a parent; the ViewHolder is kept in the row's tag so
                // reused rows skip the findViewById lookups.
                convertView = View.inflate(mCtx, R.layout.contact_more_info_child, null);
                viewHolder.name = (TextView)convertView.findViewById(R.id.name_info);
                viewHolder.actionBtn = (ImageButton)convertView.findViewById(R.id.action_btn);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(mResultList.get(position));
            viewHolder.actionBtn.setBackgroundResource(mActionBtnSrc);
            // The button carries its row's string as a tag, and this item is set as its click
            // listener.
            viewHolder.actionBtn.setTag(mResultList.get(position));
            viewHolder.actionBtn.setOnClickListener(SimpleMoreContactInfoItem.this);

            buttonList.add(viewHolder.actionBtn);
            return convertView;
        }

        private class ViewHolder{
            TextView name;
            ImageButton actionBtn;
        }
    }

}
