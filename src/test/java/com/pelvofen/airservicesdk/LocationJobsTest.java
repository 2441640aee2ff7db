/*
 * Tests how the geolocation bridge and ASLocationManager choose a position. A cached fix is
 * answered at once when it is recent and accurate enough. Otherwise a live lookup starts, and when
 * its timeout passes (between 9 and 11 seconds, per the last test) it answers the newer of the old
 * cached fixes, or an error if there is none. Each test first enables both providers, builds fixes
 * with fix(), and advances Robolectric's main looper by set amounts to reach or pass the timeout.
 */
package com.pelvofen.airservicesdk;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    /**
     * The shadow of the system LocationManager, shared by the setup and the tests to plant fixes
     * and inspect listeners.
     */
    private ShadowLocationManager locations;

    @Before
    public void enableBothProviders() {
        Context app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(GPS_PROVIDER, true);
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
    }

    /**
     * The fix's time is ageMillis before now. For example, fix(GPS, 53.1, 60_000, 20) is one
     * minute old with 20 m accuracy; the longitude is always -1.5, which assertCoords checks.
     */
    private static Location fix(String provider, double latitude, long ageMillis, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-1.5);
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setAccuracy(accuracy);
        return location;
    }

    private static void assertCoords(double latitude, JSONObject reply) throws Exception {
        assertTrue(reply.getBoolean("successful"));
        JSONObject coords = reply.getJSONObject("data").getJSONObject("coords");
        assertEquals(latitude, coords.getDouble("latitude"), 1e-9);
        assertEquals(-1.5, coords.getDouble("longitude"), 1e-9);
    }

    @Test
    public void geolocationAnswersARecentCachedFixOrElseALiveOne() throws Exception {
        // One minute old and 20 m accurate, so it is answered straight away.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 53.1, 60_000, 20));
        Page page = Page.start();
        page.send("request-geolocation", "{}");
        assertCoords(53.1, page.received("response-geolocation"));

        // At 600 s old the cached fix is refused, so a live lookup starts; the simulated fresh fix
        // then answers it.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 53.2, 600_000, 20));
        page.send("request-geolocation", "{}");
        page.received("response-geolocation"); // still the earlier answer
        locations.simulateLocation(fix(GPS_PROVIDER, 53.3, 0, 5));
        ShadowLooper.idleMainLooper();
        assertCoords(53.3, page.received("response-geolocation"));
    }

    @Test
    public void geolocationFallsBackAfterTheTimeoutOrReportsAnError() throws Exception {
        Page page = Page.start();
        page.send("request-geolocation", "{}");
        // With no cached fix and no update, the timeout after 11 s answers an error.
        ShadowLooper.idleMainLooper(11, SECONDS);
        JSONObject reply = page.received("response-geolocation");
        assertFalse(reply.getBoolean("successful"));
        assertEquals("Could not determine location", reply.getString("error"));

        // At 900 s old the fix is too old to answer at once, but it is used when the timeout
        // comes.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 53.4, 900_000, 20));
        page.send("request-geolocation", "{}");
        ShadowLooper.idleMainLooper(11, SECONDS);
        assertCoords(53.4, page.received("response-geolocation"));

        // With both providers off, the request fails at once without waiting.
        locations.setProviderEnabled(GPS_PROVIDER, false);
        locations.setProviderEnabled(NETWORK_PROVIDER, false);
        page.send("request-geolocation", "{}");
        reply = page.received("response-geolocation");
        assertFalse(reply.getBoolean("successful"));
        assertEquals("No location providers enabled", reply.getString("error"));
    }

    @Test
    public void geolocationStopAndPauseEndTheRunningLookup() throws Exception {
        Page page = Page.start();
        page.send("request-geolocation", "{}");
        // A running lookup holds location listeners; stop removes them and answers success.
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        page.send("request-geolocation-stop", "{}");
        assertEquals("{\"successful\":true}", page.received("response-geolocation-stop").toString());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // Passing the timeout after stop sends nothing, so the last reply is still the stop
        // answer.
        ShadowLooper.idleMainLooper(11, SECONDS);
        page.received("response-geolocation-stop");

        page.send("request-geolocation", "{}");
        String last = page.lastScript();
        // Pausing the activity also ends the lookup: the listeners are removed, and after the
        // timeout the last script is the same object, so nothing was sent.
        page.controller.pause();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        ShadowLooper.idleMainLooper(11, SECONDS);
        assertSame(last, page.lastScript());
    }

    /** What one lookup of ASLocationManager reports, after the given seconds on the main looper. */
    private static Location locate(long waitSeconds) {
        // A one-element array lets the lambda store the result; the error argument is ignored.
        final Location[] found = new Location[1];
        new ASLocationManager().startLocatingUser(RuntimeEnvironment.getApplication(),
                (location, error) -> found[0] = location);
        ShadowLooper.idleMainLooper(waitSeconds, SECONDS);
        return found[0];
    }

    @Test
    public void cachedFixesMustBeYoungerThanFiveMinutesAndWithin100Metres() {
        // The bounds: 240 s old at 99 m passes, 100 m fails, and 300 s old fails even at 10 m, so
        // age must be under 300 000 ms and accuracy under 100 m.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1, 240_000, 99));
        assertEquals(1, locate(0).getLatitude(), 0);
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 2, 240_000, 100));
        assertNull(locate(0));
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 3, 300_000, 10));
        assertNull(locate(0));
    }

    @Test
    public void gpsComesBeforeNetworkAndTheTimeoutTakesTheNewerFix() {
        // Both fixes qualify, and GPS wins even though the network fix is newer and more accurate.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1, 10_000, 50));
        locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 2, 5_000, 10));
        assertEquals(1, locate(0).getLatitude(), 0);

        // A stale GPS fix (600 s) falls through to the fresh network fix, and an answer from the
        // cache leaves no listener registered.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 3, 600_000, 10));
        assertEquals(2, locate(0).getLatitude(), 0);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // With both cached fixes stale, 9 s gives no answer yet, and 2 more seconds let that
        // lookup time out. A new lookup run for 11 s then takes the network fix, 700 s old, over
        // the GPS one, 800 s old.
        locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 4, 700_000, 10));
        assertNull(locate(9));
        ShadowLooper.idleMainLooper(2, SECONDS);
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 5, 800_000, 10));
        assertEquals(4, locate(11).getLatitude(), 0);
    }
}
