/*
 * Checks and requests runtime storage permissions, plus microphone access in one variant, through
 * the AndroidX compatibility helpers. The two check methods run the same test, and each is true
 * only when both write and read external storage are granted. The request methods only show the
 * system prompt; the outcome arrives later in the activity's onRequestPermissionsResult under the
 * requestCode passed in.
 */
package com.landaria.videotomp3.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    /**
     * A false result does not say which of the two permissions was denied.
     */
    public static boolean hasStoragePermissions(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasExternalStoragePermissions(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                requestCode);
    }

    /**
     * All three permissions are asked for in one call and come back in one combined result. The
     * audio grant is not covered by either check method in this class.
     */
    public static void requestStorageAndAudioPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO},
                requestCode);
    }
}
