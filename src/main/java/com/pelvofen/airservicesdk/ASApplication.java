/*
 * Starts background beacon monitoring when the app process is created and turns region entry and
 * exit into notifications. onCreate stores the instance in the static field and calls beaconStart,
 * which sets scan timing, adds a beacon layout and hands one region to a RegionBootstrap whose
 * callbacks come back to this class. didEnterRegion and didExitRegion each post a notification
 * through notificationShow, whose tap target is pelvofenClass, so that field has to be set before
 * a region event arrives.
 */
package com.pelvofen.airservicesdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class ASApplication extends Application implements BootstrapNotifier {

	private static final String TAG = "PelvoFen";

    private RegionBootstrap regionBootstrap;
    private BackgroundPowerSaver backgroundPowerSaver;
	
	static ASApplication application = null;
    
    public Class pelvofenClass = null;

    @Override
    public void onCreate() {

    	super.onCreate();
    	application = this;
    	beaconStart();
        
    }
    
    // bootstrap delegate

	@Override
	public void didDetermineStateForRegion(int state, Region region) {		
		
	}

	
	@Override
	public void didEnterRegion(Region region) {
		
		Log.d(TAG, "REGION entered");
		notificationShow("entered beacon");
	}



	@Override
	public void didExitRegion(Region region) {
		
		notificationShow("exited beacon");
	}
	

	void beaconStart(){
		
		backgroundPowerSaver = new BackgroundPowerSaver(this);

        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
        // In background mode each scan cycle listens for 1100 ms and then pauses for 5000 ms, so
        // one full cycle takes 6.1 seconds.
        beaconManager.setBackgroundScanPeriod(1100);
        beaconManager.setBackgroundBetweenScanPeriod(5000);
        // iBeacon layout
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));

        String rid = "co.pelvofen.ipad.receiving.android";
        String uuidStr  = "566C5595-6EC7-4F08-909F-C954BDCA6CD2";
        UUID uuid = UUID.fromString(uuidStr);
        Identifier id1 =  Identifier.fromUuid(uuid);
               
        // Only the first identifier is set; the null second and third identifiers match any value,
        // so every beacon carrying this UUID counts as inside the region.
        Region region = new Region(rid, id1, null, null);

        regionBootstrap = new RegionBootstrap(this, region);

	}
	
	void beaconStop(){
		
        regionBootstrap.disable();
	}
	
	
    void notificationShow(String line) {
  	  
        try {
  	    Intent intent = new Intent(this, pelvofenClass);
      	// The request code comes from the current time so each notification gets its own
      	// PendingIntent rather than matching an earlier one made with the same code.
      	PendingIntent pi = PendingIntent.getActivity(this, (int)(System.currentTimeMillis()), intent, 0);

      		  Notification notification = new Notification.Builder(this)
      	            .setContentTitle("BEACON")
      	            .setContentText(line)
      	            .setSmallIcon(R.drawable.ic_launcher)
      	            .setContentIntent(pi)
      	            .setAutoCancel(true)
      	            .build();

      	        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      	        // Id 0 is reused, so a new notification replaces the one still showing.
      	        notificationManager.notify(0, notification); 
        }
        catch (Exception e)
        {
        	e.printStackTrace();
      	  Log.e(TAG, "Please set pelvofenClass");
        }
  }
    
    
}
