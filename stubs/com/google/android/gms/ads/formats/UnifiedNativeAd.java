package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ads SDK's UnifiedNativeAd, which is not served; the stand-in loader never
 * makes one.
 */
public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** Destroys the ad. */
    public abstract void b();

    /** Advertiser. */
    public abstract String e();

    /** Body. */
    public abstract String f();

    /** Call to action. */
    public abstract String g();

    /** Headline. */
    public abstract String i();

    /** Icon. */
    public abstract NativeAd.Image j();

    /** Price. */
    public abstract String o();

    /** Star rating. */
    public abstract Double q();

    /** Store. */
    public abstract String r();
}
