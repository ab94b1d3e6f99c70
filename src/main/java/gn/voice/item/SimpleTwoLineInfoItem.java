/*
 * Shows two lines of text, main and sub, each given either directly or as a string resource id
 * resolved in the constructor.
 */
package gn.voice.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gn.com.voice.R;

public class SimpleTwoLineInfoItem extends BaseItem{

	private String mMainInfo;
	private String mSubInfo;
	private View mCachedView = null;
	/**
	 * Applied as the background drawable's level; setItemBgType must come before the first
	 * getView, because the level is set only when the view is inflated.
	 */
	private int mBgType;

	public SimpleTwoLineInfoItem(Context ctx, int mainInfoId, int subInfoId){
		mMainInfo = ctx.getString(mainInfoId);
		mSubInfo = ctx.getString(subInfoId);
	}
	
	public SimpleTwoLineInfoItem(Context ctx, int mainInfoId, String subInfo){
		mMainInfo = ctx.getString(mainInfoId);
		mSubInfo = subInfo;
	}
	
	public SimpleTwoLineInfoItem(Context ctx, String mainInfo, int subInfoId){
		mMainInfo = mainInfo;
		mSubInfo = ctx.getString(subInfoId);
	}
	
	public SimpleTwoLineInfoItem(String mainInfo, String subInfo){
		mMainInfo = mainInfo;
		mSubInfo = subInfo;
	}
	
	@Override
	public void onClick() {
		
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		
		// Inflation, level and binding happen once; later calls return the same view, and the
		// layout root must have a background.
		if(mCachedView == null){
			mCachedView = inflater.inflate(R.layout.simple_two_line_info, parent, false);
			mCachedView.getBackground().setLevel(mBgType);
			
			bindView();
		}
		
		return mCachedView;
	}

	@Override
	public void bindView() {
		TextView mainInfo = (TextView) mCachedView.findViewById(R.id.main_info);
		mainInfo.setText(mMainInfo);
		TextView subInfo = (TextView) mCachedView.findViewById(R.id.sub_info);
		subInfo.setText(mSubInfo);
	}

	@Override
	public void setItemBgType(int type) {
		mBgType = type;
	}

}
