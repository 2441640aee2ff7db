package com.pelvofen.airservicesdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

/**
 * Finds one location and reports it once through the callback. The result is a recent cached fix,
 * a live update, or, after the timeout, the newest cached fix.
 */
public class ASLocationManager implements LocationListener {
	
 static final long LOCATION_ACCURACY_THRESHOLD = 100; // 100 meters
 static final long LOCATION_AGE_THRESHOLD = 300000; // 5 minutes
 static final long LOCATION_TIMEOUT = 10000; // 10 seconds, in milliseconds
 
 private CountDownTimer timeoutTimer;
 protected LocationManager locationManager;
 private Boolean gpsEnabled = false;
 private Boolean networkEnabled = false;
 private ASLocationManagerCallback locationManagerCallback;
 
 // Receives the located position, or an error message if none could be found.
 public interface ASLocationManagerCallback {
     public void completed(Location result, String errorMessage);
 }

	 public ASLocationManager(){
	         // Create a timer that runs for LOCATION_TIMEOUT milliseconds and
	         // updates at 1 second intervals.
	         timeoutTimer = new CountDownTimer(LOCATION_TIMEOUT, 1000) {

	             public void onTick(long millisUntilFinished) {
	                 // no-op
	             }
	
	             public void onFinish() {
	                 // Location search timed out, no result. Return last location from GPS or Network frameworks. If that is unavailable, then return error.
	                 locationSearchTimedOut();
	             }
	         };
	 }
	 public void startLocatingUser(Context context, ASLocationManagerCallback callback){
		 
		 
		 locationManagerCallback = callback;
		 
		 // stopLocatingUser nulls the manager, so a repeated search fetches it again from the
		 // context.
		 if (locationManager == null) {
		     locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		 }
		 
		 // Get GPS and Network status
		 try { gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (Exception ex) { }
		 // If a check throws, its flag keeps the value from the previous search, which is false on
		 // the first.
		 try { networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ex) { }
		 
		 // With both providers disabled, the callback runs synchronously and the timer never
		 // starts.
		 if (!gpsEnabled && !networkEnabled) {
		     // No providers enables - pass error to callback
		     locationManagerCallback.completed(null, "No location providers enabled");
		 }
		 else {
		 
		     // Location providers enabled: determine location.
		 
		     // First check GPS; if this has an acceptably accurate location then we are done.
		     if (gpsEnabled) {
		
		         // If last location from this provider is acceptable then return immediately.
		         Location lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		         if (lastKnownGPSLocation != null && isLocationAcceptable(lastKnownGPSLocation)) {
		             onLocationChanged(lastKnownGPSLocation);
		             // Returning here skips the network provider and the timer entirely.
		             return;
		         }
		
		         // Last location not acceptable, so request location updates
		         // The location callback "onLocationChanged" will tell us when we have a result.

		         locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		     }
		
		     // GPS disabled or GPS location not valid
		     // Now we check with the network location provider (cell tower / Wi-Fi SSID lookup)
		     if (networkEnabled) {
		
		         Location lastKnownNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		         if (lastKnownNetworkLocation != null && isLocationAcceptable(lastKnownNetworkLocation)) {
		             onLocationChanged(lastKnownNetworkLocation);
		             // GPS updates may already have been requested at this point;
		             // onLocationChanged removes those as well.
		             return;
		         }
		
		         // Last location not acceptable, so request location updates
		         // The location callback "onLocationChanged" will tell us when we have a result.
		         locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		     }

		 // Now start the timeout timer. This will run if no location found within LOCATION_TIMEOUT milliseconds
		 timeoutTimer.start();

		 } 

	}
	
	
	 public void stopLocatingUser() {
			
		 if (timeoutTimer != null) timeoutTimer.cancel();		
		 if (locationManager != null) {
		     locationManager.removeUpdates(this);
		     locationManager = null;
		 }
	 
}	

	 @Override
	 public void onLocationChanged(Location location) {
	 
	     // Stopping first cancels the timer and removes all updates, so the callback fires once
	     // even if both providers deliver.
	     stopLocatingUser();
	
	     // Return result to callback method
	     locationManagerCallback.completed(location, null);
	
	 }
	
	 @Override
	 public void onStatusChanged(String provider, int status, Bundle extras) { }
	
	 @Override
	 public void onProviderEnabled(String provider) { }
	
	 @Override
	 public void onProviderDisabled(String provider) { } 
 
	
	// Check that a location is acceptable for use.
	// A location is acceptable if it is younger than a certain age and smaller than a certain error
	// Thresholds for these parameters are defined as constants.

	private Boolean isLocationAcceptable(Location location) {
	   // Both limits are strict. A fix 240000 ms old with 50 m accuracy passes; one exactly 300000
	   // ms old, or at 100 m, fails.
	   if (((System.currentTimeMillis() - location.getTime()) < LOCATION_AGE_THRESHOLD) && (location.getAccuracy() < LOCATION_ACCURACY_THRESHOLD))
	       return true;
	   else
	       return false;
	}


	private void locationSearchTimedOut() {
	
	 Location lastKnownGPSLocation = null;
	 Location lastKnownNetworkLocation = null;
	
	 // To get here LOCATION_TIMEOUT milliseconds have passed since starting location search.
	 // None of the location providers have returned an acceptable location fix (less than 5 minutes old and with error less than 100 meters)
	
	 // If any locations are available then return the most recent.
	 if (gpsEnabled) lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	 // Both reads must happen before stopLocatingUser, which sets locationManager to null.
	 if (networkEnabled) lastKnownNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	
	 stopLocatingUser();
	
	 // If both are available return the more recent one, otherwise whichever exists.
	 if (lastKnownGPSLocation != null && lastKnownNetworkLocation != null) {
	     // These cached fixes skip the age and accuracy check. When both times are equal, the
	     // network fix wins.
	     if (lastKnownGPSLocation.getTime() > lastKnownNetworkLocation.getTime()) {
	         locationManagerCallback.completed(lastKnownGPSLocation, null);
	     }
	     else {
	         locationManagerCallback.completed(lastKnownNetworkLocation, null);
	     }
	 }
	 else {
	     if (lastKnownGPSLocation != null) {
	         locationManagerCallback.completed(lastKnownGPSLocation, null);
	     } else if (lastKnownNetworkLocation != null) {
	         locationManagerCallback.completed(lastKnownNetworkLocation, null);
	     } else {
	         locationManagerCallback.completed(null, "Could not determine location");
	     }
	 }
}
}
