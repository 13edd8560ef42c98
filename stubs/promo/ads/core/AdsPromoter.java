package promo.ads.core;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the promo ad library, which is not served: there is never a promo to show, so a
 * call only logs that.
 */
public class AdsPromoter {
    public static final String TAG = "AdsPromoter";

    public static void showAds(Activity activity) {
        Log.i(TAG, "no promo to show in " + activity.getClass().getSimpleName());
    }
}
