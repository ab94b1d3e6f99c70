/*
 * Checks that a network location fix, geocoded through a shadowed Geocoder, lands both in the
 * app's preference file and in the speech cloud configuration's extra parameter string.
 * GeocodingService answers lookups from a shared map keyed by coordinates. fix() registers an
 * address there, feeds a matching fix to the LocationManager shadow, then polls the configuration
 * until it carries that address. The test clears the singletons first, so every value it reads
 * comes from this run's fixes.
 */
package gn.voice.location;

import static gn.voice.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.iflytek.client.speech.config.VaMscConfig;

import gn.voice.TestHost;
import gn.voice.pub.DataKit;
import gn.voice.service.RecognizerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Location: network fixes, geocoded, are kept in the preference file and sent with each cloud session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocateServiceTest.GeocodingService.class)
public class LocateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The geocoding service behind every Geocoder: answers the address known at the coordinates. */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        /**
         * Static, so the Geocoder shadow and the test share one map; keys are lat + "," + lon in
         * Double's string form, e.g. "39.9087,116.3975".
         */
        static final Map<String, Address> PLACES = new ConcurrentHashMap<String, Address>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // The key must be built exactly as fix() builds it, or the lookup misses.
            Address a = PLACES.get(lat + "," + lon);
            // An unknown point yields an empty list rather than null; a known one always yields
            // one address, whatever max asks for.
            return a == null ? new ArrayList<Address>() : Arrays.asList(a);
        }
    }

    private static Address address(String line, String city, String street, double lat, double lon) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        a.setLocality(city);
        a.setThoroughfare(street);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    /**
     * The place is registered before the fix is simulated, so the geocoding triggered by the fix
     * can find it.
     */
    private void fix(LocationManager lm, Address at) throws InterruptedException {
        GeocodingService.PLACES.put(at.getLatitude() + "," + at.getLongitude(), at);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(at.getLatitude());
        l.setLongitude(at.getLongitude());
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        // For the first fix this is
        // ",pos=北京市东城区东长安街,city=北京市,street=东长安街,lat=39.9087,lon=116.3975", leading comma included.
        final String sent = ",pos=" + at.getAddressLine(0) + ",city=" + at.getLocality() + ",street="
                + at.getThoroughfare() + ",lat=" + at.getLatitude() + ",lon=" + at.getLongitude();
        // waitFor fails the test if the configuration has not matched within about 10 s.
        waitFor(() -> sent.equals(ReflectionHelpers.callInstanceMethod(VaMscConfig.getInstance(), "getExtraParam")));
    }

    /** Each fix, and a later one after moving, reaches the preference file and the cloud configuration. */
    @Test
    public void fixesAreGeocodedStoredAndSent() throws Exception {
        TestHost.setUp();
        // Drops a LocateService left over from an earlier test, so this run starts a new one.
        ReflectionHelpers.setStaticField(LocateService.class, "mInstance", null);
        LocationManager lm = app.getSystemService(LocationManager.class);
        // The network provider is enabled before the manager is created.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        RecognizerManager.getInstance(app);

        fix(lm, address("北京市东城区东长安街", "北京市", "东长安街", 39.9087, 116.3975));
        SharedPreferences sp = app.getSharedPreferences(DataKit.PREF_FILE, Context.MODE_PRIVATE);
        assertEquals("北京市东城区东长安街", sp.getString("addr_name", null));
        assertEquals("北京市", sp.getString("city", null));
        assertEquals("东长安街", sp.getString("street", null));
        // Coordinates are stored as strings in Double's own form.
        assertEquals("39.9087", sp.getString("lat", null));
        assertEquals("116.3975", sp.getString("long", null));

        // A second fix at new coordinates must replace the stored city.
        fix(lm, address("上海市黄浦区南京东路", "上海市", "南京东路", 31.2352, 121.4846));
        assertEquals("上海市", sp.getString("city", null));
    }
}
