/*
 * Turns an internal link into an intent for RootActivity that carries the section id taken from
 * the link's host part. The return value tells the caller whether it must open the URL some other
 * way.
 */
package com.obvizo.v2.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.activities.RootActivity;

/**
 * Opens the app's internal links: CommonConstants.DEEP_LINKING_CUSTOM_SCHEME followed by a section id,
 * such as "scheme://1001"
 */
public class GBLinksManager {

    private static final GBLinksManager INSTANCE = new GBLinksManager();

    /** Hears an internal link that names no section of the app. */
    public interface DeepLinkListener {
        void onDeepLinkingFailed(String url);
    }

    public static GBLinksManager instance() {
        return INSTANCE;
    }

    /**
     * Opens the section that an internal link names, in RootActivity; a section that does not exist goes to the
     * listener's onDeepLinkingFailed.
     *
     * @param clearTop true to close the activities above the RootActivity that shows it
     * @return false when the URL is not an internal link
     */
    public boolean launchInternalLinkChecking(Activity activity, DeepLinkListener listener, String url,
            String currentSectionId, boolean clearTop) {
        // The URL must not be null; anything not starting with the scheme is left to the caller.
        if (!url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            return false;
        }
        String sectionId = Uri.parse(url).getHost();
        if (sectionId != null && Settings.hasSection(sectionId)) {
            Intent intent = new Intent(activity, RootActivity.class).putExtra(RootActivity.EXTRA_SECTION_ID, sectionId);
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            activity.startActivity(intent);
        } else {
            listener.onDeepLinkingFailed(url);
        }
        // True even when the section was missing, since the listener has already handled the link.
        return true;
    }
}
