package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's AdSize, which is not served.
 */
public class AdSize {
    private final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    /** The anchored adaptive banner size for this width in the current orientation. */
    public static AdSize a(Context context, int widthDp) {
        return new AdSize(widthDp);
    }
}
