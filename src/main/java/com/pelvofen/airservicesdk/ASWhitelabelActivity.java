package com.pelvofen.airservicesdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Activity that shows the page given by the starting Intent's "url" extra in a WebView.
 */
public class ASWhitelabelActivity extends Activity {

    protected WebView webView;
    protected WebViewClient webViewClient;
    protected boolean enableLog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webViewClient = new WebViewClient();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
