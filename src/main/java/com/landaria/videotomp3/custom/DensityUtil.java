/*
 * Converts between dp and pixels by multiplying or dividing by the screen density and rounding to
 * the nearest int; for example, 10 dp at density 1.5 gives 15 px.
 */
package com.landaria.videotomp3.custom;

import android.content.Context;

public class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getDensity(context));
    }

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / getDensity(context));
    }
}
