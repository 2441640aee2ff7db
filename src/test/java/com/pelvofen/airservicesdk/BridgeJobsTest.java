/*
 * Exercises the JavaScript bridge of ASWebActivity one message at a time. Each test starts the
 * activity through Page, sends a request as the page would, and reads the reply that the bridge
 * last evaluated in the WebView. Replies are either {"successful":true} with optional data, or
 * {"successful":false}. For dialogs, the reply only appears once a button or cancel has run on the
 * main looper. Several tests turn on Robolectric's checkActivities, so that starting an intent no
 * activity can handle fails, which covers the error answer.
 */
package com.pelvofen.airservicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

    @Test
    public void startLoadsThePageAndAsksForCustomerDetails() throws Exception {
        // Start already runs setup, so the page has been loaded and has received its first message
        // before any request is sent.
        Page page = Page.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof ASApplication);
        assertEquals(Page.URL, shadowOf(page.activity.webView).getLastLoadedUrl());
        // Right after start, the last message to the page is a request for customer details, not a
        // response.
        assertEquals(true, page.received("request-customer-details").getBoolean("successful"));
    }

    @Test
    public void timezoneAnswersTheDeviceTimezone() throws Exception {
        Page page = Page.start();
        page.send("request-timezone", "{}");

        JSONObject reply = page.received("response-timezone");
        assertTrue(reply.getBoolean("successful"));
        // The expected names come from the JVM's default zone, using the standard-time (daylight
        // false) long and short names, so the test holds in any zone.
        TimeZone zone = TimeZone.getDefault();
        assertEquals(zone.getDisplayName(false, TimeZone.LONG), reply.getJSONObject("data").getString("name"));
        assertEquals(zone.getDisplayName(false, TimeZone.SHORT), reply.getJSONObject("data").getString("abbreviation"));
    }

    @Test
    public void alertShowsItsTextsAndItsButtonAnswersTrue() throws Exception {
        Page page = Page.start();
        page.send("request-alert", "{\"title\":\"Hello\",\"message\":\"Welcome\",\"dismiss\":\"Close\"}");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
        assertEquals("Welcome", shadowOf(dialog).getMessage().toString());
        // An alert cannot be cancelled, so its one button is the only way to get an answer.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the reply is read.
        ShadowLooper.idleMainLooper();
        JSONObject reply = page.received("response-alert");
        assertTrue(reply.getBoolean("successful"));
        assertTrue(reply.getJSONObject("data").getBoolean("outcome"));

        // Reset clears the latest dialog, so the null below shows that the request with empty
        // texts opened none.
        ShadowAlertDialog.reset();
        page.send("request-alert", "{\"title\":\"\",\"message\":\"\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("{\"successful\":false}", page.received("response-alert").toString());
    }

    @Test
    public void confirmAnswersTheButtonThatWasClicked() throws Exception {
        Page page = Page.start();
        String request = "{\"message\":\"Pay now?\",\"confirm\":\"Yes\",\"dismiss\":\"No\"}";
        page.send("request-confirm", request);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Unlike the alert, a confirm can be cancelled, and cancelling answers false.
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.received("response-confirm").getJSONObject("data").getBoolean("outcome"));

        // back or an outside touch answers as the cancel button
        page.send("request-confirm", request);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(page.received("response-confirm").getJSONObject("data").getBoolean("outcome"));

        page.send("request-confirm", request);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject reply = page.received("response-confirm");
        assertTrue(reply.getBoolean("successful"));
        assertFalse(reply.getJSONObject("data").getBoolean("outcome"));

        // A request with no message and no buttons is answered with a failure.
        page.send("request-confirm", "{}");
        assertEquals("{\"successful\":false}", page.received("response-confirm").toString());
    }

    @Test
    public void openUrlViewsTheUrlAndAnEmptyOneIsAnError() throws Exception {
        Page page = Page.start();
        page.send("request-open-url", "{\"url\":\"https://pelvofen.example/offers\"}");

        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pelvofen.example/offers", view.getDataString());
        assertEquals("{\"successful\":true}", page.received("response-open-url").toString());

        // An empty URL starts nothing and fails.
        page.send("request-open-url", "{\"url\":\"\"}");
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertEquals("{\"successful\":false}", page.received("response-open-url").toString());

        // With checkActivities on, starting an intent that no activity resolves throws; nothing
        // handles the custom scheme, so the bridge answers failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.send("request-open-url", "{\"url\":\"pelvofen://offers\"}");
        assertEquals("{\"successful\":false}", page.received("response-open-url").toString());
    }

    @Test
    public void phoneCallOpensTheDialerAndAnEmptyPhoneIsAnError() throws Exception {
        Page page = Page.start();
        page.send("request-phonecall", "{\"phone\":\"5550100\"}");

        Intent dial = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number is given the tel: scheme and opened with the dial action, not the call
        // action.
        assertEquals("tel:5550100", dial.getDataString());
        assertEquals("{\"successful\":true}", page.received("response-phonecall").toString());

        page.send("request-phonecall", "{\"phone\":\"\"}");
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertEquals("{\"successful\":false}", page.received("response-phonecall").toString());

        // a device with no dialer
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.send("request-phonecall", "{\"phone\":\"5550100\"}");
        assertEquals("{\"successful\":false}", page.received("response-phonecall").toString());
    }

    /**
     * Records the customer map handed to onCustomerUpdated, so the test can read it after the
     * message.
     */
    public static class CustomerActivity extends ASWebActivity {
        Map<Object, Object> customer;

        @Override
        public void onCustomerUpdated(Map<Object, Object> customer) {
            this.customer = customer;
        }
    }

    @Test
    public void customerDetailsReachOnCustomerUpdated() {
        Page page = Page.start(CustomerActivity.class);
        // The customer JSON arrives as nested maps: the address object becomes a Map of its own.
        page.send("response-customer-details", "{\"name\":\"Ada\",\"address\":{\"city\":\"Leeds\"}}");

        Map<Object, Object> customer = ((CustomerActivity) page.activity).customer;
        assertEquals("Ada", customer.get("name"));
        assertEquals("Leeds", ((Map<?, ?>) customer.get("address")).get("city"));
    }

    @Test
    public void hostActionClosesTheActivity() {
        Page page = Page.start();
        page.send("request-host-action", "{}");

        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void pushTokenAnswersTheStoredTokenOrAnError() throws Exception {
        Page page = Page.start();
        // Before any token has been stored, the reply carries an error string instead of data.
        page.send("request-push-device-token", "{}");
        JSONObject reply = page.received("response-push-device-token");
        assertFalse(reply.getBoolean("successful"));
        assertEquals("Device token not available", reply.getString("error"));

        // Stored through the static helper with the activity as context; the next request reads it
        // back.
        ASWebActivity.addPushDeviceToken(page.activity, "token-42");
        page.send("request-push-device-token", "{}");
        reply = page.received("response-push-device-token");
        assertTrue(reply.getBoolean("successful"));
        assertEquals("token-42", reply.getJSONObject("data").getString("deviceToken"));
    }

    @Test
    public void pushNotificationsFromPelvofenReachThePage() throws Exception {
        Page page = Page.start();
        Bundle push = new Bundle();
        push.putString("source", "PelvoFen");
        push.putString("alert", "Your order is ready");
        push.putString("com.urbanairship.push.PUSH_ID", "push-7");
        // The push goes through the static current field, which Page.start clears and the newly
        // started activity sets again.
        ASWebActivity.current.notificationReceived(push);
        ShadowLooper.idleMainLooper();

        JSONObject data = page.received("response-push-notification").getJSONObject("data");
        assertEquals("PelvoFen", data.getString("source"));
        assertEquals("Your order is ready", data.getString("alert"));
        // The push id, stored under the com.urbanairship key, reaches the page under the key "_".
        assertEquals("push-7", data.getString("_"));

        // Only pushes whose source is PelvoFen reach the page: after the source changes, the last
        // evaluated script is the very same string object, so nothing new was run.
        String last = page.lastScript();
        push.putString("source", "other");
        ASWebActivity.current.notificationReceived(push);
        ShadowLooper.idleMainLooper();
        assertSame(last, page.lastScript());
    }

    @Test
    public void backIsSentToThePageAndKeepsTheActivityOpen() throws Exception {
        Page page = Page.start();
        // onKeyDown consumes back by returning true, and the page gets an event naming the key
        // path.
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertEquals("onKeyDown-back", page.received("response-event-back").getJSONObject("data").getString("event"));

        // onBackPressed sends its own event name and does not finish the activity.
        page.activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("onBackPressed", page.received("response-event-back").getJSONObject("data").getString("event"));
        assertFalse(page.activity.isFinishing());
    }
}
