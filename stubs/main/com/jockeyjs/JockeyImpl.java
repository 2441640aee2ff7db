/*
 * Stand-in for the Jockey bridge library (com.jockeyjs), which no registry serves here.
 *
 * Page to native: the page loads "jockey://TYPE?PAYLOAD", PAYLOAD being URL-encoded JSON; the
 * bridge's WebViewClient calls the handler registered for TYPE with the payload as a Map (nested
 * objects as Maps, arrays as Lists) and hands every other URL to the client given by
 * setWebViewClient.
 * Native to page: send evaluates "jockey.trigger(TYPE, PAYLOAD)" in the WebView, PAYLOAD being the
 * payload as JSON.
 */
package com.jockeyjs;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JockeyImpl implements Jockey {

    static final String SCHEME = "jockey";

    private final Map<String, JockeyHandler> handlers = new HashMap<>();
    private WebViewClient delegate = new WebViewClient();

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!SCHEME.equals(uri.getScheme())) {
                    return delegate.shouldOverrideUrlLoading(view, url);
                }
                JockeyHandler handler = handlers.get(uri.getAuthority());
                if (handler != null) {
                    String json = uri.getQuery();
                    try {
                        handler.doPerform(toMap(new JSONObject(json == null || json.isEmpty() ? "{}" : json)));
                    } catch (JSONException e) {
                        throw new IllegalArgumentException("Bridge payload is not a JSON object: " + json, e);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        delegate = client;
    }

    @Override
    public void on(String type, JockeyHandler handler) {
        handlers.put(type, handler);
    }

    @Override
    public void send(String type, WebView webView, Object payload) {
        webView.evaluateJavascript("jockey.trigger(" + JSONObject.quote(type) + ", "
                + JSONObject.wrap(payload) + ")", null);
    }

    private static Map<Object, Object> toMap(JSONObject object) throws JSONException {
        Map<Object, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
