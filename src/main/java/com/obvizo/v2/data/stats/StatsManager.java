/*
 * Keeps one shared instance: setDeviceToken stores the push token in the app's private stats
 * preferences, and trackEvent only writes the event to the log.
 */
package com.obvizo.v2.data.stats;

import android.content.Context;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

/**
 * Keeps the push token and logs what the user does
 */
public class StatsManager {

    public static final String DEVICE_TOKEN = "device_token";

    private static final StatsManager INSTANCE = new StatsManager();

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    public void setDeviceToken(String token) {
        // commit() writes to disk before returning, so the caller waits until the token is stored.
        GBApplication.getAppContext().getSharedPreferences(CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(DEVICE_TOKEN, token).commit();
    }

    public void trackEvent(String category, String action, String label) {
        // For example, ("video", "play", "intro") logs "video / play / intro" at info level.
        GBLog.i("StatsManager", category + " / " + action + " / " + label);
    }
}
