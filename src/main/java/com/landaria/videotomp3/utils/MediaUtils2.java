package com.landaria.videotomp3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class MediaUtils2 {

    public static final String ACTION_UPDATE_ADD_FILE = "update_add_file";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PATH_FILE = "path_file";
    public static final String APP_DIR_NAME = "Video2Mp3";

    public static final int SCAN_REQUEST_CODE = 11;
    public static final int CONVERT_REQUEST_CODE = 12;
    /**
     * All three paths are fixed when the class loads, and AUDIO_DIR and VIDEO_DIR sit inside
     * ROOT_DIR.
     */
    public final static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME;
    public final static String AUDIO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME + File.separator + "Audio";
    public final static String VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME + File.separator + "Video";

    /**
     * Returns the duration in milliseconds. It returns -1 when the file can't be read or has no
     * duration tag, because a null tag makes Integer.valueOf throw and that is caught.
     */
    public static int getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also runs on the success path, after the return value has been computed.
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return -1;
    }

    public static void addAudioToMediaStore(String audioFilePath,String desFileName, Context context) {
        ContentValues values = new ContentValues();

        // This stores -1 when the duration can't be read.
        values.put(MediaStore.Audio.Media.DURATION, getAudioDuration(audioFilePath));
        values.put(MediaStore.MediaColumns.TITLE, desFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // File.length() gives 0 for a missing file.
        values.put(MediaStore.Audio.Media.SIZE, new File(audioFilePath).length());
        values.put(MediaStore.Audio.Media.ARTIST, "<unknow>");
        values.put(MediaStore.Audio.Media.DATA, new File(audioFilePath).getAbsolutePath());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        if (uri == null) {
            Log.e("xxx", "update contentresolver failllllllllllllllllll");
        } else {
            Log.e("xxx", "update contenresolver");
        }
    }

    // Formats as mm:ss, or h:mm:ss when at least one hour has elapsed
    public static String formatDuration(long elapsed) {
        String seconds = (elapsed / 1000) % 60 + "";
        String minutes = (elapsed / (60 * 1000)) % 60 + "";
        String hours = (elapsed / (60 * 60 * 1000)) + "";
        if (elapsed / 1000 % 60 < 10) {
            seconds = "0" + elapsed / 1000 % 60;
        }
        if (elapsed / (60 * 1000) % 60 < 10) {
            minutes = "0" + elapsed / (60 * 1000) % 60;
        }

        String out;
        // For example, 3,725,000 ms gives "1:02:05" and 3,599,000 ms gives "59:59". Hours are
        // never zero-padded.
        if (elapsed / 1000 < 60 * 60) {
            out = minutes + ":" + seconds;
        } else {
            out = hours + ":" + minutes + ":" + seconds;
        }
        return out;
    }
}
