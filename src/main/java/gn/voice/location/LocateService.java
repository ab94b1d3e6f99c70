/*
 * Entry point that starts and stops address lookups and keeps the latest address in the app's
 * preference file. It owns one locate manager and registers as its observer in the constructor.
 * Each resolved GNAddress arrives in update(), which writes it to DataKit.PREF_FILE and then
 * passes it to the one optional listener. getCachedAddress() reads those stored values back, so
 * callers get an address even before a new lookup finishes.
 */
package gn.voice.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gn.voice.pub.DataKit;

import java.util.Observable;
import java.util.Observer;

public class LocateService implements Observer {

    private BaiduLocateManager mLocateManager;
    /**
     * the Context object, set in the constructor
     */
    private Context mCtx;
    private onLocateListener mLocateLsn;
    /**
     * Preference keys in DataKit.PREF_FILE; the address-name key also marks that a location was
     * ever stored.
     */
    private final String KEY_ADDR_NAME = "addr_name";
    private final String KEY_CITY = "city";
    private final String KEY_STREET = "street";
    private final String KEY_LONGTITUDE = "long";
    private final String KEY_LATITUDE = "lat";
    private static  LocateService mInstance;
    private static final String TAG = "LBS";

    private LocateService(Context context) {
        mCtx = context;
        mLocateManager = new BaiduLocateManager(mCtx);
        mLocateManager.addObserver(this);
    }

    /**
     * Only the first call builds the instance and keeps its context; contexts passed to later
     * calls are ignored.
     */
    public static LocateService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocateService(context);
        }
        return mInstance;
    }

    public void startLocate() {
        mLocateManager.start();
    }

    public void stopLocate() {
        mLocateManager.stop();
    }



    /**
     * True only when a ConnectivityManager exists and its active network reports itself available;
     * no active network gives false.
     */
    private boolean isNetworkAvailable() {

        boolean isAvailable = false;

        ConnectivityManager manager = (ConnectivityManager) mCtx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    /**
     * Get locally-cached real time address, if has previously cached.
     *
     * @return the present cached address, or null
     */
    public GNAddress getCachedAddress() {
        GNAddress cachedAddress = null; // return null if has no cached address
        SharedPreferences sp = mCtx.getSharedPreferences(
                DataKit.PREF_FILE, Context.MODE_PRIVATE);
        // Uses the address-name key alone to decide whether anything is cached; any of the other
        // four keys that is missing reads back as an empty string.
        final boolean locatedBefore = sp.contains(KEY_ADDR_NAME);
        if (locatedBefore) {
            String addrName = sp.getString(KEY_ADDR_NAME, "");
            String city = sp.getString(KEY_CITY, "");
            String street = sp.getString(KEY_STREET, "");
            String longtitude = sp.getString(KEY_LONGTITUDE, "");
            String latitude = sp.getString(KEY_LATITUDE, "");
            cachedAddress = new GNAddress();
            cachedAddress.setCity(city);
            cachedAddress.setStreet(street);
            cachedAddress.setLatitude(latitude);
            cachedAddress.setLongtitude(longtitude);
            cachedAddress.setAddressName(addrName);
        }
        return cachedAddress;
    }

    /**
     * @param observable you can ignore it.
     * @param data is an object of GNAddress
     */
    @Override
    public void update(Observable observable, Object data) {
        // Called on the executor worker that did the geocoding, so the listener below also runs
        // off the main thread. The cast expects a GNAddress.
        GNAddress newAddr = (GNAddress) data;
            
        SharedPreferences sp = mCtx.getSharedPreferences(
                DataKit.PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(KEY_ADDR_NAME, newAddr.getAddressName());
        ed.putString(KEY_CITY, newAddr.getCity());
        ed.putString(KEY_STREET, newAddr.getStreet());
        ed.putString(KEY_LONGTITUDE, newAddr.getLongtitude());
        ed.putString(KEY_LATITUDE, newAddr.getLatitude());
        // commit() writes synchronously before the listener is told, so getCachedAddress() called
        // from newLocation() already returns the new values.
        ed.commit();

        if (mLocateLsn != null) {
            mLocateLsn.newLocation(newAddr);
        }
    }
    /**
     * Holds a single listener: a new call replaces the old one, and null stops forwarding while
     * caching goes on.
     */
    public void setOnLocateLsn(onLocateListener listener) {
        mLocateLsn = listener;
    }

    /**
     * Callback that update() invokes with each newly resolved address, after it has been stored.
     */
    public interface onLocateListener {
        void newLocation(GNAddress gnAddress);
    }
}
