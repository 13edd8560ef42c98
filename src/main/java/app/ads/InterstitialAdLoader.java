/*
 * Holds one InterstitialAd and shows it only when enabled, when f reports it loaded, and when the
 * minimum gap since lastShownTime has passed; if the ad is not loaded, a show call starts a new
 * load instead. load attaches a listener that passes load results and closes to the optional
 * InterstitialListener. After each close it requests a fresh ad, so one is ready for the next
 * show.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdLoader
{
	public interface InterstitialListener
	{
		void onAdLoaded();

		void onAdFailed(int errorCode);

		void onAdClosed();
	}

	private boolean enabled = true;
	private InterstitialAd interstitialAd;
	private Context context;
	private InterstitialListener listener = null;

	// Minimum interval between 2 times showing full screen ads.
	private int minInterval = 0;
	/**
	 * Starts at 0, so the first show passes any interval check.
	 */
	private long lastShownTime = 0;

	public InterstitialAdLoader(Context context) {
		this.context = context;
		interstitialAd = new InterstitialAd(context);
	}

	public static InterstitialAdLoader create(Context context) {
		return new InterstitialAdLoader(context);
	}

	public void load() {
		if (enabled) {
			AdRequest adRequest = new AdRequest.Builder().f();

			interstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void A() {
					super.A();
					// The listener set in load stays attached, so the reload after a close reports
					// through it too.
					if (listener != null) listener.onAdClosed();
					// load new ad once old ad closed.
					interstitialAd.loadAd(new AdRequest.Builder().f());
				}

				@Override public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (listener != null) listener.onAdFailed(errorCode);
				}

				@Override public void P() {
					super.P();
					if (listener != null) listener.onAdLoaded();
				}
			});

			interstitialAd.loadAd(adRequest);
		}
	}

	public InterstitialAdLoader setListener(InterstitialListener listener) {
		this.listener = listener;
		return this;
	}

	public InterstitialAdLoader setAdUnitId(String adUnitId) {
		interstitialAd.setAdUnitId(adUnitId);
		return this;
	}


	public void setMinInterval(int seconds) {
		minInterval = seconds;
	}

	/**
	 * Whether to enable show interstitial.
	 *
	 */
	public InterstitialAdLoader setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public InterstitialAdLoader setDebugMode(boolean enabled) {
		return this;
	}

	public InterstitialAdLoader(Context context, String adUnitId) {
		this.context = context;
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(adUnitId);
	}

	/**
	 * Show popup ad if it is loaded and at least minInterval seconds have passed since the last
	 * one.
	 */
	public void show() {
		if (enabled) {
			if (interstitialAd.f()) {
				// Example: with minInterval 30, a call 29999 ms after the last show is skipped and
				// one at 30000 ms shows; the long literal keeps the product in long arithmetic.
				if (System.currentTimeMillis() - lastShownTime >= minInterval * 1000L) {
					interstitialAd.o();
					lastShownTime = System.currentTimeMillis();
				}
			} else {
				load();
			}
		}
	}

	/**
	 * Show ad if it was loaded and elapsed seconds from last ad displaying > total seconds.
	 */
	public void showIfIntervalElapsed(int seconds) {
		if (enabled) {
			if (interstitialAd.f()) {
				// The comparison is strict, so with seconds 0 at least one millisecond must have
				// passed since the last show.
				if (System.currentTimeMillis() - lastShownTime > seconds * 1000)
				{
					interstitialAd.o();
					lastShownTime = System.currentTimeMillis();
				}
			} else {
				load();
			}
		}
	}
}
