package com.pelvofen.airservicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays Android and the web page: launches ASWebActivity as the launcher does, sends the page's
 * bridge URLs to the WebView's client and reads what the bridge last sent to the page.
 */
final class Page {

    static final String URL = "https://pelvofen.example/page.html";
    private static final Pattern MESSAGE = Pattern.compile("jockey\\.trigger\\(\"([^\"]*)\", (.*)\\)", Pattern.DOTALL);

    final ActivityController<? extends ASWebActivity> controller;
    final ASWebActivity activity;

    private Page(ActivityController<? extends ASWebActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    static Page start() {
        return start(ASWebActivity.class);
    }

    static Page start(Class<? extends ASWebActivity> activityClass) {
        ASWebActivity.current = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);
        launch.setClass(app, activityClass).putExtra("url", URL);
        return new Page(Robolectric.buildActivity(activityClass, launch).setup());
    }

    /** The page sends a bridge message; payload is its JSON object. */
    void send(String type, String payload) {
        shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "jockey://" + type + "?" + Uri.encode(payload));
        ShadowLooper.idleMainLooper();
    }

    /** The script the bridge last ran in the page, or null. */
    String lastScript() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /** The payload of the message the bridge last sent, which must be of the given type. */
    JSONObject received(String type) throws Exception {
        String script = lastScript();
        assertNotNull("the page received nothing", script);
        Matcher message = MESSAGE.matcher(script);
        assertEquals(true, message.matches());
        assertEquals(type, message.group(1));
        return new JSONObject(message.group(2));
    }

    /** Runs the main looper until the condition gives a value, for at most 10 s. */
    static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
