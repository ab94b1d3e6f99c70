/*
 * A contact card: the name as title and one row per number, each row with the buttons its type
 * asks for: TYPE_DIAL call buttons, TYPE_SMS message buttons (with the body given to setContent),
 * TYPE_ALL both, TYPE_CONFIRM none (a row of MultiContactsItem, read back through getConfirmId).
 * A button starts the dialer or the messaging app and then calls SkipOudside(), which the focuses
 * override to end the voice turn; a tap on the card opens the contact itself. Each number gets a
 * spoken label, the phone label alone or with its place when the label holds several numbers
 * ("mobile", "mobile2"), and getPhoneLabelMap hands these out for the choice lexicon.
 */
package gn.voice.item;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.com.voice.R;
import gn.voice.service.ContactProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleContactInfoItem extends BaseItem implements View.OnClickListener {

    public static final int TYPE_DIAL = 0;
    public static final int TYPE_SMS = 1;
    public static final int TYPE_ALL = 2;
    public static final int TYPE_CONFIRM = 3;

    private Context mCtx;
    private int mRawContactId;
    private String mName;
    private int mType;
    private String mSmsBody;
    private View mCachedView = null;
    /**
     * spoken label -> number, in the order the rows are shown
     */
    private LinkedHashMap<String, String> mPhoneLabelMap = new LinkedHashMap<String, String>();

    public SimpleContactInfoItem(Context ctx, int rawContactId, String name) {
        this(ctx, rawContactId, name, TYPE_ALL);
    }

    public SimpleContactInfoItem(Context ctx, int rawContactId, String name, int type) {
        this(ctx, name, ContactProcessor.getContactProcessor(ctx).getNumberById(rawContactId), type);
        mRawContactId = rawContactId;
    }

    /**
     * numberMap is label -> numbers as ContactProcessor.getNumberByName gives it; null shows the
     * name alone. The card opens the first raw contact of that name.
     */
    public SimpleContactInfoItem(Context ctx, String name,
            HashMap<String, ArrayList<String>> numberMap, int type) {
        mCtx = ctx;
        mName = name;
        mType = type;
        ArrayList<Integer> ids = ContactProcessor.getContactProcessor(ctx).getIdListByTrimName(name);
        mRawContactId = ids.isEmpty() ? -1 : ids.get(0);
        if (numberMap != null) {
            for (Map.Entry<String, ArrayList<String>> e : numberMap.entrySet()) {
                ArrayList<String> numbers = e.getValue();
                for (int i = 0; i < numbers.size(); i++) {
                    mPhoneLabelMap.put(numbers.size() == 1 ? e.getKey() : e.getKey() + (i + 1),
                            numbers.get(i));
                }
            }
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        if (mCachedView == null) {
            mCachedView = inflater.inflate(R.layout.contact_detail_info_parent, parent, false);
            bindView();
        }
        return mCachedView;
    }

    @Override
    public void bindView() {
        ((TextView) mCachedView.findViewById(R.id.title)).setText(mName);
        LinearLayout group = (LinearLayout) mCachedView.findViewById(R.id.contacts_group);
        for (Map.Entry<String, String> e : mPhoneLabelMap.entrySet()) {
            View row = LayoutInflater.from(mCtx).inflate(R.layout.contact_detail_info_child, group,
                    false);
            ((TextView) row.findViewById(R.id.info)).setText(e.getKey() + "  " + e.getValue());
            View dial = row.findViewById(R.id.dial);
            View sms = row.findViewById(R.id.sms);
            dial.setTag(e.getValue());
            dial.setOnClickListener(this);
            dial.setVisibility(mType == TYPE_DIAL || mType == TYPE_ALL ? View.VISIBLE : View.GONE);
            sms.setTag(e.getValue());
            sms.setOnClickListener(this);
            sms.setVisibility(mType == TYPE_SMS || mType == TYPE_ALL ? View.VISIBLE : View.GONE);
            if (mType == TYPE_CONFIRM) {
                row.findViewById(R.id.action_area).setVisibility(View.GONE);
            }
            group.addView(row);
        }
    }

    /**
     * Calls or messages the number of the tapped row, then leaves the voice turn.
     */
    @Override
    public void onClick(View v) {
        String number = (String) v.getTag();
        Intent intent;
        if (v.getId() == R.id.dial) {
            intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
            intent.putExtra("sms_body", mSmsBody);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCtx.startActivity(intent);
        SkipOudside();
    }

    /**
     * Opens the contact in the contacts app, when the card has one.
     */
    @Override
    public void onClick() {
        if (mRawContactId != -1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
                    ContactsContract.RawContacts.CONTENT_URI, mRawContactId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
            SkipOudside();
        }
    }

    /**
     * Called after the card has sent the user to another app.
     */
    public void SkipOudside() {
    }

    public int getConfirmId() {
        return mRawContactId;
    }

    public HashMap<String, String> getPhoneLabelMap() {
        return mPhoneLabelMap;
    }

    public void setContent(String smsBody) {
        mSmsBody = smsBody;
    }

    @Override
    public void setItemBgType(int bgtype) {
    }
}
