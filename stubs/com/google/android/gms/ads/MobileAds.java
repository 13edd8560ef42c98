package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's MobileAds, which is not served.
 */
public class MobileAds {
    /** Initializes the SDK; the stand-in has nothing to set up. */
    public static void h(Context context, String appId) {
    }
}
