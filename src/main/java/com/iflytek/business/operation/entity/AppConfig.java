/*
 * Gathers device and app identity for a client. The constructor reads SIM identifiers through
 * SimInfoManager, builds a user-agent string from Build fields and the screen size, and looks up
 * the package version name, storing each in a field that a plain getter returns. App and OS ids
 * start from the nested constant classes and setters can replace them. getIMEI, getLocalMacAddress
 * and getApnType use the context saved at the end of the constructor and the current
 * SimInfoManager, reading again on each call or caching the MAC once it is found.
 */
package com.iflytek.business.operation.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.util.log.Logging;
import com.iflytek.util.system.ApnAccessorType;
import com.iflytek.util.system.ApnManager;
import com.iflytek.util.system.ConnectionManager;
import com.iflytek.util.system.SimInfoManager;

import java.lang.reflect.Field;

public class AppConfig {
	public class AppId{
		public static final String iFlytekIME="100IME";
		public static final String iFlytekIME_Pad="600IME";
        public static final String SMS="100STM";
	}
	
	public class OSId{
		public static final String PHONE="Android";
		public static final String PAD="AndroidPad";
	}
	
	private SimInfoManager mSimInfoManager;
	private String mCaller;
	private String mVersion;
	private String mIMSI;
	private String mIMEI;
	private String mOSID;
	private String mAid;
	private String mUid;
	private String mDownloadFromID;
	private String mUserAgent;
	private String mSid = "";
    private String mMacAddress;
    private String mResolution; //屏幕分辨率
	private Context mContext;
	public AppConfig(Context context)
	{

		if(mContext!=null)
		{
			throw new NullPointerException("the context can not be null");
		}
		// Defaults only; setAppId and setOSId overwrite these later.
		mAid=AppId.iFlytekIME;
		mOSID=OSId.PHONE;

		mSimInfoManager = new SimInfoManager(context);
		mIMSI=mSimInfoManager.getIMSINumber();
		mIMEI=mSimInfoManager.getDeviceId();
		mCaller="";
		// Format is MANUFACTURER|MODEL|PRODUCT|ANDROID<release>|W*H. A Build field that cannot be
		// read gives an empty segment instead of an exception.
		mUserAgent = GetBuildParams("MANUFACTURER") + "|" + GetBuildParams("MODEL") + "|"
				+ GetBuildParams("PRODUCT") + "|ANDROID" + Build.VERSION.RELEASE + "|"
				+ getDisplaySize(context);
		
        String model = GetBuildParams("MODEL");
		// The check ignores case, so a model such as "OMS_X" reports OS id "oms" instead of the
		// phone default.
		if(model.toLowerCase().startsWith("oms")){
			mOSID="oms";
		}
        
		try {
			mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Fixed fallback used when the package manager cannot find this package.
			mVersion = "1.1.1XXX";
		}
		// Stored last; getApnType and getLocalMacAddress read this field.
		mContext = context;
	}
	
	/**
	 * Only later work sees the replacement, such as getIMEI retries and getApnType. The IMSI and
	 * device id read in the constructor stay unchanged.
	 */
	public void setSimInfoManager(SimInfoManager simInfoManager){
		this.mSimInfoManager = simInfoManager;
	}
	
	public void setOSId(String osId){
		mOSID = osId;
	}
	
	public void setAppId(String aid){
		mAid = aid;
	}
	
	public void setChannelId(String channelId){
		mDownloadFromID = channelId;
	}

    @SuppressWarnings("deprecation")
    private String getDisplaySize(Context context){
        int width;
        int height;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // At orientation 0 the reported size is kept. Any other rotation swaps it, so a display
        // reporting 1280 by 720 gives "720*1280".
        if(display.getOrientation() == 0){
            width = display.getWidth();
            height = display.getHeight();
        }else{
            width = display.getHeight();
            height = display.getWidth();
        }

        return width+"*"+height;
    }

	private String GetBuildParams(String fieldName) {
		try {
			// Looks up a public Build field by name. Any exception, such as an unknown name or a
			// null value failing on toString, ends in the empty string below.
			Field fd = android.os.Build.class.getField(fieldName);
			Build bd = new Build();
			if (fd != null)
				return fd.get(bd).toString();
		} catch (Exception e) {
		}
		return "";
	}

	public ApnAccessorType getApnType()
	{
		ConnectionManager conMgr=new ConnectionManager(mContext);
		// WiFi returns at once. Otherwise ApnManager works out the type from the context and the
		// current SimInfoManager.
		if (conMgr.getCurrentNetworkType()==ConnectivityManager.TYPE_WIFI) {
			return ApnAccessorType.WIFI;
		} else {
			ApnManager apnManager=new ApnManager(mContext,mSimInfoManager);
			return apnManager.getAPNType();
		}
	}

	public String getVersion() {
		return mVersion;
	}

	public String getAid() {
		return mAid;
	}

	public String getIMSI() {
		return mIMSI;
	}

	public String getCaller() {
		return mCaller;
	}

	public String getIMEI() {
		// A null or empty device id makes both the IMSI and the device id be read again, because
		// they may have been unavailable at construction.
		if(mIMEI == null || mIMEI.length() < 1)
		{
		    mIMSI = mSimInfoManager.getIMSINumber();
	       	mIMEI = mSimInfoManager.getDeviceId();
		}
		
       	/**
		 * PAD类或者无法读出imei的设备，读取mac地址上报
		 */
		if(mIMEI == null || mIMEI.length() < 1)
		{
			// The "mac:" prefix marks the value as a MAC address. If no MAC is found either, the
			// null or empty mIMEI is returned.
			String str_mac = getLocalMacAddress();
			if(str_mac != null && str_mac.length() > 0)
			{
				Logging.d("AppConfig", "getIMEI null use MAC:"+str_mac);
				return "mac:"+str_mac;
			}
			
		}
	
       	return mIMEI;
	}

	public String getOSID() {
		return mOSID;
	}
	
	public String getUserAgent(){
		return mUserAgent;
	}
	
	/**
	 * @param uid the mUid to set
	 */
	public void setUid(String uid) {
		mUid = uid;
	}

	/**
	 * @return the mUid
	 */
	public String getUid() {
	    // A missing uid is returned as a single space, never null.
	    if(null == mUid) return " ";
	    
		return mUid;
	}

	/**
	 * @param sid the mSid to set
	 */
	public void setSid(String sid) {
		mSid = sid;
	}

	/**
	 * @return the mSid
	 */
	public String getSid() {
		return mSid;
	}

	/**
	 * @return the mDownloadFromID
	 */
	public String getDownloadFromId() {
		return mDownloadFromID;
	}

	/**
	 * @return the local Mac address if there's one, otherwise return null
	 */
	public String getLocalMacAddress() {
		// Cached after the first non-empty read. A null or empty result is read again on the next
		// call, and null is returned when there is no connection info.
		if(mMacAddress == null || mMacAddress.length() < 1)
		{
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if(info != null)
			{
				mMacAddress = info.getMacAddress();
			}
		}
		return mMacAddress;
	}

	/**
	 * @return the mResolution
	 */
	public String getSymResolution() {
		return mResolution;
	}

	/**
	 * @param resolution the mResolution to set
	 */
	public void setSymResolution(String resolution) {
		mResolution = resolution;
	}
}
