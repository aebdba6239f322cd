/*
 * Logs the error code, description and failing URL as one warning line.
 */
package com.obvizo.v2.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebViewClient: logs the pages that fail to load.
 */
public class CustomWebViewClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        GBLog.w("CustomWebViewClient", errorCode + " " + description + " " + failingUrl);
    }
}
