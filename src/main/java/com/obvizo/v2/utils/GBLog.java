/*
 * Thin static wrappers over android.util.Log, each with a fixed level. important() logs at warning
 * level. bigString() splits long text into several debug lines.
 */
package com.obvizo.v2.utils;

import android.util.Log;

/**
 * The app's log, over android.util.Log
 */
public final class GBLog {

    /** logcat cuts a message past about 4000 characters, so bigString logs in pieces of this size. */
    private static final int CHUNK = 4000;

    private GBLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        // Concatenating with "" turns a null message into "null".
        Log.w(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /** Messages that matter whatever the log level: logged as warnings. */
    public static void important(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void bigString(String tag, StringBuilder msg) {
        // 9000 characters log as the pieces 0–4000, 4000–8000 and 8000–9000. An empty builder logs
        // nothing.
        for (int start = 0; start < msg.length(); start += CHUNK) {
            Log.d(tag, msg.substring(start, Math.min(msg.length(), start + CHUNK)));
        }
    }
}
