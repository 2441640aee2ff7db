/*
 * Stand-in for the Jockey bridge library (com.jockeyjs), which no registry serves here. It does the
 * bridge's real work between the page and the native handlers; see JockeyImpl for its URL format.
 */
package com.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {

    void configure(WebView webView);

    void setWebViewClient(WebViewClient client);

    void on(String type, JockeyHandler handler);

    void send(String type, WebView webView, Object payload);
}
