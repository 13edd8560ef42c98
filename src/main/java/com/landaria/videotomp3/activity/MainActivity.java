/*
 * Home screen that routes each tool button to a fragment added over the R.id.lnMain container,
 * gates every tool behind a storage-permission check and calls
 * InterstitialManager.showIfIntervalElapsed after each tool opens. onCreate builds the exit dialog
 * and initialises InterstitialManager, then wires buttons, toolbar menu, a broadcast receiver, a
 * banner and a native ad. Results whose request codes match constants on AudioFragment and
 * VideoFragment arrive in onActivityResult, which resolves the picked Uri to a file path, reads
 * title and duration with MediaMetadataRetriever and hands an entity to the fragment now in
 * lnMain. Back pops the fragment stack first and reaches the exit dialog only when the stack is
 * empty; onDestroy unregisters the receiver and destroys the banner.
 */
package com.landaria.videotomp3.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.model.VideoEnity;
import com.landaria.videotomp3.utils.DurationHelper;
import com.landaria.videotomp3.utils.PermissionUtils;
import com.landaria.videotomp3.utils.SharedCounter;

import app.main.ExitDialogHelper;
import app.ads.core.listener.ExitListener;
import app.ads.InterstitialManager;
import app.ads.NativeAdLoader;
import app.ui.VideoFirstPagerAdapter;
import app.audio.studio.AudioFragment;
import app.audio.studio.fragment.HomeFragment;
import app.audio.studio.LibraryFragment;
import app.audio.studio.SaveAudioFragment;
import app.audio.studio.VideoFragment;
import promo.ads.core.AdsPromoter;

public class MainActivity extends BaseActivity {


    /**
     * Sent as the "action" int in the bundle given to AudioFragment.newInstance; ACTION_EFFECT (1)
     * is the other value this class sends.
     */
    public static final int ACTION_AUDIO_CUTTER = 0;
    private static final int FIRST_ACTION = 1;

    public static Handler handler;

    private VideoFirstPagerAdapter contentModel;

    private Toolbar toolbar;
    private ViewPager viewPager;


    private ExitDialogHelper exitDialog;


    private FrameLayout adBannerLayout;
    private AdView adView;

    public static int launchCount = 0;


    /**
     * Registered in setupClickListeners for five actions and unregistered in onDestroy; only
     * SHOW_ADS has a case, so the other four actions are received and ignored.
     */
    private BroadcastReceiver showAdsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "SHOW_ADS":
                    // The parity of the current millisecond decides, so roughly every other
                    // SHOW_ADS broadcast shows a promoter ad: a broadcast at a time ending in 1234
                    // shows it, one ending in 1235 does not.
                    if (System.currentTimeMillis() % 2 == 0) {
                        AdsPromoter.showAds(MainActivity.this);
                    }

                    break;
            }
        }
    };
    public static final int ACTION_EFFECT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_update);

        // A confirmed exit calls finish(); a cancelled one leaves the app open. Back never reaches
        // super.onBackPressed(), so this is the only call here that closes the activity.
        exitDialog = new ExitDialogHelper.Builder(this, getString(R.string.admob_native_id), new ExitListener() {
            @Override
            public void onExitConfirmed() {
                finish();
            }

            @Override
            public void onExitCancelled() {
            }
        })
                .setAnimated(true)
                .setShowBanner(false)
                .setEnterAnim(R.layout.dialog_exit_app)
                .build();

        // Initialised before any click handler is wired below, so InterstitialManager is ready
        // before the first call to showIfIntervalElapsed or show.
        InterstitialManager.init(this, getString(R.string.admob_full_id));

        // These run after setContentView because each one looks up views by ID in
        // activity_main_update; a missing ID makes findViewById return null and onCreate throw.
        setupClickListeners();
        setupToolbar();
        setupBannerAd();
        setupNativeAd();
    }

    // --- Click Handlers ---

    private void onStudioClicked(View v) {
        openStudio();
    }

    private void onVideoClicked(View v) {
        // Both video buttons open the same VideoFragment through openVideoTool and differ only in
        // the mode int they pass.
        openVideoTool(VideoFragment.modeCut);
    }

    private void onVideoToMp3Clicked(View v) {
        openVideoTool(VideoFragment.modeConvert);
    }

    private void onAudioCutterClicked(View v) {
        openAudioTool(ACTION_AUDIO_CUTTER);
    }

    private void onEffectClicked(View v) {
        openAudioTool(ACTION_EFFECT);
    }

    private void onRateClicked(View v) {
        openMarket();
    }

    // --- Setup Methods ---

    private void setupClickListeners() {
        // Each listener ignores the clicked View and calls one open method; the item_rate view
        // opens the store, unlike the item_rate toolbar entry.
        findViewById(R.id.btn_studio).setOnClickListener(this::onStudioClicked);
        findViewById(R.id.btn_video).setOnClickListener(this::onVideoClicked);
        findViewById(R.id.btn_video_to_mp3).setOnClickListener(this::onVideoToMp3Clicked);
        findViewById(R.id.btn_audio_cutter).setOnClickListener(this::onAudioCutterClicked);
        findViewById(R.id.btn_effect).setOnClickListener(this::onEffectClicked);
        findViewById(R.id.item_rate).setOnClickListener(this::onRateClicked);

        IntentFilter filter = new IntentFilter();
        filter.addAction("dialog_decode");
        filter.addAction("update_data");
        filter.addAction("FAIL");
        filter.addAction("ADS");
        filter.addAction("SHOW_ADS");
        registerReceiver(showAdsReceiver, filter);
    }

    private void setupBannerAd() {
        adBannerLayout = findViewById(R.id.layout_ad_banner);

        // The AdView is built in code and added to layout_ad_banner before any ad is requested.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adBannerLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().f();
        AdSize adSize = createAdSize();
        // Unit ID and size are both set before loadAd, as the Mobile Ads SDK requires for an
        // AdView.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void setupNativeAd() {
        NativeAdLoader nativeAdLoader = new NativeAdLoader.Builder(this)
                .setContainer(findViewById(R.id.layout_ad_native))
                .setLayoutId(R.layout.layout_ad_native)
                .setAdUnitId(getString(R.string.admob_native_id))
                .build();
        nativeAdLoader.requestAd();

        // On load the iv_bg placeholder is hidden so the native ad takes its place; on failure it
        // is shown again and errorCode is not used.
        nativeAdLoader.setListener(new NativeAdLoader.Listener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.iv_bg).setVisibility(View.GONE);
            }

            @Override
            public void onAdFailed(int errorCode) {
                findViewById(R.id.iv_bg).setVisibility(View.VISIBLE);
            }
        });
    }

    // --- Market / Fragment helpers ---

    private boolean openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        // These flags launch the store in its own document task and keep it out of the history
        // once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(
                    new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()))
            );
        }
        // Always true; onRateClicked does not read the result.
        return true;
    }

    /**
     * Unlike the tool openers, adds HomeFragment with no animations, no permission check and no
     * commitAllowingStateLoss retry; its true result becomes the menu listener's return, marking
     * the click as handled.
     */
    private boolean openHomeFragment() {
        HomeFragment fragment = new HomeFragment();
        // Every fragment this class adds uses MainActivity's class name as its tag;
        // onActivityResult finds fragments by container ID, not by tag.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.lnMain, fragment, MainActivity.class.getName())
                .addToBackStack(null)
                .commit();

        InterstitialManager.showIfIntervalElapsed(SharedCounter.count);

        return true;
    }

    /**
     * A false permission check opens nothing and shows no interstitial, since
     * checkStoragePermission has already requested the permissions and shown a toast.
     */
    private void openAudioTool(int action) {
        if (checkStoragePermission()) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", action);

            // If the first chain throws, a fresh one is built with a new AudioFragment from the
            // same bundle and ended with commitAllowingStateLoss() instead of commit().
            try {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left,
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left
                        )
                        .add(R.id.lnMain, AudioFragment.newInstance(bundle), MainActivity.class.getName())
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left,
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left
                        )
                        .add(R.id.lnMain, AudioFragment.newInstance(bundle), MainActivity.class.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                e.printStackTrace();
            }

            // Reached after either the commit or the fallback commit, but only inside the
            // permission branch.
            InterstitialManager.showIfIntervalElapsed(SharedCounter.count);

        }
    }

    /**
     * Same pattern as openAudioTool: permission gate, animated add of a LibraryFragment into
     * lnMain, a commitAllowingStateLoss retry with a new instance, then the interstitial check.
     */
    private void openStudio() {
        if (checkStoragePermission()) {
            try {
                LibraryFragment libraryFragment = new LibraryFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left,
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left
                        )
                        .add(R.id.lnMain, libraryFragment, MainActivity.class.getName())
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
                LibraryFragment libraryFragment = new LibraryFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left,
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left
                        )
                        .add(R.id.lnMain, libraryFragment, MainActivity.class.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                e.printStackTrace();
            }

            InterstitialManager.showIfIntervalElapsed(SharedCounter.count);


        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_rate);
        toolbar.setTitle(getString(R.string.app_name));

        // Both menu lookups share one try, so if findItem for btn_video returns null the
        // NullPointerException also skips the item_rate listener; menu_rate must contain both IDs.
        try {
            toolbar.getMenu().findItem(R.id.btn_video).setOnMenuItemClickListener(item -> onMenuClicked(item));

            // The rate menu entry only shows an interstitial, unlike the item_rate view wired in
            // setupClickListeners, which opens the store.
            toolbar.getMenu().findItem(R.id.item_rate).setOnMenuItemClickListener(item -> {
                 InterstitialManager.show();

                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The single VideoFragment built here is reused by the fallback transaction, whereas
     * openAudioTool and openStudio build a fresh fragment for their retry.
     */
    private void openVideoTool(int mode) {
        if (checkStoragePermission()) {
            Bundle bundle = new Bundle();
            // The mode is read by VideoFragment from this key; only modeCut and modeConvert are
            // passed from this class.
            bundle.putInt("extra_video_tool", mode);

            final Fragment fragment = new VideoFragment();
            fragment.setArguments(bundle);

            try {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left,
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left
                        )
                        .add(R.id.lnMain, fragment, MainActivity.class.getName())
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left,
                                R.anim.animation_left_to_right,
                                R.anim.animation_right_to_left
                        )
                        .add(R.id.lnMain, fragment, MainActivity.class.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                e.printStackTrace();
            }

            InterstitialManager.showIfIntervalElapsed(SharedCounter.count);

        }

    }

    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width and truncates: a 1080 px wide screen at
        // density 2.625 gives 411.43, cast to 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.a(this, adWidth);
    }

    /**
     * Below API 23 storage permissions are granted at install, so true comes back at once. From 23
     * on, a missing permission triggers a request with code 55 plus a toast, and false makes the
     * caller skip its tool; nothing here reopens the tool after a grant, so the user has to tap
     * again.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasExternalStoragePermissions(this)) {
                // We already have permission, so handle as normal
                return true;
            } else {
                // Handle permission requests
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        REQUEST_PERMISSIONS
                );
                Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            // Pre-Marshmallow
            return true;
        }
    }

    /**
     * Same value as SplashScreen's PERMISSION_REQUEST_CODE.
     */
    private static final int REQUEST_PERMISSIONS = 55;

    /**
     * The MenuItem is not inspected; the btn_video menu entry is the only caller and it always
     * opens HomeFragment.
     */
    private boolean onMenuClicked(MenuItem item) {
        return openHomeFragment();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits are compared, so a code with higher bits set, e.g. 0x1001F (65567),
        // still matches requestChooseFile (31).
        switch (requestCode & 0xFFFF) {
            // Audio picked
            case AudioFragment.requestChooseFile:
                // RESULT_CANCELED or any other result code leaves the pick unhandled and shows no
                // toast.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null && data.getData().getPath() != null) {
                        String path = null;
                        try {
                            String uriPath = data.getData().getPath();
                            // resolvePath is tried on the raw Uri path and called a second time to
                            // keep a non-empty result; an empty string falls back to
                            // getPathFromUri with the whole Uri. Any exception leaves path null,
                            // which the extension check below rejects.
                            if (!DurationHelper.resolvePath(uriPath).equals("")) {
                                path = DurationHelper.resolvePath(uriPath);
                            } else {
                                path = DurationHelper.getPathFromUri(MainActivity.this, data.getData());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The if body is empty: a non-null path passes only when it ends in
                            // none of the nine listed extensions, matched case-sensitively, so
                            // "clip.MP4" passes while "clip.mp4" or a null path gets not_support
                            // and returns.
                            if (path != null && !path.endsWith(".ac3") && !path.endsWith(".amr") && !path.endsWith(".ape")
                                    && !path.endsWith(".mp4") && !path.endsWith(".avi") && !path.endsWith(".flv")
                                    && !path.endsWith(".3gp") && !path.endsWith(".mkv") && !path.endsWith(".webm")) {
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            String name;
                            int duration;
                            // Name comes from the title tag, else the file name with extension:
                            // "/sdcard/a/song.mp3" with no title gives "song.mp3". If reading
                            // fails or the duration tag is null, so that Integer.valueOf throws,
                            // the catch replaces any title with the name minus extension, "song",
                            // and sets duration 0. A path with no "." after its last "/" makes
                            // that substring throw, which the outer catch turns into the
                            // not_support toast.
                            try {
                                mediaMetadataRetriever.setDataSource(path);
                                name = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                                if (TextUtils.isEmpty(name)) {
                                    name = path.substring(path.lastIndexOf("/") + 1);
                                }
                                String strDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                duration = Integer.valueOf(strDuration);
                                try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mediaMetadataRetriever.release();
                                name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                duration = 0;
                            }
                            // The title or file name goes into artist and the resolved path into
                            // outputPath.
                            AudioEnity audioEnity = new AudioEnity();
                            audioEnity.setArtist(name);
                            audioEnity.setOutputPath(path);
                            audioEnity.setDuration(duration);

                            // The entity is delivered only if the fragment the manager reports for
                            // lnMain is an added AudioFragment; otherwise the picked file is
                            // dropped without a message.
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.lnMain);
                            if (fragment instanceof AudioFragment && fragment.isAdded())
                                ((AudioFragment) fragment).openAudio(audioEnity);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.not_support), Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            // Video picked
            case VideoFragment.requestChooseVideo:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null && data.getData().getPath() != null) {

                        String path = null;
                        try {
                            String uriPath = data.getData().getPath();
                            if (!DurationHelper.resolvePath(uriPath).equals("")) {
                                path = DurationHelper.resolvePath(uriPath);
                            } else {
                                path = DurationHelper.getPathFromUri(MainActivity.this, data.getData());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Same inverted check as the audio pick, but the path is lower-cased first
                            // and audio extensions are rejected instead, so ".MP3" is rejected
                            // too.
                            if (path != null && !path.toLowerCase().endsWith(".mp3")  && !path.toLowerCase().endsWith(".aac") && !path.toLowerCase().endsWith(".wav")) {

                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            String name;
                            int duration;
                            // Same fallback as the audio pick: a failed read or missing duration gives
                            // the file name without extension and duration 0.
                            try {
                                mediaMetadataRetriever.setDataSource(path);
                                name = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                                if (TextUtils.isEmpty(name)) {
                                    name = path.substring(path.lastIndexOf("/") + 1);
                                }
                                String strDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                duration = Integer.valueOf(strDuration);
                                try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mediaMetadataRetriever.release();
                                name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                duration = 0;
                            }

                            VideoEnity videoEnity = new VideoEnity();
                            videoEnity.setFilePath(name);
                            videoEnity.setMimeType(path);
                            videoEnity.setDuration(duration);

                            // As with the audio pick, only an added VideoFragment in lnMain
                            // receives the entity.
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.lnMain);
                            if (fragment instanceof VideoFragment && fragment.isAdded())
                                ((VideoFragment) fragment).openVideo(videoEnity);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Edited audio returned
            case AudioFragment.requestEdit:

                // Only RESULT_OK with both OUTPUT_TITLE and OUTPUT_PATH extras opens
                // SaveAudioFragment; a missing extra drops the result without a toast.
                if (resultCode == Activity.RESULT_OK) {
                    String audioOutputName = data.getStringExtra("OUTPUT_TITLE");
                    String audioOutputPath = data.getStringExtra("OUTPUT_PATH");
                    if (audioOutputPath != null && audioOutputName != null) {
                        AudioEnity audioEnity = new AudioEnity();
                        audioEnity.setOutputPath(audioOutputPath);
                        audioEnity.setSize(System.currentTimeMillis());
                        audioEnity.setArtist(audioOutputName);
                        // Duration is read from the output file through DurationHelper, not
                        // through MediaMetadataRetriever as in the picker cases.
                        audioEnity.setDuration(DurationHelper.getDuration(this, audioOutputPath));

                        // Opened through BaseActivity.addFragment, so this fragment is tagged with
                        // its own class name rather than MainActivity's.
                        addFragment(SaveAudioFragment.newInstance(audioEnity), R.id.lnMain);

                        // BaseActivity sets paused in onStop and clears it in onResume, so the
                        // interstitial is skipped while the activity counts as stopped.
                        if (!paused) {
                            InterstitialManager.showIfIntervalElapsed(SharedCounter.count);
                        }
                    }
                }

                break;
        }
    }


    @Override
    public void onBackPressed() {
        // While the back stack holds an entry, back pops it. Only at 0 is the exit dialog consulted.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            getSupportFragmentManager().popBackStack();
            return;
        }

        // When the exit dialog's onBackPressed returns true an interstitial is also shown; a false
        // result does nothing further here.
        if (exitDialog.onBackPressed()) {
            InterstitialManager.show();
        }

    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver was never registered, for instance when
        // onCreate failed before setupClickListeners; the catch only logs it, so the banner is
        // still destroyed and super.onDestroy still runs.
        try {
            unregisterReceiver(showAdsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // adView stays null if onCreate stopped before setupBannerAd.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}
