/*
 * Wraps one AdView for a banner placed in a FrameLayout. create builds the view and adds it,
 * hidden, to the container, and the chained setters set the unit id, listener and disabled flag.
 * load sizes the banner to the screen width and requests an ad. The view stays GONE until the P
 * callback makes it visible, and a failed load hides it again; both outcomes go to the optional
 * BannerListener.
 */
package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdLoader
{
	public interface BannerListener
	{
		void onAdLoaded();

		void onAdFailed(int errorCode);
	}

	private Activity activity;
	private BannerListener listener;

	private AdView adView;
	private boolean disabled = false;

	/**
	 * Advertisement size based on the screen width in dp.
	 */
	private AdSize buildAdSize() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Width in dp: 1080 pixels at density 2.75 gives 392.7, which the cast truncates to 392.
		int adWidth = (int)(widthPixels / density);

		return AdSize.a(activity, adWidth);
	}

	private BannerAdLoader(Activity act, FrameLayout adContainer) {
		activity = act;

		adView = new AdView(act);

		// Only add view if not disabled.
		if (!disabled) {
			adContainer.addView(adView);
			adView.setVisibility(View.GONE);
		}
	}

	public static BannerAdLoader create(Activity activity, FrameLayout adContainer)
	{
		return new BannerAdLoader(activity, adContainer);
	}

	public void load() {
		if (!disabled) {
			AdRequest adRequest = new AdRequest.Builder().f();

			// The size is worked out again on each load, so it follows the current display width.
			AdSize adaptiveAdSize = buildAdSize();
			adView.setAdSize(adaptiveAdSize);
			adView.setAdListener(new AdListener()
			{
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					adView.setVisibility(View.GONE);
					if (listener != null) listener.onAdFailed(errorCode);
				}

				@Override
				public void P() {
					super.P();
					adView.setVisibility(View.VISIBLE);
					if (listener != null) listener.onAdLoaded();
				}
			});
			adView.loadAd(adRequest);
		}
	}

	public BannerAdLoader setListener(BannerListener listener)
	{
		this.listener = listener;
		return this;
	}

	public BannerAdLoader setAdUnitId(String id)
	{
		adView.setAdUnitId(id);
		return this;
	}

	public BannerAdLoader setDisabled(boolean disabled)
	{
		this.disabled = disabled;
		return this;
	}
}
