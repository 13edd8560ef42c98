/*
 * A process-wide singleton list of UnifiedNativeAd objects. Callers add ads and read them by index
 * or as the whole list, and destroyAll calls b on each ad and then empties the list.
 */
package app.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * To cache all loaded Native Ad
 */
public class NativeAdCache
{
	private static NativeAdCache instance;

	private List<UnifiedNativeAd> ads = new ArrayList<>();

	private NativeAdCache() {
	}

	public static NativeAdCache getInstance() {
		if (instance == null) {
			synchronized (NativeAdCache.class) {
				if (instance == null) instance = new NativeAdCache();
			}
		}
		return instance;
	}

	public void add(UnifiedNativeAd nativeAd) {
		ads.add(nativeAd);
	}

	public void destroyAll() {
		for (UnifiedNativeAd ad : ads) {
			ad.b();
		}
		ads.clear();
	}

	public UnifiedNativeAd get(int index) {
		return ads.get(index);
	}

	public List<UnifiedNativeAd> getAll() {
		// The backing list itself is returned, so changes made by callers alter the cache.
		return ads;
	}
}
