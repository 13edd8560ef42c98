/*
 * Runs the banner, interstitial and native ad helpers under Robolectric and records every callback
 * in one list. The single Listener is registered with each helper, and idle drains the main looper
 * so posted results are delivered before the asserts. Each request here ends in failure code 3, so
 * the tests check how many failures each helper reports and what it does with its views. The last
 * test adds two local UnifiedNativeAd subclasses to the shared cache and checks that destroyAll
 * reaches both in order and empties it.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ad helpers on the ad stand-in, which never fills a request. */
@RunWith(RobolectricTestRunner.class)
public class AdHelpersTest {
    /** Failure codes heard, with -1 for a load and -2 for a close. */
    private final List<Integer> failures = new ArrayList<>();
    private final Listener listener = new Listener();

    /**
     * One object serves all three listener types, so every test can compare a single ordered list
     * of codes.
     */
    private class Listener implements BannerAdLoader.BannerListener, InterstitialAdLoader.InterstitialListener, NativeAdLoader.Listener {
        @Override
        public void onAdLoaded() {
            failures.add(-1);
        }

        @Override
        public void onAdFailed(int errorCode) {
            failures.add(errorCode);
        }

        @Override
        public void onAdClosed() {
            failures.add(-2);
        }
    }

    /**
     * Results are posted to the main looper, so assertions made without draining it would still
     * see an empty list.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBannerWithoutAdStaysHiddenAndTellsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        BannerAdLoader.create(activity, container).setAdUnitId("banner").setListener(listener).load();
        idle();
        assertEquals(List.of(3), failures);
        // The banner's view is the container's first child and is set to GONE after the failure.
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
    }

    @Test
    public void interstitialsLoadAgainInsteadOfShowingWhenNothingIsLoaded() {
        // The manager keeps static state, so it is released before and after to keep other tests
        // from seeing this one's loads.
        InterstitialManager.release();
        InterstitialManager.initWithListener(Robolectric.buildActivity(Activity.class).get(), "full", listener);
        idle();
        assertEquals(1, failures.size());
        // None of these three calls finds a loaded ad, and each one triggers a new request whose
        // failure adds another 3, giving three in total.
        InterstitialManager.show();
        idle();
        InterstitialManager.showIfIntervalElapsed(0);
        idle();
        InterstitialManager.showIfEnabled(false);
        idle();
        assertEquals(List.of(3, 3, 3), failures);
        InterstitialManager.release();
    }

    @Test
    public void nativeAdsRetryOnceThenReportEachFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        NativeAdLoader loader = new NativeAdLoader.Builder(activity).setContainer(container).setAdUnitId("native").build();
        loader.setListener(listener);
        loader.requestAd();
        idle();
        // The first request fails twice because the loader tries again once; the second request
        // adds only one more failure, and no ad view is ever added to the container.
        assertEquals(List.of(3, 3), failures);
        loader.requestAd();
        idle();
        assertEquals(List.of(3, 3, 3), failures);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theNativeAdCacheDestroysWhatItHolds() {
        List<String> destroyed = new ArrayList<>();
        UnifiedNativeAd first = new TestAd("first", destroyed);
        UnifiedNativeAd second = new TestAd("second", destroyed);
        // getInstance returns a shared cache, so this test empties it again with destroyAll before
        // finishing.
        NativeAdCache cache = NativeAdCache.getInstance();
        cache.add(first);
        cache.add(second);
        // Ads are indexed in the order added, so index 1 is the second ad.
        assertSame(second, cache.get(1));
        cache.destroyAll();
        assertEquals(List.of("first", "second"), destroyed);
        assertTrue(cache.getAll().isEmpty());
    }

    /**
     * The abstract methods get empty bodies; b records the ad's name, and the list the test fills
     * only through b shows that destroyAll calls it on each ad.
     */
    private static final class TestAd extends UnifiedNativeAd {
        private final String name;
        private final List<String> destroyed;

        TestAd(String name, List<String> destroyed) {
            this.name = name;
            this.destroyed = destroyed;
        }

        @Override public void b() { destroyed.add(name); }
        @Override public String e() { return null; }
        @Override public String f() { return null; }
        @Override public String g() { return null; }
        @Override public String i() { return name; }
        @Override public NativeAd.Image j() { return null; }
        @Override public String o() { return null; }
        @Override public Double q() { return null; }
        @Override public String r() { return null; }
    }
}
