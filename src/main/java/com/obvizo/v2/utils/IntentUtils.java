/*
 * Starts other apps through implicit intents from the given activity. startActivity throws
 * ActivityNotFoundException when no app takes the intent.
 */
package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Opens the URL in the app that handles it: a browser, the dialer, a map...
     */
    public static void doActionView(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendMail(String email, Activity activity) {
        // ACTION_SENDTO with a mailto: URI is offered only to mail apps.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }
}
