/*
 * General helpers: a blank-string check, an API-level check, a broadcast that pauses music, CSS
 * text for fonts, and stream copying. fontCss relies on UiUtils.colorForCss for its colour value.
 * readStream builds on copy.
 */
package com.obvizo.v2.utils;

import android.content.Intent;
import android.os.Build;

import com.obvizo.v2.GBApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Utils {

    private Utils() {
    }

    public static boolean isStringValid(String s) {
        // Null, "" and whitespace-only strings are all invalid.
        return s != null && s.trim().length() > 0;
    }

    public static boolean hasHoneycomb_API11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Asks the music players of the device to pause, before a video starts.
     */
    public static void stopMediaPlayer() {
        // Sends the "pause" command broadcast; music players that listen for it pause.
        GBApplication.getAppContext().sendBroadcast(
                new Intent("com.android.music.musicservicecommand").putExtra("command", "pause"));
    }

    /**
     * The CSS declarations of a font: family, size in px, colour and alignment.
     */
    public static String fontCss(String fontName, int size, int color, String align) {
        // fontCss("Serif", 14, Color.RED, "left") gives "font-family: 'Serif'; font-size: 14px;
        // color: rgba(255,0,0,1.00); text-align: left;".
        return String.format("font-family: '%s'; font-size: %dpx; color: %s; text-align: %s;", fontName, size,
                UiUtils.colorForCss(color), align);
    }

    /**
     * The @font-face rule that loads a font from its URL, or "" without a URL.
     */
    public static String fontFaceCss(String fontName, String url) {
        // Returns "" for a null or blank URL, so the result can always be appended to a style
        // block.
        return isStringValid(url) ? String.format("@font-face { font-family: '%s'; src: url('%s'); }", fontName, url) : "";
    }

    /**
     * Copies the stream to its end and closes it.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Closes only the input stream, even when reading or writing fails; the caller keeps
        // ownership of out.
        try {
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per read, until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The bytes are decoded as UTF-8.
        return out.toString("UTF-8");
    }
}
