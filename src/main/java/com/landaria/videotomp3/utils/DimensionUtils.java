/*
 * Converts between dp and pixels and reads the screen width. dpToPx and pxToDp share one scale
 * factor taken from the display's horizontal physical dpi. toDimensionPixels instead uses the
 * platform's unit conversion with the system display metrics.
 */
package com.landaria.videotomp3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensionUtils {
    private DimensionUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getDensity(context));
    }

    /**
     * Divides xdpi by the 160 dpi baseline. A screen with xdpi 320 gives 2.0, so dpToPx of 10
     * returns 20. Because xdpi is a measured physical value, it can differ from the density the
     * platform uses for dp.
     */
    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int toDimensionPixels(int typeValue, float size) {
        // The cast truncates toward zero, so 10.7 pixels become 10.
        return (int) TypedValue.applyDimension(typeValue, size, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / getDensity(context));
    }
}
