/*
 * Names the request and reply messages passed across the bridge, builds the map payloads that
 * replies carry, and performs a few device actions for requests. Each action method reads String
 * inputs from a parameters map, acts, and answers through an ASNativeBridgeCallback with a success
 * flag and an optional map. Every request name begins with request- and every reply name with
 * response-, and a request and its reply share the rest of the name. successPayload and
 * errorPayload build the outer reply shape, while the payloadFor methods build the inner maps.
 */
package com.pelvofen.airservicesdk;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ASNativeBridge {
	
    public static final String ASDeviceTokenKey = "com.pelvofen.PelvoFenSDK-deviceToken";
    

    public static final String ASNativeBridgeRequestPushDeviceToken = "request-push-device-token";
    public static final String ASNativeBridgeResponsePushDeviceToken = "response-push-device-token";
    public static final String ASNativeBridgeResponsePushNotification = "response-push-notification";
    
    public static final String ASNativeBridgeRequestTimezone = "request-timezone";
    public static final String ASNativeBridgeResponseTimezone = "response-timezone";
    
    public static final String ASNativeBridgeRequestLocation = "request-geolocation";
    public static final String ASNativeBridgeResponseLocation = "response-geolocation";
    
    public static final String ASNativeBridgeRequestLocationStop = "request-geolocation-stop";
    public static final String ASNativeBridgeResponseLocationStop = "response-geolocation-stop";

    public static final String ASNativeBridgeRequestCustomerDetails = "request-customer-details";
    public static final String ASNativeBridgeResponseCustomerDetails = "response-customer-details";
    
    public static final String ASNativeBridgeRequestConfirm = "request-confirm";
    public static final String ASNativeBridgeResponseConfirm = "response-confirm";
    
    public static final String ASNativeBridgeRequestPayPal = "request-paypal-details";
    public static final String ASNativeBridgeResponsePayPal = "response-paypal-details";

    public static final String ASNativeBridgeRequestAndroidPay = "request-android-pay";
    public static final String ASNativeBridgeResponseAndroidPay = "response-android-pay";
    
    public static final String ASNativeBridgeRequestAlert = "request-alert";
    public static final String ASNativeBridgeResponseAlert = "response-alert";
    
    public static final String ASNativeBridgeRequestPhoneCall = "request-phonecall";
    public static final String ASNativeBridgeResponsePhoneCall = "response-phonecall";
    
    /**
     * The only request name here without a matching response name.
     */
    public static final String ASNativeBridgeRequestHostAction = "request-host-action";

    public static final String ASNativeBridgeRequestOpenURL = "request-open-url";
    public static final String ASNativeBridgeResponseOpenURL = "response-open-url";
    
    /**
     * A reply-side name with no request counterpart, as with response-push-notification.
     */
    public static final String ASNativeBridgeResponseEventBack = "response-event-back";

    public static final String ASNativeBridgeRequestPromotionNotification = "request-promotion-notification";
    public static final String ASNativeBridgeResponsePromotionNotification = "response-promotion-notification";
    
    /**
     * Copies every extra in the bundle into a new map, values as stored, then repeats the push ID
     * under the key "_" when present; e.g. extras holding alert "Hi" and a push ID "abc" give a
     * map with alert, the push ID key and "_" = "abc". The bundle must be non-null.
     */
    public Map<String, Object> payloadForPushNotification(Bundle data)
    {
        Map<String,Object> outcome = new HashMap<String, Object>();
        for ( String key : data.keySet() ) {
        	outcome.put(key,data.get(key));
        }
        // getString yields null when the extra is absent or is not a String, and then no "_" key
        // is added.
        String pushID = data.getString("com.urbanairship.push.PUSH_ID");
        if (pushID != null) {
            outcome.put("_",pushID);
        }
        return outcome;
    }
    
    /**
     * Wraps a result as successful true plus data; with null parameters the map holds only
     * successful, so a receiver must treat data as optional.
     */
    public  Map<String, Object> successPayload(Map<String, Object> parameters) {
        Map<String, Object> outcome = new HashMap<String,Object>();
        outcome.put("successful",true);
        if (parameters != null) {
            outcome.put("data", parameters);
        }
          return outcome;
    };

    /**
     * Mirror of successPayload with successful false; error is left out when message is null.
     */
    public  Map<String, Object> errorPayload(String message) {
        Map<String, Object> outcome = new HashMap<String,Object>();
        outcome.put("successful", false);
        if (message != null) {
            outcome.put("error", message);
        }
          return outcome;
    };

    
    
    /**
     * outcome is true for a confirm or dismiss button and false for a cancel, as set by showAlert
     * and showConfirmAlert.
     */
    public Map<String, Object> payloadForAlertChoice(Boolean choice)
    {
        Map<String,Object> outcome = new HashMap<String, Object>();
        outcome.put("outcome", choice);
        return outcome;
    }
    
    /**
     * A null location gives an empty map rather than null, so the receiver sees no coords key;
     * otherwise coords holds latitude and longitude as doubles in degrees.
     */
    public Map<String, Object> payloadForLocation(Location location)
    {
        Map<String,Object> outcome = new HashMap<String, Object>();
        if (location != null) {
            Map<String,Object> coords = new HashMap<String, Object>();
            
            coords.put("latitude",location.getLatitude());
            coords.put("longitude",location.getLongitude());
            outcome.put("coords", coords);
        }
        return outcome;
    }
    
    public Map<String, Object> payloadForTimezone(TimeZone timezone)
    {
        Map<String,Object> outcome = new HashMap<String, Object>();
        // Both names ask for the standard-time form (daylight false), so during daylight saving
        // the name and abbreviation still describe the zone's standard offset.
        outcome.put("name", timezone.getDisplayName(false, TimeZone.LONG));
        outcome.put("abbreviation", timezone.getDisplayName(false, TimeZone.SHORT));
        return outcome;
    }
    
    public Map<String, Object> payloadForPushDeviceToken(String token)
    {
        Map<String,Object> outcome = new HashMap<String, Object>();
        outcome.put("deviceToken",token);
        return outcome;
    }
    
    
    /**
     * successful reports whether the action was carried out, and returns may be null.
     * deviceTimezone, openURL and phoneCall call it once before returning; the dialog methods call
     * it at once on bad input, otherwise later from a button or cancel listener.
     */
    public interface ASNativeBridgeCallback {
    	void completed(Boolean successful, 
    			       Map<String, Object> returns);
    }
	
    public void deviceTimezone(ASNativeBridgeCallback callback)
    {
        TimeZone timezone = TimeZone.getDefault();
        if (timezone != null) {
            callback.completed(true, payloadForTimezone(timezone));
        } else {
            callback.completed(false, null);
        }
    }

    /**
     * Shows a single-button dialog when title or message is non-empty, and the callback runs only
     * when that button is pressed, with outcome true. With both missing or empty it reports
     * failure at once and shows nothing. Each value must be a String or absent, since each is
     * cast.
     */
    public void showAlert(final Context context, final Map<Object, Object> parameters, final ASNativeBridgeCallback callback) {
        String title = (String)parameters.get("title");
        String message = (String)parameters.get("message");
        String dismiss = (String)parameters.get("dismiss");
     
       // && binds tighter than ||, so this reads as title non-empty or message non-empty; e.g.
       // title "" with message "Hi" still shows the dialog.
       if (title != null && title.length() > 0 || message != null && message.length() > 0) {
           // The alert cannot be cancelled, so the callback fires only from the dismiss button.
           AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
           alertDialog.setMessage(message);
           alertDialog.setTitle(title);
           alertDialog.setCancelable(false); // Disable cancelling of modal dialog
           // Only a missing label falls back to OK; an empty string is used as given.
           alertDialog.setPositiveButton(dismiss != null ? dismiss : "OK",
               new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog,int id) {
                   callback.completed(true, payloadForAlertChoice(true));
               }
             });
           alertDialog.create();
           alertDialog.show();
       } else {
    	   callback.completed(false, null);
       }
    }

    /**
     * Two-button form of showAlert with the same empty-input rule. Confirm reports outcome true,
     * while the cancel button or cancelling the dialog reports false; all three report successful
     * true, so callers read the choice from outcome rather than from the success flag.
     */
    public void showConfirmAlert(final Context context, final Map<Object, Object> parameters, final ASNativeBridgeCallback callback) {
        String title = (String)parameters.get("title");
        String message = (String)parameters.get("message");
        String dismiss = (String)parameters.get("dismiss");
        String confirm = (String)parameters.get("confirm");
       if (title != null && title.length() > 0 || message != null && message.length() > 0) {
           AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
           alertDialog.setMessage(message);
           alertDialog.setTitle(title);
           // Closing by back press or an outside touch answers as the cancel button does.
           alertDialog.setCancelable(true); // Enable cancelling of modal dialog
           alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialogInterface) {
                   callback.completed(true, payloadForAlertChoice(false));
               }
             });
           // Here dismiss labels the negative button and confirm the positive one, each falling
           // back to a default only when missing.
           alertDialog.setNegativeButton(dismiss != null ? dismiss : "Cancel",
               new DialogInterface.OnClickListener() {
               @Override
		public void onClick(DialogInterface dialogInterface, int i) {
            	   callback.completed(true, payloadForAlertChoice(false));
               }
             });
           alertDialog.setPositiveButton(confirm != null ? confirm : "OK",
               new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog,int id) {
                   callback.completed(true, payloadForAlertChoice(true));
               }
             });
           alertDialog.create();
           alertDialog.show();
       } else {
    	   callback.completed(false, null);
       }
    }
    
    /**
     * Success means only that the view intent was started, not that anything loaded; e.g. a url of
     * "" fails at once without building an intent.
     */
    public void openURL(final Context context, final Map<Object, Object> parameters, final ASNativeBridgeCallback callback) {

        String url = (String)parameters.get("url");
        if (url != null && url.length() > 0) {
            // Uri.parse does not validate, so any non-empty string is handed to ACTION_VIEW; one
            // that no app handles is reported as failure.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            try {
                context.startActivity(browserIntent);
                callback.completed(true, null);
            } catch (ActivityNotFoundException e) {
                callback.completed(false, null);
            }
        } else {
        	callback.completed(false, null);
        }
    }
    
    /**
     * Opens the dialer prefilled with the number rather than placing the call, so no call
     * permission is involved; e.g. phone "5551234" becomes the URI tel:5551234.
     */
    public void phoneCall(final Context context, final Map<Object, Object> parameters, final ASNativeBridgeCallback callback) {

        String phone = (String)parameters.get("phone");
        if (phone != null && phone.length() > 0) {
        	String uri = "tel:" + phone;
            Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse(uri));
            try {
                context.startActivity(callIntent);
                callback.completed(true, null);
            } catch (ActivityNotFoundException e) {
                // No dialer, as on a Wi-Fi-only tablet.
                callback.completed(false, null);
            }
        } else {
        	callback.completed(false, null);
        }
    }

}
