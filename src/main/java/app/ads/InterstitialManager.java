/*
 * Keeps one process-wide InterstitialAdLoader in a static field so any screen can show the ad.
 * init or initWithListener creates it and starts loading only when no instance exists. The show
 * and interval methods do nothing before that. release drops the reference, so a later init builds
 * a new loader.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Helps to init interstitial ad and show it at anywhere.
 */
public class InterstitialManager
{
	@SuppressLint("StaticFieldLeak")
	private static InterstitialAdLoader instance = null;

	public static void release() {
		if (instance != null) {
			instance = null;
		}
	}

	public static synchronized void init(Context context, String adUnitId) {
		if (instance == null) {
			instance = new InterstitialAdLoader(context, adUnitId);
			instance.load();
		}
	}

	public static synchronized void initWithListener(Context context, String adUnitId,
			InterstitialAdLoader.InterstitialListener listener)
	{
		if (instance == null) {
			instance = new InterstitialAdLoader(context, adUnitId);
			instance.setListener(listener);
			instance.load();
		}
	}

	public static void setInterval(int minInterval) {
		if (instance != null) {
			instance.setMinInterval(minInterval);
		}
	}

	public static void show() {
		if (instance != null) {
			instance.show();
		}
	}

	public static void showIfIntervalElapsed(int seconds) {
		if (instance != null) {
			instance.showIfIntervalElapsed(seconds);
		}
	}

	public static void showIfEnabled(boolean enabled) {
		if (instance != null && enabled) {
			// Interval 0 with the loader's strict comparison shows a loaded ad on nearly any call.
			instance.showIfIntervalElapsed(0);
		}
	}
}
