package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial (pre-20 API), which is not served. No ad ever loads:
 * each load tells the listener "no fill", and show does nothing.
 */
public class InterstitialAd {
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad; the listener set when the answer comes hears "no fill". */
    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(() -> listener);
    }

    /** Whether an ad is loaded: never. */
    public boolean f() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void o() {
    }
}
