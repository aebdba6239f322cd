/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, which is not served: a
 * plain dialog that says what is missing.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING("The YouTube app is missing: install it to play this video.");

    private final String mMessage;

    YouTubeInitializationResult(String message) {
        mMessage = message;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(mMessage).setPositiveButton(android.R.string.ok, null).create();
    }
}
