/*
 * Shows a prompt text with confirm and cancel buttons. Confirming launches an external account
 * activity chosen by mType, while cancelling does nothing else. Both buttons hide the button bar
 * first, so the prompt stays on screen as plain text and cannot be answered twice. The view is
 * inflated once in getView and wired in bindView.
 */
package gn.voice.item;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gn.com.voice.R;
import gn.voice.focus.FocusWeibo;

public class SimpleWeiboSelectItem extends BaseItem{
	private View mCachedView = null;
	private Context mContext;
	private String mContent;
	private View buttonBar;
	/**
	 * Selects the action on confirm: MSG_UNLOGIN and MSG_UNBIND each start a different activity by explicit class
	 * name, and any other value only hides the buttons.
	 */
	private int mType;

	public SimpleWeiboSelectItem(Context context,String content,int type) {
		mContext = context;
		mContent = content;
		this.mType = type;
	}
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		if (mCachedView == null) {
			mCachedView = inflater.inflate(R.layout.simple_weibo_select_layout, parent, false);
			bindView();
		}
		return mCachedView;
	}
	
	@Override
	public void bindView() {
		TextView content = (TextView) mCachedView.findViewById(R.id.alert_content);
		Button confirme = (Button) mCachedView.findViewById(R.id.confirm);
		Button cancle = (Button) mCachedView.findViewById(R.id.cancle);
		// Kept as a field so the anonymous listeners below can hide it.
		buttonBar = mCachedView.findViewById(R.id.button_bar);
		content.setText(mContent);
		
		confirme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonBar.setVisibility(View.GONE);
				switch (mType) {
				// login
				case FocusWeibo.MSG_UNLOGIN:
					// Targets a component in another package by explicit name; if that package or
					// activity is absent, startActivity throws and the catch shows a toast asking
					// to check the install.
					try {
						Intent intent = new Intent();   
						intent.putExtra("from", "gn.com.voice"); 
						intent.setClassName("com.gionee.account",
								"com.gionee.account.activity.LoginActivity");	
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
						mContext.startActivity(intent);   
						} catch (Exception e) {   
							Toast.makeText(mContext,R.string.weibo_check_isornot_install_account,Toast.LENGTH_LONG).show();
						}
					break;
				// account management
				case FocusWeibo.MSG_UNBIND:
					try {
						Intent intent = new Intent();   
						intent.putExtra("from", "gn.com.voice"); 
						intent.setClassName("com.gionee.account",
						"com.gionee.account.activity.AccountManagerActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);   
						} catch (Exception e) {   
							Toast.makeText(mContext,R.string.weibo_check_isornot_install_account,Toast.LENGTH_LONG).show();
						}
					break;
				default:
					break;
				}
			}
		});
		
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonBar.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onClick() {
		
	}

	@Override
	public void setItemBgType(int type) {
		
	}

}
