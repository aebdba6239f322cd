/*
 * Static helpers for colours, CSS values, screen sizes and tinted bitmaps. The CSS helpers use
 * Locale.US so the numbers keep a dot as the decimal mark. The bitmap helpers never change their
 * inputs. They draw into a new ARGB_8888 bitmap the size of the source and return that.
 */
package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;

public final class UiUtils {

    private UiUtils() {
    }

    /**
     * The colour with its alpha replaced by an opacity from 0 (transparent) to 1 (opaque).
     */
    public static int addOpacity(int color, float opacity) {
        // An opacity of 0.5 gives alpha round(127.5) = 128.
        return Color.argb(Math.round(opacity * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static String colorForCss(int color) {
        // The alpha becomes a two-decimal fraction: alpha 128 gives 0.50, and opaque red gives
        // "rgba(255,0,0,1.00)".
        return String.format(Locale.US, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color), Color.blue(color),
                Color.alpha(color) / 255f);
    }

    /**
     * A separator type of the settings ("solid", "dashed", "dotted"...) as a CSS border style; none when unset.
     */
    public static String borderTypeForCss(String type) {
        // " Dashed " becomes "dashed". A null or blank value gives "none".
        return Utils.isStringValid(type) ? type.trim().toLowerCase(Locale.US) : "none";
    }

    public static int convertDpToPixel(int dp, Context context) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Point getScreenDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The size in the current orientation, from the display metrics.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A copy of the bitmap painted in one colour, where the bitmap is not transparent.
     */
    public static Bitmap createColoredBitmap(Bitmap source, int color) {
        Paint paint = new Paint();
        // SRC_IN keeps the source's alpha and replaces its colour with the given one.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return draw(source, paint);
    }

    /**
     * The template's shape filled with the texture, repeated, or with the colour when there is no texture.
     */
    public static Bitmap createTexturedOrColoredBitmap(Bitmap template, Bitmap texture, int color) {
        if (texture == null) {
            return createColoredBitmap(template, color);
        }
        // Copies the template first. The texture is then drawn with SRC_IN, so it appears only
        // where the template is opaque, tiled from the top-left corner.
        Bitmap result = draw(template, null);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        return result;
    }

    private static Bitmap draw(Bitmap source, Paint paint) {
        // ARGB_8888 keeps the alpha channel that the SRC_IN modes depend on. A null paint copies
        // the source unchanged.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
