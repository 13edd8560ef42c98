/*
 * Starts the app from its launcher intent under Robolectric and checks what the user first sees
 * and does. startMain grants storage, runs SplashScreen, takes the activity it starts and builds
 * MainActivity from that intent, so each test begins on the home screen. homeButton finds home
 * buttons among the direct children of the layout holding btn_studio. The tests then cover the
 * denied-permission path, the toolbar's home item, the rate button's market and web links,
 * back-press handling and the SHOW_ADS broadcast.
 */
package com.landaria.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;


import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.activity.SplashScreen;
import com.landaria.videotomp3.device.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import app.audio.studio.fragment.HomeFragment;
import promo.ads.core.AdsPromoter;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The order matters: the denied-permission test expects the read permission at index 1 of the
     * request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Rule
    public final ExternalResource device = Device.rule();

    /**
     * Matches the intent the launcher sends, so SplashScreen follows its normal start path.
     */
    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashScreen.class));
        return intent;
    }

    /** Starts MainActivity the way the splash screen does, with storage granted. */
    static MainActivity startMain() {
        // Granted before the splash is built so it moves straight on instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash screen moves on", next);
        shadowOf(splash.get()).getNextStartedActivityForResult();
        assertTrue(splash.get().isFinishing());
        // MainActivity is built from the exact intent the splash started, so it receives whatever
        // extras the splash put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The home screen's button with this id; the toolbar's menu reuses btn_video and item_rate.
     */
    static View homeButton(MainActivity main, int id) {
        // Only the direct children of this layout are searched, so the toolbar's menu items with
        // the same ids are never matched.
        ViewGroup home = (ViewGroup) main.findViewById(R.id.btn_studio).getParent();
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i).getId() == id) return home.getChildAt(i);
        }
        throw new AssertionError("no home button " + id);
    }

    @Test
    public void launcherWithStorageGrantedShowsHome() {
        MainActivity main = startMain();
        for (int id : new int[]{R.id.btn_studio, R.id.btn_video, R.id.btn_video_to_mp3, R.id.btn_audio_cutter, R.id.btn_effect, R.id.item_rate}) {
            assertEquals(View.VISIBLE, homeButton(main, id).getVisibility());
        }
        // No ad is served: the banner stays empty and the native ad slot keeps its background.
        assertEquals(0, main.findViewById(R.id.layout_ad_banner).getHeight());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_bg).getVisibility());
    }

    @Test
    public void launcherAsksForStorageAndMovesOnWhenDenied() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowToast.getTextOfLatestToast(), splash.get().getString(R.string.need_permission));
        // Without a grant the splash toasts need_permission and requests storage permissions.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(splash.get()).getNextStartedActivity();
        // After one queued start is taken, none remains, so the splash has not yet moved on.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());

        // Request code 55 with both permissions denied; the splash still opens MainActivity.
        splash.get().onRequestPermissionsResult(55, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void toolbarHomeItemOpensHomeFragment() {
        MainActivity main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.btn_video, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.lnMain);
        assertTrue(shown instanceof HomeFragment);
        assertEquals(main.getString(R.string.app_name), ((Toolbar) shown.getView().findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void rateOpensTheMarketOrTheWebPage() {
        MainActivity main = startMain();
        // With activity checking on, starting an intent no installed activity handles fails, so
        // which handlers are registered decides which link the rate button opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        registerHandler("http");
        homeButton(main, R.id.item_rate).performClick();
        // With only an http handler installed, the rate button opens a web link.
        assertEquals("http", shadowOf(main).getNextStartedActivity().getData().getScheme());

        registerHandler("market");
        homeButton(main, R.id.item_rate).performClick();
        // Once a market handler exists, the market link with the app's package id is used.
        assertEquals("market://details?id=com.landaria.videotomp3", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    /** Installs an app that views links of this scheme. */
    private static void registerHandler(String scheme) {
        // A made-up package and activity per scheme, so the http and market handlers are separate
        // apps.
        ComponentName handler = new ComponentName("handler." + scheme, "handler." + scheme + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void backAtTheRootAsksAgainThenCloses() {
        MainActivity main = startMain();
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // Robolectric's clock advances by 1.5 s here, and the second press still counts as a
        // double press and closes the activity.
        SystemClock.sleep(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backPopsAnOpenScreenFirst() {
        MainActivity main = startMain();
        // Opening the studio screen adds one back-stack entry, which the next back press pops
        // instead of closing the activity.
        homeButton(main, R.id.btn_studio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void showAdsBroadcastReachesThePromoter() throws InterruptedException {
        MainActivity main = startMain();
        // MainActivity reacts on an even millisecond only, so the broadcast is sent until one lands.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag(AdsPromoter.TAG).isEmpty(); i++) {
            main.sendBroadcast(new Intent("SHOW_ADS"));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        assertEquals(1, ShadowLog.getLogsForTag(AdsPromoter.TAG).size());
    }
}
