/*
 * Hosts a web page inside an activity and links it to native device features through a Jockey
 * message bridge. Each request event registered in setupNativeBridgeObservers runs a native
 * action: location, alerts, confirms, opening URLs, phone calls, timezone, PayPal and Android Pay
 * through Braintree, and the push token. It then answers with a matching response event, built by
 * ASNativeBridge and posted to the UI thread. The bridge is created in onStart, so every send
 * relies on onStart having run first. Wallet results come back through onActivityResult, and push
 * notifications arrive through notificationReceived. The push token is stored in shared
 * preferences by the static helpers at the end.
 */
package com.pelvofen.airservicesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.braintreepayments.api.AndroidPay;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.Wallet;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyHandler;
import com.jockeyjs.JockeyImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * webView, webViewClient and enableLog are not declared here and come from ASWhitelabelActivity.
 * Implementing ASWebInterface lets the bridge handlers route customer details, push data and host
 * actions to methods that subclasses can override.
 */
public class ASWebActivity extends ASWhitelabelActivity implements ASWebInterface {
    /**
     * Stays null until onStart, which is where every later send and handler registration gets it.
     */
    private Jockey jockey;
    /**
     * One manager per activity, so onPause and the stop handler end whatever the
     * request-geolocation handler started.
     */
    private final ASLocationManager locationManager = new ASLocationManager();


    /**
     * Static handle to the first live instance. onCreate sets it only when it is empty, and
     * onDestroy clears it only from that same instance, so a second instance never replaces it.
     */
    public static ASWebActivity current = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the first created instance is remembered until it is destroyed
        if (current == null) {
            current = this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this check, an instance that never became current would clear the reference held
        // for another one.
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default Jockey is configured again on every start, and the observers are registered
        // again each time, after the web view and its client are attached.
        jockey = JockeyImpl.getDefault();
        jockey.configure(webView);
        jockey.setWebViewClient(webViewClient);
        setupNativeBridgeObservers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop whenever the activity leaves the foreground and are not restarted
        // on resume; only a new request-geolocation from the page starts them again.
        locationManager.stopLocatingUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the page is asked for customer details with an empty success payload;
        // its answer arrives as response-customer-details and goes to onCustomerUpdated.
        ASNativeBridge bridge = new ASNativeBridge();
        sendOverNativeBridge("request-customer-details", webView, bridge.successPayload(null));
    }

    //-----
    // Jockey
    //-----

    private void sendOverNativeBridge(final String type, final WebView webView, final Object payload) {
        // Jockey sends touch the WebView, so each send is posted to the UI thread whatever thread
        // calls it, including the asynchronous callbacks below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jockey.send(type, webView, payload);
            }
        });
    }

    private void setupNativeBridgeObservers() {
        if (enableLog) Log.i("ASWhitelabelActivity", "SetupNativeBridgeObservers");
        // Captured as finals so the anonymous handlers and their callbacks can use them.
        final WebView theWebView = webView;
        final ASWebActivity activity = ASWebActivity.this;

        // Each handler builds a fresh ASNativeBridge to format its reply, and each reply uses the
        // request name with "response-" in place of "request-".
        jockey.on("request-geolocation", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestLocation: " + payload.toString());
                final ASNativeBridge nativeBridge = new ASNativeBridge();

                // Replies asynchronously: a location is converted into a success payload;
                // otherwise the error string is sent as an error payload. Both cases go out as
                // response-geolocation.
                locationManager.startLocatingUser(activity, new ASLocationManager.ASLocationManagerCallback() {
                    @Override
                    public void completed(Location location, String error) {
                        if (location != null) {
                            Map<String, Object> theLocation = nativeBridge.payloadForLocation(location);
                            sendOverNativeBridge("response-geolocation", theWebView, nativeBridge.successPayload(theLocation));
                        } else {
                            sendOverNativeBridge("response-geolocation", theWebView, nativeBridge.errorPayload(error));
                        }
                    }
                });

                try {
                    ((Boolean) payload.get("location_always_required")).booleanValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        jockey.on("request-geolocation-stop", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestLocationStop");
                final ASNativeBridge nativeBridge = new ASNativeBridge();
                locationManager.stopLocatingUser();
                sendOverNativeBridge("response-geolocation-stop", theWebView, nativeBridge.successPayload(null));
            }
        });

        jockey.on("request-alert", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestAlert");
                final ASNativeBridge nativeBridge = new ASNativeBridge();
                // On success the callback's own payload is passed back to the page; on failure an
                // error payload with no message is sent.
                nativeBridge.showAlert(activity, payload, new ASNativeBridge.ASNativeBridgeCallback() {
                    @Override
                    public void completed(Boolean success, Map<String, Object> payload) {
                        if (success) {
                            sendOverNativeBridge("response-alert", theWebView, nativeBridge.successPayload(payload));
                        } else {
                            sendOverNativeBridge("response-alert", theWebView, nativeBridge.errorPayload(null));
                        }
                    }
                });
            }
        });

        jockey.on("request-confirm", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestConfirm");
                final ASNativeBridge nativeBridge = new ASNativeBridge();
                nativeBridge.showConfirmAlert(activity, payload, new ASNativeBridge.ASNativeBridgeCallback() {
                    @Override
                    public void completed(Boolean success, Map<String, Object> payload) {
                        if (success) {
                            sendOverNativeBridge("response-confirm", theWebView, nativeBridge.successPayload(payload));
                        } else {
                            sendOverNativeBridge("response-confirm", theWebView, nativeBridge.errorPayload(null));
                        }
                    }
                });
            }
        });

        jockey.on("request-open-url", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestOpenURL");
                final ASNativeBridge nativeBridge = new ASNativeBridge();
                // Only success or failure is reported here; the callback's payload is not
                // forwarded, unlike the alert and confirm replies.
                nativeBridge.openURL(activity, payload, new ASNativeBridge.ASNativeBridgeCallback() {
                    @Override
                    public void completed(Boolean success, Map<String, Object> payload) {
                        if (success) {
                            sendOverNativeBridge("response-open-url", theWebView, nativeBridge.successPayload(null));
                        } else {
                            sendOverNativeBridge("response-open-url", theWebView, nativeBridge.errorPayload(null));
                        }
                    }
                });
            }
        });

        jockey.on("request-timezone", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestTimezone");
                final ASNativeBridge nativeBridge = new ASNativeBridge();
                nativeBridge.deviceTimezone(new ASNativeBridge.ASNativeBridgeCallback() {
                    @Override
                    public void completed(Boolean success, Map<String, Object> payload) {
                        if (success) {
                            sendOverNativeBridge("response-timezone", theWebView, nativeBridge.successPayload(payload));
                        } else {
                            // A failed timezone lookup gets a fixed message, while the other
                            // dialog-style handlers send none.
                            sendOverNativeBridge("response-timezone", theWebView, nativeBridge.errorPayload("Timezone not available"));
                        }
                    }
                });
            }
        });

        jockey.on("request-phonecall", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestPhoneCall");
                final ASNativeBridge nativeBridge = new ASNativeBridge();
                nativeBridge.phoneCall(activity, payload, new ASNativeBridge.ASNativeBridgeCallback() {
                    @Override
                    public void completed(Boolean success, Map<String, Object> payload) {
                        if (success) {
                            sendOverNativeBridge("response-phonecall", theWebView, nativeBridge.successPayload(null));
                        } else {
                            sendOverNativeBridge("response-phonecall", theWebView, nativeBridge.errorPayload(null));
                        }
                    }
                });
            }
        });

        // Answers the request sent in onResume and passes the raw map to onCustomerUpdated, which
        // does nothing unless a subclass overrides it.
        jockey.on("response-customer-details", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                activity.onCustomerUpdated(payload);
            }
        });

        jockey.on("request-host-action", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // With the default implementation, the page's host action closes this activity.
                activity.onHostActionTriggered();
            }
        });

        jockey.on("request-paypal-details", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {

                // Requires a client_token entry in the payload; its string form is passed to
                // Braintree unchanged.
                String clientToken = payload.get("client_token").toString();
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestPayPal token received");
                try {
                    // A new Braintree fragment is created for each request and stored in the
                    // braintree field. onActivityResult later uses that same field to tokenize
                    // Android Pay results.
                    braintree = BraintreeFragment.newInstance(activity, clientToken);
                    braintree.addListener(new PaymentMethodNonceCreatedListener() {
                        @Override
                        public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                            String nonce = paymentMethodNonce.getNonce();
                            HashMap<String, Object> retPayload = new HashMap<>();
                            ASNativeBridge bridge = new ASNativeBridge();
                            if (nonce != null) {
                                retPayload.put("nonce", nonce);
                                sendOverNativeBridge("response-paypal-details", theWebView, bridge.successPayload(retPayload));
                            } else {
                                sendOverNativeBridge("response-paypal-details", theWebView, bridge.errorPayload("Android PayPal nonce failed."));
                            }
                        }
                    });
                    // Starts PayPal account authorization; the nonce arrives later through the
                    // listener above, and a null nonce is reported as an error.
                    PayPal.authorizeAccount(braintree);
                } catch (InvalidArgumentException e) {
                    Log.e("ASWhitelabelActivity", "ERROR: braintree failed");
                    sendOverNativeBridge("response-paypal-details", theWebView, new ASNativeBridge().errorPayload(e.getMessage()));
                }

            }
        });

        jockey.on("request-android-pay", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestAndroidPay");
                // The Google API client is built on the first Android Pay request and reused by
                // later requests and by onActivityResult.
                if (google == null) {
                    google = new GoogleApiClient.Builder(activity)
                            .addApi(Wallet.API, new Wallet.WalletOptions.Builder().build())
                            .build();
                }
                // First step of the Android Pay flow: a masked wallet request for the fixed cart.
                // Its result returns to onActivityResult under REQUEST_MASKED_WALLET.
                MaskedWalletRequest maskedWalletRequest = MaskedWalletRequest.newBuilder()
                        .setCurrencyCode("USD")
                        .setEstimatedTotalPrice("10.00")
                        .setCart(androidPayCart())
                        .build();
                Wallet.Payments.loadMaskedWallet(google, maskedWalletRequest, REQUEST_MASKED_WALLET);
            }
        });

        jockey.on("request-push-device-token", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (enableLog) Log.i("ASWhitelabelActivity", "ASNativeBridgeRequestPushDeviceToken");
                // Reads the token saved by addPushDeviceToken; a null or empty string leads to the
                // error reply.
                String token = getPushDeviceToken(activity);
                ASNativeBridge bridge = new ASNativeBridge();
                if (token != null && token.length() > 0) {
                    sendOverNativeBridge("response-push-device-token", theWebView, bridge.successPayload(bridge.payloadForPushDeviceToken(token)));
                } else {
                    sendOverNativeBridge("response-push-device-token", theWebView, bridge.errorPayload("Device token not available"));
                }
            }
        });
    }

    //-----
    // Push Notifications
    //-----

    private void forwardPushNotification(Bundle data) {
        ASNativeBridge bridge = new ASNativeBridge();
        Map<String, Object> payload = bridge.payloadForPushNotification(data);
        // A null payload from ASNativeBridge means the notification is dropped and nothing is
        // sent.
        if (payload != null) {
            sendOverNativeBridge("response-push-notification", webView, bridge.successPayload(payload));
        }
    }

    //-----
    // Google Wallet
    //-----
    GoogleApiClient google;
    BraintreeFragment braintree;
    /**
     * Request codes that let onActivityResult tell masked-wallet results from full-wallet results;
     * results with any other code or without RESULT_OK are ignored here.
     */
    int REQUEST_MASKED_WALLET = 1001;
    int REQUEST_FULL_WALLET = 1002;
    public ASWebActivity activity = this;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Second step: the masked wallet's Google and merchant transaction ids are copied into a
        // full wallet request for the same cart. Its result comes back under REQUEST_FULL_WALLET.
        if (requestCode == REQUEST_MASKED_WALLET && resultCode == Activity.RESULT_OK) {
            MaskedWallet maskedWallet = data.getParcelableExtra(com.google.android.gms.wallet.WalletConstants.EXTRA_MASKED_WALLET);
            String tid = maskedWallet.getGoogleTransactionId();
            String mid = maskedWallet.getMerchantTransactionId();
            Log.i("ASWhitelabelActivity", tid + "| <-TID / MID-> |" + mid);

            FullWalletRequest fullWalletRequest = FullWalletRequest.newBuilder()
                    .setGoogleTransactionId(tid)
                    .setMerchantTransactionId(mid)
                    .setCart(androidPayCart())
                    .build();

            Wallet.Payments.loadFullWallet(google, fullWalletRequest, REQUEST_FULL_WALLET);

        } else if (requestCode == REQUEST_FULL_WALLET && resultCode == Activity.RESULT_OK) {
            // Third step: a full wallet that has a payment method token is handed to Braintree for
            // tokenization. braintree is the fragment created by the PayPal handler, so that
            // handler must have run before this branch.
            FullWallet fullWallet = data.getParcelableExtra(com.google.android.gms.wallet.WalletConstants.EXTRA_FULL_WALLET);
            Log.v("ASWhitelabelActivity", braintree.toString());
            Log.v("ASWhitelabelActivity", fullWallet.toString());
            Log.v("ASWhitelabelActivity", "tid: " + fullWallet.getGoogleTransactionId());
            Log.v("ASWhitelabelActivity", "mid: " + fullWallet.getMerchantTransactionId());
            if(fullWallet.getPaymentMethodToken() != null){
                AndroidPay.tokenize(braintree, fullWallet);
            } else {
                Log.w("ASWhitelabelActivity", "ERROR wallet.getPaymentMethodToken is null");
            }
        }
    }

    /**
     * Fixed one-item cart of 10.00 USD, with quantity 1 and unit price equal to the total. The
     * masked and the full wallet requests both use it.
     */
    private Cart androidPayCart() {
        return Cart.newBuilder()
                .setCurrencyCode("USD")
                .setTotalPrice("10.00")
                .addLineItem(LineItem.newBuilder() // Identify item being purchased
                        .setCurrencyCode("USD")
                        .setDescription("Description")
                        .setQuantity("1")
                        .setUnitPrice("10.00")
                        .setTotalPrice("10.00")
                        .build())
                .build();
    }

    //-----
    // Activity Events
    //-----

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported to the page as response-event-back and returns true without
        // calling super, so it is treated as handled here. Every other key goes to the default
        // handling, whose result is returned.
        boolean capture = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("ASWhitelabelActivity", "onKeyDown back");
            HashMap<String, Object> retPayload = new HashMap<>();
            retPayload.put("event", "onKeyDown-back");
            ASNativeBridge bridge = new ASNativeBridge();
            sendOverNativeBridge("response-event-back", webView, bridge.successPayload(retPayload));
        } else {
            capture = super.onKeyDown(keyCode, event);
        }
        return capture;
    }

    /**
     * Also reports back to the page instead of calling super, so the default finish does not
     * happen here; the page decides what back means.
     */
    public void onBackPressed() {
        Log.i("ASWhitelabelActivity", "onBackPressed");
        HashMap<String, Object> retPayload = new HashMap<>();
        retPayload.put("event", "onBackPressed");
        ASNativeBridge bridge = new ASNativeBridge();
        sendOverNativeBridge("response-event-back", webView, bridge.successPayload(retPayload));
    }

    //-----
    // WebInterfaceCallbacks
    public void notificationReceived(Bundle data) {
        String source = data.getString("source");
        // Only notifications whose source is "pelvofen", in any letter case, are forwarded; all
        // others are dropped.
        if (source != null && source.equalsIgnoreCase("pelvofen")) {
            forwardPushNotification(data);
        }
    }

    /**
     * Empty hook for subclasses; it receives the page's customer details map exactly as the bridge
     * delivered it.
     */
    public void onCustomerUpdated(Map<Object, Object> customer) {

    }

    public void onHostActionTriggered() {
        // Ends the activity; onDestroy then clears current if this instance held it.
        finish();
    }

    //-----
    // Push Token
    //-----

    public static void addPushDeviceToken(Context context, String deviceToken) {
        // A null token is ignored, so any stored token is kept. apply writes the value in the
        // background rather than waiting for the commit.
        if (deviceToken != null) {
            SharedPreferences preferences = context.getSharedPreferences("PelvoFenPreferences", Context.MODE_PRIVATE);
            preferences.edit().putString("com.pelvofen.PelvoFenSDK-deviceToken", deviceToken).apply();
        }
    }

    public static String getPushDeviceToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PelvoFenPreferences", Context.MODE_PRIVATE);
        // Returns null when no token has ever been stored.
        return preferences.getString("com.pelvofen.PelvoFenSDK-deviceToken", null);
    }

}
