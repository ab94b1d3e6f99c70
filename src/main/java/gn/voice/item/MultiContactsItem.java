/*
 * Shows a list of contacts, one SimpleContactInfoItem per name, inside a panel with confirm and
 * cancel buttons. getView inflates the panel once, keeps the inflater and parent for the nested
 * items, builds them in bindView and wires the buttons to onClick(View), which routes by view id.
 * getConfirmedIds then reads one id back from each nested item.
 */
package gn.voice.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import gn.com.voice.R;

import java.util.ArrayList;
import java.util.List;

public class MultiContactsItem extends BaseItem implements View.OnClickListener {
    
    private Context        mContext;
    private LayoutInflater mInflater;
    private ViewGroup      mParent;
    private Button         mConfirmBtn;
    private Button         mCancelBtn;
    
    private View           mCachedView = null;
    private int[]          mRawContactIdArray;
    private String[]       mNameArray;
    
    private List<SimpleContactInfoItem> mContactItemList = new ArrayList<SimpleContactInfoItem>();
    
    public MultiContactsItem(Context context, int[] rawContactIdArray, String[] nameArray) {
        mContext = context;
        mRawContactIdArray = rawContactIdArray;
        mNameArray = nameArray;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        if (mCachedView == null) {
            mCachedView = inflater.inflate(R.layout.multi_contacts_item_parent, parent, false);
            // Inflater and parent must be stored before bindView, since it hands them to each
            // nested item's getView.
            mInflater = inflater;
            mParent = parent;
            bindView();
            mConfirmBtn = (Button)mCachedView.findViewById(R.id.confirm);
            mConfirmBtn.setOnClickListener(this);
            mCancelBtn = (Button)mCachedView.findViewById(R.id.cancel);
            mCancelBtn.setOnClickListener(this);
        }
        return mCachedView;
    }

    @Override
    public void bindView() {
        LinearLayout customPanel = (LinearLayout) mCachedView.findViewById(R.id.custom_panel);
        // The loop runs over the names, so the id array must be at least as long; the pair at
        // index i becomes one nested item, added both to mContactItemList and to the panel in the
        // same order.
        int size = mNameArray.length;
        for (int i = 0; i < size; i++) {
            int rawContactId = mRawContactIdArray[i];
            String name = mNameArray[i];
            SimpleContactInfoItem contactItem = new SimpleContactInfoItem(mContext,
                   mRawContactIdArray[i], mNameArray[i], SimpleContactInfoItem.TYPE_CONFIRM);
            mContactItemList.add(contactItem);
            customPanel.addView(contactItem.getView(mInflater, mParent));
        }
    }

    @Override
    public void onClick() {
    }
    
    @Override
    public void setItemBgType(int bgtype) {  
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.confirm:
                dealWithConfirm();
                break;
            case R.id.cancel:
                dealWithCancel();
                break;
        }
    }
    
    public void dealWithConfirm() {
        
    }
    
    public void dealWithCancel() {
        
    }
    
    public int[] getConfirmedIds() {
        // The result has one entry per nested item in list order, each from getConfirmId; before
        // getView has run the list is empty and an empty array is returned.
        int[] ids;
        int size = mContactItemList.size();
        int index = 0;
        ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[index++] = mContactItemList.get(i).getConfirmId();
        }
        return ids;
    }
}
