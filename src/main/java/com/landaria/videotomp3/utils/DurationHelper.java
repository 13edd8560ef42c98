package com.landaria.videotomp3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;

import com.landaria.videotomp3.model.AudioEnity;

import java.io.File;

/**
 * Resolves picked files to paths, reads their length and type, and records saved audio in the
 * media store.
 */
public class DurationHelper {
    private static final String PRIMARY_STORAGE = "/storage/emulated/0/";

    /**
     * The file path a picked Uri's path stands for: the path itself when it is a file, a path on
     * the primary storage for a document path such as "/document/primary:Music/a.mp3", and ""
     * when it names no file.
     */
    public static String resolvePath(String uriPath) {
        if (new File(uriPath).isFile()) {
            return uriPath;
        }
        int primary = uriPath.indexOf("primary:");
        if (primary >= 0) {
            return PRIMARY_STORAGE + uriPath.substring(primary + "primary:".length());
        }
        return "";
    }

    /**
     * The path of a file Uri, or the DATA column the content provider gives for a content Uri;
     * null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * The length in milliseconds, or 0 when it cannot be read.
     */
    public static long getDuration(Context context, String path) {
        return MediaUtils.getFileDuration(context, path);
    }

    /**
     * The mime type of the file's first track (for example "audio/mpeg" for MP3 or
     * "audio/mp4a-latm" for AAC), or "" when the file cannot be read.
     */
    public static String getMimeType(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            if (extractor.getTrackCount() > 0) {
                String mime = extractor.getTrackFormat(0).getString(MediaFormat.KEY_MIME);
                return mime == null ? "" : mime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return "";
    }

    /**
     * Adds the saved file to the media store, titled with the entity's name (its artist field),
     * so that the studio lists it.
     */
    public static void saveAudioEntity(Context context, AudioEnity audioEnity) {
        File file = new File(audioEnity.getOutputPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, audioEnity.getArtist());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.DURATION, audioEnity.getDuration());
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
