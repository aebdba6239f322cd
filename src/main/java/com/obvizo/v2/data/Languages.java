/*
 * Reads each button label from the string resources through the application context on every call,
 * so the device's current language picks the translation.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

/**
 * The labels of the app's buttons, in the app's language
 */
public final class Languages {

    /**
     * No instances; only the static getters are used.
     */
    private Languages() {
    }

    public static String getEventInfostrip() {
        return GBApplication.getAppContext().getString(R.string.languages_event_infostrip);
    }

    public static String getBrowseWebsite() {
        return GBApplication.getAppContext().getString(R.string.languages_browse_website);
    }

    public static String getSendMail() {
        return GBApplication.getAppContext().getString(R.string.languages_send_mail);
    }
}
