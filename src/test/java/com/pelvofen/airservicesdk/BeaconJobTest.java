/*
 * Checks that starting the application sets up AltBeacon region monitoring and that region entry
 * and exit become notifications. The test prepares the device and the library's state before
 * anything touches the application, so the application's setup runs against that state. It then
 * reads the monitored region, parsers and scan periods back from the manager. Finally it drives
 * the registered monitor notifiers by hand: while pelvofenClass is unset an entry only logs, and
 * once it is set, entry and exit post a notification that opens that activity.
 */
package com.pelvofen.airservicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The application is created in the test, once the device has Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BeaconJobTest {

    @Test
    public void theRegionIsMonitoredFromTheStartAndItsEventsPostNotifications() throws Exception {
        // The device: Robolectric keeps system features in one static table, and AltBeacon keeps
        // one manager a process, which a fresh start begins without.
        new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Clearing the static field through reflection makes getInstanceForApplication below build
        // a new manager, so the regions and parsers it reports are the ones this application's
        // start registered.
        Field instance = BeaconManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        // With lazy loading, this first call creates ASApplication, after the Bluetooth LE feature
        // has been set.
        ASApplication app = (ASApplication) RuntimeEnvironment.getApplication();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        // Copied into a list so that the single region can be taken by index.
        List<Region> regions = new ArrayList<>(beacons.getMonitoredRegions());
        assertEquals(1, regions.size());
        Region region = regions.get(0);
        assertEquals("co.pelvofen.ipad.receiving.android", region.getUniqueId());
        assertEquals("566c5595-6ec7-4f08-909f-c954bdca6cd2", region.getId1().toString());
        assertNull(region.getId2());
        assertNull(region.getId3());
        List<String> layouts = new ArrayList<>();
        // The manager can hold parsers besides the one the application adds, so the layout is only
        // checked to be among them.
        for (BeaconParser parser : beacons.getBeaconParsers()) {
            layouts.add(parser.getLayout());
        }
        assertTrue(layouts.contains("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Background scanning lasts 1100 ms, followed by a 5000 ms pause.
        assertEquals(1100, beacons.getBackgroundScanPeriod());
        assertEquals(5000, beacons.getBackgroundBetweenScanPeriod());

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Each registered notifier gets the event, standing in for the library seeing the region.
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
            notifier.didEnterRegion(region);
        }
        // Without pelvofenClass no notification is posted, and the last line logged under the
        // PelvoFen tag asks for it.
        assertEquals(0, notifications.size());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PelvoFen");
        assertEquals("Please set pelvofenClass", logs.get(logs.size() - 1).msg);

        app.pelvofenClass = ASWebActivity.class;
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
            notifier.didEnterRegion(region);
        }
        Notification entered = notifications.getNotification(0);
        assertEquals("BEACON", shadowOf(entered).getContentTitle().toString());
        assertEquals("entered beacon", shadowOf(entered).getContentText().toString());
        assertTrue((entered.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(ASWebActivity.class.getName(),
                shadowOf(entered.contentIntent).getSavedIntent().getComponent().getClassName());

        // Exit does not add a second notification: the count stays at 1 and that notification now
        // carries the exit text.
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
            notifier.didExitRegion(region);
        }
        assertEquals(1, notifications.size());
        assertEquals("exited beacon", shadowOf(notifications.getNotification(0)).getContentText().toString());
    }
}
