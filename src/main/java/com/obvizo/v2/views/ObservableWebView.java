/*
 * A WebView subclass that declares the scroll callback interface; its onScroll takes the left and
 * top offsets, and ObservableScrollView calls it.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the detail pages, and the callback that hears their scrolling
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
