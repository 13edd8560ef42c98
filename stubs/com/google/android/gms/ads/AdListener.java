package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener (pre-20 API), which is not served. Every load of this
 * stand-in fails with "no fill", through both failure callbacks.
 */
public abstract class AdListener {
    /** The ad was closed. */
    public void A() {
    }

    /** Loading failed. */
    public void I(l error) {
    }

    /** The ad loaded. */
    public void P() {
    }

    /** Loading failed, with an error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
