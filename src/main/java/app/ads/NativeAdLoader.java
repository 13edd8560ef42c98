/*
 * Loads a native ad into an inflated UnifiedNativeAdView and places it in a container given by the
 * caller. The Builder collects the context, container, unit id and layout. Construction inflates
 * the layout and builds an AdLoader but sends no request, so requestAd must be called to start
 * loading. On success the ad's assets are copied into the view, the view replaces the container's
 * children and the listener is told. On failure one automatic retry is made, and loadFailed then
 * blocks further retries until a success. Only the latest ad is kept, and destroy calls b on it.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.main.R;

public class NativeAdLoader
{
	private Context context;
	private AdLoader adLoader;
	private String adUnitId;
	private UnifiedNativeAd nativeAd;

	public interface Listener
	{
		void onAdLoaded();

		void onAdFailed(int errorCode);
	}

	private Listener listener;

	/**
	 * Whether last Ad loading is failed and reloaded.
	 */
	private boolean loadFailed = false;

	private void loadAd(ViewGroup container, UnifiedNativeAdView adView) {
		adLoader = new AdLoader.Builder(context, adUnitId)
				.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
				{
					@Override public void onUnifiedNativeAdLoaded(UnifiedNativeAd
							unifiedNativeAd) {
						// With no container set in the Builder, a loaded ad is dropped without
						// populating the view or notifying the listener.
						if (container == null) return;
						if (!adLoader.b()) {
							// Clearing the flag re-arms the single retry for the next failure.
							loadFailed = false;
							populateAdView(unifiedNativeAd, adView);

							// Replacing rather than appending leaves just this one ad view in the
							// container after each success.
							container.removeAllViews();
							container.addView(adView);

							if (listener != null) listener.onAdLoaded();
						}
					}
				})
				.withAdListener(new AdListener()
				{
					@Override
					public void onAdFailedToLoad(int errorCode) {
						// Example: the first failure sets loadFailed and calls requestAd; if that
						// also fails, the flag is already set, so no further request is made. The
						// listener hears about both failures.
						if (!adLoader.b() && !loadFailed) {
							loadFailed = true;
							requestAd();
						}
						if (listener != null) listener.onAdFailed(errorCode);
					}
				})
				.a();
	}

	private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		// Only the most recent ad is kept, so the one it replaces is destroyed here and destroy()
		// releases the last.
		if (this.nativeAd != null && this.nativeAd != nativeAd) this.nativeAd.b();
		this.nativeAd = nativeAd;

		// Set the media view. Media content will be automatically populated in the media view once
		// adView.setNativeAd() is called.
		MediaView mediaView = adView.findViewById(R.id.ad_media);
		adView.setMediaView(mediaView);
		// Register native views to handle interaction.
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_icon));
		adView.setPriceView(adView.findViewById(R.id.ad_price));
		adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
		adView.setStoreView(adView.findViewById(R.id.ad_store));
		adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

		((TextView)adView.getHeadlineView()).setText(nativeAd.i());
		((TextView)adView.getBodyView()).setText(nativeAd.f());
		((Button)adView.getCallToActionView()).setText(nativeAd.g());

		// Some assets may be null; hide their views in that case.
		NativeAd.Image icon = nativeAd.j();
		if (icon == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView)adView.getIconView()).setImageDrawable(icon.a());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		// Price and store views are used only when the layout provides them.
		if (adView.getPriceView() != null) {
			if (nativeAd.o() == null) {
				adView.getPriceView().setVisibility(View.GONE);
			} else {
				adView.getPriceView().setVisibility(View.VISIBLE);
				((TextView)adView.getPriceView()).setText(nativeAd.o());
			}
		}

		if (adView.getStoreView() != null) {
			if (nativeAd.r() == null) {
				adView.getStoreView().setVisibility(View.GONE);
			} else {
				adView.getStoreView().setVisibility(View.VISIBLE);
				((TextView)adView.getStoreView()).setText(nativeAd.r());
			}
		}

		// A null rating hides the stars; otherwise the Double value is shown as a float rating.
		if (nativeAd.q() == null) {
			adView.getStarRatingView().setVisibility(View.GONE);
		} else {
			((RatingBar)adView.getStarRatingView()).setRating(nativeAd.q().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.e() == null) {
			adView.getAdvertiserView().setVisibility(View.GONE);
		} else {
			((TextView)adView.getAdvertiserView()).setText(nativeAd.e());
			adView.getAdvertiserView().setVisibility(View.VISIBLE);
		}

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAd);
	}

	/**
	 * When parent view destroyed.
	 */
	public void destroy() {
		// Destroy old native ad instance.
		if (nativeAd != null) nativeAd.b();
	}

	/**
	 * In case of failed to load ad.
	 */
	public void requestAd() {
		// The request is built fresh on each call and sent through the loader created at
		// construction, so retries report to the same listeners.
		AdRequest adRequest = new AdRequest.Builder()
				.e("76C8BD378FED461A6F19DDCDDB38DD77")
				.e("DB7C0096C23980396FCF3697E88530B6")
				.e("1570DC8831ADB8EB9BE240E007F496A0")
				.e("76CDB9EB73830EC07A283B6441424F70")
				.e("B3EEABB8EE11C2BE770B684D95219ECB")
				.f();
		adLoader.loadAd(adRequest);
	}

	/**
	 * Set listener for getting callback of ad callbacks.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private NativeAdLoader(Context context, FrameLayout container, String adUnitId, @LayoutRes
			int layoutId) {
		this.context = context;
		this.adUnitId = adUnitId;

		// Any layout id of zero or less, including the Builder default of 0, falls back to the
		// bundled native_ad_view layout.
		if (layoutId <= 0) layoutId = R.layout.native_ad_view;

		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated without a parent and is attached to the container only when an ad
		// loads.
		UnifiedNativeAdView adView = (UnifiedNativeAdView)inflater.inflate(layoutId, null);
		// The same adView instance is reused for every later load, so each success fills it again.
		loadAd(container, adView);
	}

	public static class Builder
	{
		private String adUnitId;
		private FrameLayout container;
		private int layoutId;
		private Context context;

		public Builder(Context ctx) {
			context = ctx;
		}

		public NativeAdLoader build() {
			// Unset fields stay null or 0, and a null container makes every loaded ad be
			// discarded.
			return new NativeAdLoader(context, container, adUnitId, layoutId);
		}

		public Builder setAdUnitId(String adUnitId) {
			this.adUnitId = adUnitId;
			return this;
		}

		public Builder setLayoutId(@LayoutRes int layoutId) {
			this.layoutId = layoutId;
			return this;
		}

		public Builder setContainer(FrameLayout container) {
			this.container = container;
			return this;
		}
	}
}
