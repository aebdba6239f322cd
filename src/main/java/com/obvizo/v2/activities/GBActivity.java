/*
 * Keeps two app-wide counts in step with each activity's lifecycle. Every activity extending this
 * class adds one to the navigation depth from creation to destruction, and one to the counter from
 * start to stop. Each increment is always undone by the matching callback.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obvizo.v2.GBApplication;

/**
 * The app's activities: each counts in the navigation depth while it exists, and in the background
 * counter while it is started.
 */
public class GBActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GBApplication.incrementNavigationDepth();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GBApplication.incrementCounter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GBApplication.decrementCounter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GBApplication.decrementNavigationDepth();
    }
}
