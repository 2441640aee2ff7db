package com.pelvofen.airservicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

    @Test
    public void startLoadsThePageAndAsksForCustomerDetails() throws Exception {
        Page page = Page.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof ASApplication);
        assertEquals(Page.URL, shadowOf(page.activity.webView).getLastLoadedUrl());
        assertEquals(true, page.received("request-customer-details").getBoolean("successful"));
    }

    @Test
    public void timezoneAnswersTheDeviceTimezone() throws Exception {
        Page page = Page.start();
        page.send("request-timezone", "{}");

        JSONObject reply = page.received("response-timezone");
        assertTrue(reply.getBoolean("successful"));
        TimeZone zone = TimeZone.getDefault();
        assertEquals(zone.getDisplayName(false, TimeZone.LONG), reply.getJSONObject("data").getString("name"));
        assertEquals(zone.getDisplayName(false, TimeZone.SHORT), reply.getJSONObject("data").getString("abbreviation"));
    }
}
