/*
 * Launch screen that initialises the Mobile Ads SDK and Firebase Analytics, loads an interstitial
 * once storage permission is settled, and moves on to MainActivity from the ad listener. With
 * permission already held, or below API 23, the ad loads straight from onCreate; otherwise both
 * storage permissions are requested and the ad loads from onRequestPermissionsResult whatever the
 * user chose. The stopped flag, kept by onStop and onResume, decides in the listener whether the
 * splash starts MainActivity or calls o() on the interstitial.
 */
package com.landaria.videotomp3.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.landaria.videotomp3.R;
import com.landaria.videotomp3.utils.PermissionUtils;

public class SplashScreen extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult so that only this request loads the ad; MainActivity
     * uses the same value.
     */
    private static final int PERMISSION_REQUEST_CODE = 55;

    private FirebaseAnalytics analytics;

    private InterstitialAd interstitialAd;

    private boolean stopped = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        initAds();
        initAnalytics();
        checkPermissionsAndLoad();
    }

    private void checkPermissionsAndLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Kiểm tra quyền storage
            if (PermissionUtils.hasExternalStoragePermissions(this)) {
                // Đã có quyền, tải quảng cáo
                Log.e("xxx","binnnnnnnnnnnnnnnnnnnnn");
                loadInterstitialAd();
            } else {
                // Yêu cầu quyền
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        PERMISSION_REQUEST_CODE
                );

                Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Pre-Marshmallow, tải quảng cáo ngay
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
        AdRequest adRequest = new AdRequest.Builder().f();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void A() {
                super.A();
                startMainActivity();
            }

            @Override
            public void I(l adError) {
                super.I(adError);
                startMainActivity();
            }

            @Override
            public void P() {
                super.P();
                if (stopped) {
                    startMainActivity();
                } else {
                    interstitialAd.o();
                }
            }
        });
    }

    private void initAds() {
        MobileAds.h(this, getString(R.string.admod_app_id));
    }

    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * finish() removes the splash, so back from MainActivity does not return to it.
     */
    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Cho phép dùng ứng dụng ngay cả khi không có quyền
            loadInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read in P to choose between starting MainActivity and calling o().
        stopped = true;
    }
}
