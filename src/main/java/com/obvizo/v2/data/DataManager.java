/*
 * Loads places over HTTP, and the settings' images and fonts from the assets. Each network call
 * runs on a new thread and posts its result to the main looper, so listeners always run on the
 * main thread. A request's URL is made absolute and percent-encoded, then opened, and the answer
 * code also sets the deactivation flag. The JSON answer is parsed into GBMaps items. Photos take
 * the same path but are written to a cache file, and its path reaches the listener.
 */
package com.obvizo.v2.data;

import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the app's content from its server, on a background thread, and hands it to the listeners
 * on the main thread. It keeps the places it received by id, for the detail screen.
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();

    private static DataManager sInstance;

    /**
     * Written only in the main-thread callback of getItems. A later page carrying the same id
     * replaces the earlier place.
     */
    private final Map<String, GBMaps> mItems = new HashMap<String, GBMaps>();

    /** True after the server answered 403: the app has been deactivated. */
    private volatile boolean mAppDeactivate = false;

    public static synchronized DataManager instance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * The items of the section's content URL, or of its subsection's when the index is not -1.
     */
    public void getItems(IDataManager.ItemsListener listener, String sectionId, int subsectionIndex, boolean refresh) {
        // A section's own list uses -1; an index of 0 or more picks a subsection's URL from the
        // settings.
        String url = subsectionIndex == -1 ? Settings.getGbsettingsSectionsContentUrl(sectionId)
                : Settings.getGbsettingsSectionsSubsectionsContentUrl(sectionId, subsectionIndex);
        // Pages asked for this way are never release-to-load-more, and their places are always
        // kept for the detail screen.
        getItems(listener, url, sectionId, subsectionIndex, refresh, false, true);
    }

    /**
     * Fills [GEOLOC] with "latitude,longitude" of the last fix, or "" without one, then gets the items.
     */
    public void getItemsByGeoloc(IDataManager.ItemsListener listener, String url, String sectionId, int subsectionIndex,
            boolean refresh, boolean isRTLM, boolean keepItems) {
        Location location = GBGeolocManager.getInstance().getLastLocation();
        // A fix at 48.85, 2.35 gives "48.85,2.35"; every [GEOLOC] in the URL is replaced.
        String geoloc = location == null ? "" : location.getLatitude() + "," + location.getLongitude();
        getItems(listener, url.replace("[GEOLOC]", geoloc), sectionId, subsectionIndex, refresh, isRTLM, keepItems);
    }

    /**
     * Gets a page of items from the URL, relative to the app's base URL or absolute.
     *
     * @param refresh   true to skip any cached answer
     * @param isRTLM    true when the page is asked for by release-to-load-more
     * @param keepItems true to keep the items by id for the detail screen
     */
    public void getItems(final IDataManager.ItemsListener listener, String url, String sectionId, int subsectionIndex,
            final boolean refresh, final boolean isRTLM, final boolean keepItems) {
        final String absoluteUrl = encodeUrl(getItemsAbsoluteUrl(url));
        GBLog.d(TAG, "getItems " + sectionId + "/" + subsectionIndex + ": " + absoluteUrl);
        new Thread() {
            @Override
            public void run() {
                IDataManager.ItemsContainer container = null;
                // A failure before container is set (no connection, an error answer, bad JSON, no
                // "items" array) leaves it null, and the listener then gets itemsNotRetrieved.
                try {
                    // A timeout of 0 means HttpURLConnection never times out on this request.
                    JSONObject json = new JSONObject(Utils.readStream(open(absoluteUrl, refresh, 0)));
                    JSONArray items = json.getJSONArray("items");
                    container = new IDataManager.ItemsContainer();
                    container.items = new ArrayList<GBMaps>(items.length());
                    for (int i = 0; i < items.length(); i++) {
                        container.items.add(new GBMaps(items.getJSONObject(i)));
                    }
                    // isNull is true both for a missing "nextPage" and for a JSON null, so either
                    // gives null.
                    container.nextPage = json.isNull("nextPage") ? null : json.getString("nextPage");
                    container.isRTLM = isRTLM;
                } catch (Exception e) {
                    GBLog.w(TAG, "No items from " + absoluteUrl + ": " + e);
                }
                final IDataManager.ItemsContainer result = container;
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.itemsNotRetrieved();
                            return;
                        }
                        // Places are stored by id here, on the main thread, before the listener
                        // runs, so a detail screen opened from the listener finds them.
                        if (keepItems) {
                            for (GBMaps item : result.items) {
                                mItems.put(item.getId(), item);
                            }
                        }
                        listener.itemsRetrieved(result);
                    }
                });
            }
        }.start();
    }

    /** A place received earlier, or null. */
    public GBMaps getItem(String id) {
        return mItems.get(id);
    }

    public boolean isAppDeactivate() {
        return mAppDeactivate;
    }

    /**
     * Downloads the photo into the cache, then calls imageRetrieved(id, path) on the main thread. A
     * photo that can't be had is only logged.
     */
    public void getItemPhoto(final String id, String url, final IDataManager.ImageListener listener, int width,
            final int timeoutSeconds) {
        final String absoluteUrl = getItemsAbsoluteUrl(url);
        // The cache name comes from the URL's hash, so one URL always maps to one file, which a
        // later download overwrites. A hash of -1 gives "img_ffffffff".
        final File file = new File(GBApplication.getAppContext().getCacheDir(), "img_" + Integer.toHexString(absoluteUrl.hashCode()));
        new Thread() {
            @Override
            public void run() {
                try {
                    // A timeoutSeconds of 10 gives 10000 ms for both connecting and reading; 0
                    // gives no timeout.
                    Utils.copy(open(absoluteUrl, false, timeoutSeconds * 1000), new FileOutputStream(file));
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.imageRetrieved(id, file.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    // Only an IOException is caught, and in that case the listener is never
                    // called.
                    GBLog.w(TAG, "No image from " + absoluteUrl + ": " + e);
                }
            }
        }.start();
    }

    /**
     * Downloads the image into the cache and shows it in the view; then tells the listener, if any.
     */
    public void loadItemImage(String url, final ImageView view, final IDataManager.ImageListener listener) {
        // The URL doubles as the id, so the listener receives the URL as uid.
        getItemPhoto(url, url, new IDataManager.ImageListener() {
            @Override
            public void imageRetrieved(String uid, String imagePath) {
                view.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                if (listener != null) {
                    listener.imageRetrieved(uid, imagePath);
                }
            }
        }, view.getWidth(), 10);
    }

    /** An image of the settings, from the assets; null when unset or missing. */
    public Bitmap getSettingsBitmap(String path) {
        try {
            return Utils.isStringValid(path) ? BitmapFactory.decodeStream(GBApplication.getAppAssetManager().open(path)) : null;
        } catch (IOException e) {
            GBLog.w(TAG, "No settings image " + path);
            return null;
        }
    }

    /** A font of the settings, from the assets; the default font when unset. */
    public Typeface getTypeface(String path) {
        return Utils.isStringValid(path) ? Typeface.createFromAsset(GBApplication.getAppAssetManager(), path) : Typeface.DEFAULT;
    }

    public Bitmap getBitmapFromResources(int resId) {
        return BitmapFactory.decodeResource(GBApplication.getAppResources(), resId);
    }

    public String getStringFromResources(int resId) {
        try {
            return Utils.readStream(GBApplication.getAppResources().openRawResource(resId));
        } catch (IOException e) {
            // Raw resources ship with the app, so a read failure becomes an unchecked exception
            // and callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A URL relative to the app's base URL made absolute; an absolute or empty URL stays as it is.
     */
    public String getItemsAbsoluteUrl(String url) {
        if (!Utils.isStringValid(url) || url.contains("://")) {
            return url;
        }
        // One leading "/" is dropped before the base is prefixed, so "/a.json" and "a.json" both
        // give the base followed by "a.json".
        return GBApplication.getAppBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** The URL with each character that may not stand in one percent-encoded as UTF-8. */
    private static String encodeUrl(String url) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
            // Bytes of 0x80 and up are negative as Java bytes, so b <= ' ' also catches every byte
            // of a non-ASCII character: "é" becomes "%C3%A9", and a space becomes "%20". "%"
            // itself is left alone, so an already encoded URL stays as it is.
            if (b <= ' ' || b == 127 || "\"<>\\^`{|}".indexOf(b) >= 0) {
                encoded.append(String.format("%%%02X", b & 0xff));
            } else {
                encoded.append((char) b);
            }
        }
        return encoded.toString();
    }

    /** Opens the URL; a 403 marks the app deactivated, any other answer clears that mark. */
    private InputStream open(String url, boolean refresh, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With refresh true, an installed HTTP response cache is neither read nor written for this
        // request.
        connection.setUseCaches(!refresh);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // getResponseCode sends the request, and the flag is set on every request, so the latest
        // answer wins. On a 403 the getInputStream call that follows throws, so the caller gets an
        // IOException too.
        mAppDeactivate = connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN;
        return connection.getInputStream();
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
