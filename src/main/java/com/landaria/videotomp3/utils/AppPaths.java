/*
 * Holds request codes, preference keys and storage locations, plus a formatter that turns a
 * millisecond count into clock text. RECORDER_DIRECTORY is computed once, when the class loads,
 * from the external storage root at that moment.
 */
package com.landaria.videotomp3.utils;

import android.os.Environment;

public class AppPaths {
    public static final String NEW_PATH_KEY = "key_new_path";
    public static final String CUSTOM_PATH_KEY = "path_custom";
    public static final String CHANGE_VOICE_PATH_KEY = "key_path_file_change_voice";
    public static final String POS_AUDIO_KEY = "key_pos_audio";
    public static final int RESULT_NONE = 0;


    public static final int REQUEST_CODE_PICK = 9;
    public static final int REQUEST_CODE_STORAGE = 10;
    public static final int REQUEST_CODE_RECORD = 11;
    public static final int NO_POSITION = 999;

    public static String CROSS_APPS_URL = "http://host.example/apps/cross_apps.txt";
    public static String RECORDER_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioRecorder";
    /**
     * Splits the count into whole hours, minutes mod 60 and seconds mod 60. Minutes and seconds
     * are zero-padded but hours are not, and hours appear only when nonzero. For example, 3725000
     * ms gives 1:02:05 and 65000 ms gives 01:05.
     */
    public static String formatTime(long milliSecond) {
        long ss = (milliSecond / 1000) % 60;
        long mm = (milliSecond / (60 * 1000)) % 60;
        long hh = milliSecond / (60 * 60 * 1000);

        String second = ss < 10 ? "0" + ss : "" + ss;
        String minute = mm < 10 ? "0" + mm : "" + mm;
        String hour = hh + "";

        String time = "";
        if (hh > 0) {
            time = hour + ":" + minute + ":" + second;
        } else {
            time = minute + ":" + second;
        }

        return time;
    }
}
