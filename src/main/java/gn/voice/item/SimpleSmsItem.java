/*
 * Shows an outgoing SMS draft card with its recipients and text, and lets the user confirm,
 * rewrite, cancel or edit it. bindView builds the recipient header, looking up display names in
 * the contacts provider, and keeps mSmsContent in step with the EditText through a TextWatcher.
 * Clicks go through onClick either to edit mode or to the dealWith hooks, which do nothing in this
 * class. dismissButtonBar returns the card to read-only text. The static simpleSmsItem points at
 * the last bound item until its bar is dismissed.
 */
package gn.voice.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import gn.com.voice.R;
import gn.voice.pub.Log;
import gn.voice.pub.SharedData;

import java.util.ArrayList;
import java.util.List;

public class SimpleSmsItem extends BaseItem implements View.OnClickListener{

	/**
	 * Set at the end of bindView and cleared in dismissButtonBar, so it holds the most recently
	 * bound card until that card's bar closes.
	 */
	public static SimpleSmsItem simpleSmsItem = null;
	private static final String TAG = "SimpleSmsItem";
	private Context mContext;
	private View mCachedView = null;
	private String mRecipientNumber;
	private String mSmsContent;
	public static final int TYPE_SMS_OUT = 0;
	public static final int TYPE_SMS_IN = 1;
	private int mType;
	private View mButtonBar;
	private List<SharedData.ContactInfo> mContactsInfo;
	private boolean mHasButtonBar = false;
	private TextView content;
	private EditText contentEdit;
	
	public SimpleSmsItem(Context ctx, String number){
    	mContext = ctx;
    	mRecipientNumber = number;
    	mSmsContent = "";
    	mType = TYPE_SMS_OUT;
    }
	
	public SimpleSmsItem(Context ctx, String number, String content){
    	mContext = ctx;
    	mRecipientNumber = number;
    	mSmsContent = content;
    	mType = TYPE_SMS_OUT;
    }
	
	public SimpleSmsItem(Context ctx, List<SharedData.ContactInfo> contactsInfo, String content){
		mContext = ctx;
    	// The list is copied, but the ContactInfo objects inside it are shared, so setName in
    	// bindView also changes the caller's objects.
    	mContactsInfo = contactsInfo == null? contactsInfo:new ArrayList<SharedData.ContactInfo>(contactsInfo);
    	mSmsContent = content;
    	// The bar shows only with non-empty text and at least one contact; the number-only
    	// constructors never set it, so those cards have no bar.
    	mHasButtonBar = TextUtils.isEmpty(mSmsContent) == false && mContactsInfo != null && mContactsInfo.size() != 0;
    	mType = TYPE_SMS_OUT;
	}
	
	public SimpleSmsItem(Context ctx, List<SharedData.ContactInfo> contactsInfo, String content, boolean hasButtonBar){
		mContext = ctx;
    	mContactsInfo = contactsInfo == null? contactsInfo:new ArrayList<SharedData.ContactInfo>(contactsInfo);
    	mSmsContent = content;
    	mHasButtonBar = TextUtils.isEmpty(mSmsContent) == false && mContactsInfo != null && mContactsInfo.size() != 0 && hasButtonBar;
    	mType = TYPE_SMS_OUT;
	}

	@Override
	public void onClick() {
		
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		if(mCachedView == null){
			mCachedView = inflater.inflate(R.layout.sms_input_info_item_lyt, parent, false);
			bindView();
		}
		return mCachedView;
	}

	@Override
	public void bindView() {
		TextView recipient = (TextView)mCachedView.findViewById(R.id.sms_recipient);
        content = (TextView)mCachedView.findViewById(R.id.sms_content);
        contentEdit = (EditText)mCachedView.findViewById(R.id.sms_content_edit);
        contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit replaces mSmsContent, so getSMSContent and dismissButtonBar see the
				// typed text.
				mSmsContent = s.toString();
			}
		});

        String head = "";
		// With no contacts, the header is the looked-up name for mRecipientNumber, else the number
		// itself, or empty when the number is null.
		if(mContactsInfo == null || mContactsInfo.size() == 0){
		    Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mRecipientNumber));
		    Cursor cs = mContext.getContentResolver().query(phoneUri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		    if (cs != null) {
	            if (cs.moveToFirst()) {
	            	head = cs.getString(0);
	            }else{
	                head = mRecipientNumber == null ? "":mRecipientNumber;
	            }
	            cs.close();
	        }else{
	            head = mRecipientNumber == null ? "":mRecipientNumber;
	        }
		}else{
			for(SharedData.ContactInfo info:mContactsInfo){
				// Contacts known only by number get their display name looked up
				if(info.getName().equals(info.getNumber())){
					Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(info.getNumber()));
				    Cursor cs = mContext.getContentResolver().query(phoneUri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
				    if(cs != null){
				    	if(cs.moveToFirst()){
				    		info.setName(cs.getString(0));
				    	}
				    	cs.close();
				    }
				}
				// Entries are joined with no separator, e.g. two contacts give A<1>B<2>; a null
				// number shows as A<>.
				head += info.getName() + "<" + (info.getNumber() == null ? "":info.getNumber()) + ">";
			}
		}

		recipient.setText(head);

        String subject = mSmsContent == null ? "":mSmsContent;
        content.setText(subject);
        contentEdit.setText(subject);

        View contentPanel = mCachedView.findViewById(R.id.content_panel);
        contentPanel.setOnClickListener(this);

        mButtonBar =  mCachedView.findViewById(R.id.button_bar);
        // Visibility is fixed at bind time from mHasButtonBar.
        mButtonBar.setVisibility(mHasButtonBar ? View.VISIBLE:View.GONE);

        mButtonBar.findViewById(R.id.confirm).setOnClickListener(this);
        mButtonBar.findViewById(R.id.rewrite).setOnClickListener(this);
        mButtonBar.findViewById(R.id.cancel).setOnClickListener(this);
        simpleSmsItem = this;
	}

	@Override
	public void setItemBgType(int type) {
		
	}
	
	@Override
	public void onClick(View v) {
		// Every constructor sets TYPE_SMS_OUT, so this check always passes.
		if(mType == TYPE_SMS_OUT){
			Log.d(TAG + "------------onClick : " + v.getId());
			switch(v.getId()){
			case R.id.content_panel:
				editSMSContent();
				break;
			// Confirm leaves the bar open; only rewrite, cancel and unknown ids close it after
			// their hook.
			case R.id.confirm:
				dealWithConfirm();
				break;
			case R.id.rewrite:
				dealWithRewrite();
				dismissButtonBar();
				break;
			case R.id.cancel:
				dealWithCancel();
				dismissButtonBar();
				break;
			default:
				dismissButtonBar();
				break;
			}
		}
	}
	
	public void dealWithConfirm(){}
	public void dealWithRewrite(){}
	public void dealWithCancel(){}
	/**
	 * Does nothing before bindView, since mButtonBar is still null. Otherwise it copies the latest
	 * text into the TextView, swaps back from the editor, clears simpleSmsItem and hides the
	 * keyboard, ignoring any exception from the input method service.
	 */
	public void dismissButtonBar(){
		if(mButtonBar != null){
			mButtonBar.setVisibility(View.GONE);
			content.setText(mSmsContent);
			contentEdit.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			simpleSmsItem = null;
			 try{
				 InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			 }catch(Exception e){}
		}
	}
	
	public void onEditSMS(){}
	
	public String getSMSContent(){
		return mSmsContent;
	}
	
	/**
	 * Enters edit mode only while the bar is visible, and returns whether it did. mSmsContent is
	 * non-null here because the bar needs non-empty text and the watcher stores only toString
	 * results. The cursor goes to the end, e.g. a length of 5 places it after the fifth character.
	 */
	public boolean editSMSContent(){
		boolean edit = false;
		if(mButtonBar != null && mButtonBar.getVisibility() == View.VISIBLE){
			contentEdit.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			contentEdit.requestFocus();
			contentEdit.setSelection(mSmsContent.length());
			// Open the soft keyboard
			InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputMethodManager.showSoftInput(contentEdit, 0);
			edit = true;
		}
		return edit;
	}
	
	/**
	 * Does the same view swap as dismissButtonBar but leaves the bar, the keyboard and
	 * simpleSmsItem as they are.
	 */
	public void dissableEditText(){
		content.setText(mSmsContent);
		contentEdit.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}
}
