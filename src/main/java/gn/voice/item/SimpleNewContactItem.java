/*
 * Shows a card offering to create a contact from a name and a number, with a confirm/cancel button
 * bar shown only when both are non-empty. bindView fills the texts from format string resources
 * and wires the card panel and both bar buttons to onClick. A tap on the panel opens the contacts
 * app, either viewing a saved contact or inserting a new one. Every click then hides the bar, and
 * setItemCompleted records the saved contact id and swaps the panel background.
 */
package gn.voice.item;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gn.com.voice.R;
import gn.com.voice.RecoMainActivity;
import gn.voice.pub.Log;

public class SimpleNewContactItem extends BaseItem implements android.view.View.OnClickListener {
    private static final String TAG = "SimpleNewContactItem";
    private Context mContext = null;
    private View mCachedView = null;
    private View mContentPanel = null;

    private String mName = "";
    private String mNumber = "";

    private View        mButtonBar = null;
    private boolean     mHasButtonBar = false;
    /**
     * Stays -1 until setItemCompleted receives a positive id; onClick only views a saved contact
     * when this is above zero.
     */
    private long        mSavedCID = -1;

    public SimpleNewContactItem(Context ctx, String name, String number) {
        mContext = ctx;
        mName   = name;
        mNumber = number;
        // Example: name "Tom" with number "" gives false, so the bar stays hidden.
        mHasButtonBar = (!TextUtils.isEmpty(mName)) && (!TextUtils.isEmpty(mNumber));
    }

    /**
     * With no number, mHasButtonBar keeps its default false and the bar is never shown.
     */
    public SimpleNewContactItem(Context ctx, String name) {
        mContext = ctx;
        mName   = name;
        mNumber = "";
    }

    /**
     * Requires getView to have run first, because mContentPanel is only set in bindView; ids of
     * zero or below are ignored.
     */
    public void setItemCompleted(long cid) {
        if (cid > 0) {
            mSavedCID = cid;
            int backgroundId = R.drawable.note_board_body_committed_selector;
            if(RecoMainActivity.mLightTheme ){
                backgroundId = R.drawable.note_board_body_committed_selector_white;
            }
            mContentPanel.setBackgroundResource(backgroundId);
        }
    }

    @Override
    public void setItemBgType(int type) {

    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        if (mCachedView == null) {
            mCachedView = inflater.inflate(R.layout.contact_new_info_item, parent, false);
            bindView();
        }
        return mCachedView;
    }

    @Override
    public void bindView() {
        TextView name   = (TextView) mCachedView.findViewById(R.id.new_name);
        TextView number = (TextView) mCachedView.findViewById(R.id.new_number);

        String head = mContext.getString(R.string.contact_new_name_title);
        // A null name is formatted as an empty string rather than the text "null"; the number line
        // below does the same.
        head = String.format(head, (mName != null ? mName : ""));

        name.setText(head);

        String body = mContext.getString(R.string.contact_new_number_title);
        body = String.format(body, (mNumber != null ? mNumber : ""));

        number.setText(body);

        mContentPanel = mCachedView.findViewById(R.id.content_panel);
        mContentPanel.setOnClickListener(this);

        mButtonBar = mCachedView.findViewById(R.id.button_bar);
        mButtonBar.setVisibility(mHasButtonBar ? View.VISIBLE : View.GONE);

        mButtonBar.findViewById(R.id.confirm).setOnClickListener(this);
        mButtonBar.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick() {
        Log.d("SimpleNewContactItem------------onClick!");
    }

    @Override
    public void onClick(View v) {
        Log.d( "SimpleNewContactItem------------onClick : " + v.getId());
        Intent contactIntent;
        switch(v.getId()) {
            case R.id.content_panel :
                Uri uri;
                // The saved contact is viewed only once the bar has been hidden and an id is
                // stored; otherwise an insert screen opens prefilled with the name and number.
                if ((mButtonBar.getVisibility() != View.VISIBLE) && (mSavedCID > 0)){
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mSavedCID);
                    contactIntent = new Intent(Intent.ACTION_VIEW, uri);
                } else {
                    uri = ContactsContract.Contacts.CONTENT_URI;
                    contactIntent = new Intent(Intent.ACTION_INSERT, uri);
                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, mName);
                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mNumber);
                }
                mContext.startActivity(contactIntent);
                // onSkipToContact, dealWithConfirm and dealWithCancel have empty bodies in this
                // class, so these calls only take effect through an override.
                onSkipToContact();
            break;

            case R.id.confirm:
                dealWithConfirm();
            break;

            case R.id.cancel:
                dealWithCancel();
            break;
        }
        // Runs after every click, including panel taps, so a panel tap on a bar-bearing item also
        // hides the bar; that hidden bar is what lets a later tap view the saved contact.
        dismissButtonBar();
    }

    public void onSkipToContact() {

    }

    public void dealWithConfirm() {

    }

    public void dealWithCancel() {

    }

    public void dismissButtonBar() {
        // Before bindView runs the bar is null, and the call does nothing.
        if (mButtonBar != null){
            mButtonBar.setVisibility(View.GONE);
        }
    }

}
