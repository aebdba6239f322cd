/*
 * Logs each web page console message at debug level, followed by its source and line in brackets.
 */
package com.obvizo.v2.utils;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient: sends the pages' console messages to the log.
 */
public class CustomWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        GBLog.d("WebConsole", message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
        // True marks the message as handled.
        return true;
    }
}
