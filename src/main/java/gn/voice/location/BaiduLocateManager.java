/*
 * Turns network-provider location fixes into street addresses and passes them to Observers.
 * start() registers this object with the LocationManager, and each fix reaches onLocationChanged.
 * That method hands the fix to a small static executor, so a low-priority worker calls
 * parseBaiduAddress. The worker reverse-geocodes the fix and notifies observers with a GNAddress.
 * After the first such notification, the registration is narrowed to 100-meter steps. stop()
 * removes whichever registration is active.
 */
package gn.voice.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import gn.voice.pub.Log;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BaiduLocateManager extends Observable implements LocationListener {

    /**
     * Used both to fetch the LocationManager and to build a new Geocoder for every fix.
     */
    private Context mContext;
    private LocationManager mLocationManager;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 2;
    /**
     * Idle time, in seconds given by the TimeUnit below, that the second pool thread waits for
     * work before it ends; the single core thread stays.
     */
    private static final int KEEP_ALIVE = 10;

    /**
     * Bounded to two waiting fixes, so fixes that arrive while the core thread is busy queue here
     * before the pool ever grows.
     */
    private static final BlockingQueue<Runnable> mWorkQueue =
            new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);

    /**
     * Numbers its threads from 1 and gives them the lowest priority, so geocoding yields CPU time
     * to other threads.
     */
    private static final ThreadFactory mThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "gionee" + mCount.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };
    /**
     * Static, so every instance shares one pool. Trace under load: fix 1 runs on the core thread
     * and fixes 2 and 3 wait in the queue. Fix 4 then starts the second thread. With both threads
     * busy and the queue full, fix 5 is rejected by AbortPolicy with a RejectedExecutionException.
     */
    private static final ExecutorService M_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE,
            TimeUnit.SECONDS,
            mWorkQueue,
            mThreadFactory,
            new ThreadPoolExecutor.AbortPolicy());
    private boolean mLocating;
    /**
     * Set once the 100-meter registration is in place; nothing in this class clears it.
     */
    private boolean changeDistence;

    /**
     * Package-private, so it is built only inside gn.voice.location, where LocateService creates
     * it.
     */
    BaiduLocateManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        // A minimum time and distance of 0 deliver every fix the network provider reports.
        // Callbacks arrive on the looper of the thread that calls start().
        mLocationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    public void stop() {
        // One call clears both the 0-meter and the 100-meter registration, since both use this
        // listener.
        mLocationManager.removeUpdates(this);
    }

    /**
     * After the first resolved location, re-registers for updates with a
     * minimum distance of 100 meters so that later updates arrive less often.
     * This happens only once.
     */
    private void changeLocationListener() {
        if (!changeDistence) {
            // Drops the 0-meter registration before asking again with a 100-meter minimum
            // distance, on the main looper, since this pool thread has none.
            mLocationManager.removeUpdates(this);
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 100, this, mContext.getMainLooper());
            changeDistence = true;
        }
    }

    /**
     * Resolves the given location into an address and notifies observers
     * with a GNAddress object.
     *
     * @param location
     *            latitude and longtitude
     */
    private void parseBaiduAddress(Location location) {
        if (location != null) {
            GNAddress gnAddress = new GNAddress();
            // create Geocoder to get position information
            Geocoder geoCoder = new Geocoder(mContext);
            try {
                // get position information amount List
                List<Address> list = geoCoder.getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1);
                // If the geocoder finds nothing, the loop is skipped and observers still receive a
                // GNAddress with none of its fields set.
                for (int i = 0; i < list.size(); i++) {
                    Address address = list.get(i);
                    gnAddress.setAddressName(address.getAddressLine(0));
                    gnAddress.setCity(address.getLocality());
                    // A missing thoroughfare is stored as an empty string, so observers always see
                    // a street value.
                    gnAddress
                            .setStreet(address.getThoroughfare() == null ? ""
                                    : address.getThoroughfare());

                    // Coordinates come from the geocoded address, not the raw fix, and become
                    // strings by concatenation, e.g. 39.9 becomes "39.9".
                    gnAddress.setLatitude(address.getLatitude() + "");
                    gnAddress.setLongtitude(address.getLongitude() + "");
                }
                // Observable sends nothing unless setChanged() comes first. Observers run
                // synchronously here, on the pool worker thread.
                setChanged();
                notifyObservers(gnAddress);
                // Reached only after a geocode that did not throw, so the narrowed registration
                // waits for the first notified address.
                changeLocationListener();
            } catch (Exception e) {
                Log.d("Baidu------------>>>" + e.getMessage());
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location == null) {
            Log.d("Baidu------------>>> location is null");
        } else {
            try {
                // The fix is captured as a final local so the worker geocodes exactly this one,
                // even if newer fixes arrive meanwhile.
                M_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        parseBaiduAddress(location);
                    }
                });
            } catch (RejectedExecutionException e) {
                // When the pool is saturated the fix is dropped; later fixes get their own chance.
                Log.d("Baidu------------>>>M_EXECUTOR is full!");
            }
        }
    }

    /**
     * Provider and status changes are ignored; only new fixes drive this class.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
