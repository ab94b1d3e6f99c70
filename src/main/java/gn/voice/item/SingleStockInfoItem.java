/*
 * Inflates a fixed layout once and caches it, and bindView adds nothing to it. As a click listener
 * it treats the clicked view's tag as a raw contact id, resolves it to its aggregate contact
 * through the contacts provider, and opens that contact.
 */
package gn.voice.item;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gn.com.voice.R;

public class SingleStockInfoItem extends BaseItem implements View.OnClickListener {

	private View mCachedView = null;
	private String mStockName;
	private Context mContext;

    public SingleStockInfoItem(Context ctx, String stockName) {
        mContext = ctx;
        mStockName = stockName;
    }

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		if (mCachedView == null) {
			mCachedView = inflater.inflate(R.layout.single_stock_info_item, parent, false);
			bindView();
		}
		return mCachedView;
	}

	@Override
	public void bindView() {
	}

	@Override
	public void onClick() {
	}

	@Override
	public void setItemBgType(int type) {
	}

	@Override
	public void onClick(View v) {
	    // The tag must be an Integer; a null or other type fails here with an exception.
	    int rawContactId = (Integer)v.getTag();
	    Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
	    ContentResolver cr = mContext.getContentResolver();
	    Cursor cs = cr.query(rawContactUri, new String[] {ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
	    if (null != cs) {
	        // If no row matches, nothing is opened, but the cursor is still closed below.
	        if (cs.moveToFirst()) {
	            // Column 0 is CONTACT_ID, the only column requested.
	            long contactId = cs.getLong(0);
	            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	            Intent viewContactIntent = new Intent(Intent.ACTION_VIEW, contactUri);
	            mContext.startActivity(viewContactIntent);
	        }
	        cs.close();
	    }
	}
}
