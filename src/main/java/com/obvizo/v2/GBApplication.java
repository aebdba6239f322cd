package com.obvizo.v2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvizo.v2.utils.GBLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The entry point of the application
 */
public class GBApplication extends Application {
	
    private static final String TAG = GBApplication.class.getSimpleName();
    /**
     * This is null until onCreate runs, and CommonConstants and GCMIntentService read it in their
     * static initializers.
     */
    private static Context context;

    public static String httpLogin = null;
    public static String httpPassword = null;

    /**
     * Callers pair incrementCounter with decrementCounter, and a value of zero is treated as the
     * app being in background.
     */
    private static int mCounterForBackground = 0;

    private static int mNavigationDepth = 0;

    private static boolean mIsSandBoxApp = false;

    private static String mSandboxAppBaseUrl = null;

    private static String mCurrentAppCacheDirectoryPrefix = "";

    private static String mApiKey = null;
    private static String mApiSecret = null;
    private static String mAppName = null;
    private static Bitmap mAppIcon = null;
    private static Bitmap mAppSplashscreen = null;

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();

        // This must be assigned first in onCreate, before anything that can load CommonConstants.
        context = getApplicationContext();

        // A missing or outdated Play services install is only logged, and startup continues.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (errorCode != ConnectionResult.SUCCESS) {
            GBLog.e(TAG, GooglePlayServicesUtil.getErrorString(errorCode));
        }

        // If mIsSandBoxApp == TRUE, we will use the mSandboxAppBaseUrl as base url, and not the value of CommonConstants.BASE_URL
        mIsSandBoxApp = getPackageManager().getLaunchIntentForPackage(getPackageName())
                .getComponent().getClassName().contains("com.obvizo.mygoodbarber");

        GBLog.important(TAG, "" + mIsSandBoxApp);
    }

    public static Context getAppContext() {
        return context;
    }

    public static Resources getAppResources() {
        return context.getResources();
    }

    public static AssetManager getAppAssetManager() {
        return context.getAssets();
    }

    /**
     * Increments the background counter So we can know if the app is in foreground or background
     */
    public static void incrementCounter() {
        mCounterForBackground++;
        GBLog.d(TAG, "counterBackground;" + String.valueOf(mCounterForBackground));

    }

    /**
     * Decrements the background counter
     */
    public static void decrementCounter() {
        mCounterForBackground--;
        GBLog.d(TAG, "counterBackground;" + String.valueOf(mCounterForBackground));

        // Nothing stops the count going below zero. The background message is logged only when it
        // lands exactly on zero.
        if (mCounterForBackground == 0) {
            GBLog.d(TAG, "applicatiion is in background");
        }
    }

    /**
     * Return the current state of the background counter
     */
    public static int getCounterStateForBackground() {
        return mCounterForBackground;
    }

    /**
     * Returns the depth of the navigation by counting the number of created activity
     */
    public static int getNavigationDepth() {
        return mNavigationDepth;
    }

    /**
     * Increments the navigation depth by one
     */
    public static void incrementNavigationDepth() {
        mNavigationDepth++;
        GBLog.d(TAG, "navigationDepth;" + String.valueOf(mNavigationDepth));
    }

    /**
     * Decrements the navigation depth by one
     */
    public static void decrementNavigationDepth() {
        // There is no lower bound, so an unmatched decrement makes the depth negative.
        mNavigationDepth--;
        GBLog.d(TAG, "navigationDepth;" + String.valueOf(mNavigationDepth));
    }

    /**
     * Returns the base url, either from the default CommonConstants.BASE_URL or the Sandbox url
     */
    public static String getAppBaseUrl() {
        // The sandbox URL wins only when the flag is set and the URL is non-null and non-empty. A
        // null or "" URL falls back to BASE_URL.
        if (mIsSandBoxApp && mSandboxAppBaseUrl != null && mSandboxAppBaseUrl.length() > 0) {
            return mSandboxAppBaseUrl;
        } else {
            return CommonConstants.BASE_URL;
        }
    }

    /**
     * Keep this condition identical to the one in getAppBaseUrl, since the key, secret and name
     * all switch on it.
     */
    public static boolean isSandboxApp() {
        return (mIsSandBoxApp && mSandboxAppBaseUrl != null && mSandboxAppBaseUrl.length() > 0);
    }

    public static String getSandboxDirPrefix() {
        return mCurrentAppCacheDirectoryPrefix;
    }

    public static String getApiKey() {
        // In sandbox mode the sandbox value is returned even when it is null. Unlike the icon,
        // there is no fallback here.
        return isSandboxApp() ? mApiKey : CommonConstants.WM_API_KEY;
    }

    public static String getApiSecretKey() {
        return isSandboxApp() ? mApiSecret : CommonConstants.WM_API_SECRET;
    }

    /**
     * Returns the application name, acccording to the type of app (normal or sandbox).
     */
    public static String getAppName() {
        return isSandboxApp() ? mAppName : CommonConstants.APP_NAME;
    }

    /**
     * Returns mAppIcon if it is a sandbox application, otherwise returns the default application's icon.
     */
    public static Bitmap getAppIcon() {
        // This falls back to the bundled icon when the sandbox bitmap is null, and the resource is
        // decoded again on every call.
        if (isSandboxApp() && mAppIcon != null) {
            return mAppIcon;
        } else {
            return BitmapFactory.decodeResource(GBApplication.getAppResources(), R.drawable.icon);
        }
    }

    /**
     * Returns the drawable of the application's splashscreen, acccording to the location of the file (default or sandboxed).
     */
    public static Bitmap getAppSplashscreen() {
        if (isSandboxApp() && mAppSplashscreen != null) {
            return mAppSplashscreen;
        } else {
            return BitmapFactory.decodeResource(GBApplication.getAppResources(), R.drawable.custom_default_splashscreen);
        }

    }
}
