/*
 * Runs the PayPal and Android Pay requests of the bridge end to end against BraintreeGateway and
 * PayPalSite. Before each test, a browser activity that handles https views is registered and the
 * page is started; after each test, the gateway is closed. The PayPal test comes back through
 * BraintreeBrowserSwitchActivity, with the pause, stop, restart and resume of a browser round trip
 * around it. The Android Pay test plays the platform by running each activity the host starts for
 * a result and feeding that result back.
 */
package com.pelvofen.airservicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.braintreepayments.api.BraintreeBrowserSwitchActivity;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.WalletActivity;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import braintree.BraintreeGateway;
import paypal.PayPalSite;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private BraintreeGateway gateway;
    private Application app;
    private Page page;

    @Before
    public void startWithABrowserAndTheGateway() throws Exception {
        gateway = new BraintreeGateway();
        app = RuntimeEnvironment.getApplication();
        // Without an activity for https views, the library would have nowhere to open the PayPal
        // page.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addCategory(Intent.CATEGORY_BROWSABLE);
        https.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, https);
        page = Page.start();
    }

    @After
    public void stopTheGateway() {
        gateway.close();
    }

    /** The page asks for PayPal details; returns what the library opened in the browser. */
    private Uri requestPayPal() throws Exception {
        // The browser is opened from the application context and not at once, so await polls the
        // application's started activities until one appears.
        page.send("request-paypal-details", "{\"client_token\":\"" + gateway.clientToken() + "\"}");
        return Page.await(() -> shadowOf(app).getNextStartedActivity()).getData();
    }

    @Test
    public void payPalAuthorizesAnAccountAndAnswersItsNonce() throws Exception {
        Uri opened = requestPayPal();
        assertEquals("checkout.paypal.com", opened.getHost());

        // nanoTime makes the code unique, so the lastCode check proves that this login reached the
        // gateway.
        String code = "auth-code-" + System.nanoTime();
        Uri back = PayPalSite.login(app, opened, code, "ada@pelvofen.example");
        // The host is paused and stopped while the browser is in front. The return URI is then
        // given to the switch activity, and the reply is awaited after restart and resume.
        page.controller.pause().stop();
        Robolectric.buildActivity(BraintreeBrowserSwitchActivity.class, new Intent(Intent.ACTION_VIEW, back)).create();
        page.controller.restart().resume();
        // await needs a non-null value, so no match maps to null and a match to true.
        Page.await(() -> page.lastScript().contains("response-paypal-details") ? true : null);

        JSONObject reply = page.received("response-paypal-details");
        assertTrue(reply.getBoolean("successful"));
        assertEquals(gateway.lastNonce, reply.getJSONObject("data").getString("nonce"));
        assertEquals(code, gateway.lastCode);
    }

    /** The platform runs the activity that the host started for a result and hands that back. */
    private Intent deliverResult() {
        // Takes the next activity started for a result, creates it, and hands its result code and
        // intent back to the host, as the platform would.
        ShadowActivity host = shadowOf(page.activity);
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        Activity service = Robolectric.buildActivity(WalletActivity.class, started.intent).create().get();
        host.receiveResult(started.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
        return shadowOf(service).getResultIntent();
    }

    @Test
    public void androidPayTurnsTheFullWalletIntoANonceForThePage() throws Exception {
        // The PayPal request is sent first, so the gateway's client token has reached the library
        // before Android Pay is requested.
        requestPayPal();
        page.send("request-android-pay", "{}");
        // The first activity result is only handed back; the second one carries the full wallet.
        deliverResult();
        FullWallet wallet = deliverResult().getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
        Page.await(() -> page.lastScript().contains("response-paypal-details") ? true : null);

        JSONObject reply = page.received("response-paypal-details");
        assertTrue(reply.getBoolean("successful"));
        // The expected nonce is the one in the first androidPayCards entry of the wallet's token
        // JSON.
        String nonce = new JSONObject(wallet.getPaymentMethodToken().getToken())
                .getJSONArray("androidPayCards").getJSONObject(0).getString("nonce");
        assertEquals(nonce, reply.getJSONObject("data").getString("nonce"));
    }
}
