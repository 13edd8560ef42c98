/*
 * Gathers static media helpers: MediaStore queries that build AudioSave, AudioEnity and VideoEnity
 * lists, diacritic-insensitive filters over those lists, and duration readers. It also parses
 * encoder log lines into progress, formats sizes and times, and registers a new audio file in
 * MediaStore. Each loader runs one blocking ContentResolver query, walks the cursor from its first
 * row and drops rows that fail path, existence or duration checks. The filters all normalize text
 * with removeDiacritics before matching, and the two progress parsers share TIME_PATTERN.
 */
package com.landaria.videotomp3.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.model.VideoEnity;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {
    public static final String PATH_KEY = "path";
    public static final String TREE_URI_KEY = "treeUri";
    public static final String MP3_EXT = ".mp3";
    public static final String FLAC_EXT = ".flac";
    public static final String M4A_EXT = ".m4a";
    public static final String OGG_EXT = ".ogg";
    public static final String WAV_EXT = ".wav";
    public static final String AAC_EXT = ".aac";
    public static final String AVI_EXT = ".avi";
    public static final String FLV_EXT = ".flv";
    public static final String CONTACT_ADDRESS = "contact@mail.example";
    public static final String VIDEO_CHECK_KEY = "video_check";
    public static final String TITLE_KEY = "title";
    public static final String FILE_NAME_KEY = "file_name";
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static final String VIDEO_AD_TAG = "VIDEOAD";

    public static final String RATE_APP_CHECK_KEY = "check_rate_app";
    public static final String SAVE_PATH_KEY = "SavePath";
    public static final String EXTRA_VIDEO_TOOL_KEY = "extra_video_tool";
    /**
     * Captures h:m:s after "time=", stopping at '.', so "time=00:01:05.32" yields "00:01:05". A
     * "time=N/A" line does not match.
     */
    private static Pattern TIME_PATTERN = Pattern.compile("time=(\\d+:\\d+:\\d+)");

    public static final String ACTION_UPDATE_ADD_FILE = "update_add_file";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PATH_FILE = "path_file";
    public static final String APP_DIR_NAME = "Video2Mp3";

    public static final int SCAN_REQUEST_CODE = 11;
    public static final int CONVERT_REQUEST_CODE = 12;
    /**
     * These paths are fixed when the class loads, from whatever the external storage root is then.
     * AUDIO_DIR and VIDEO_DIR are ROOT_DIR plus /Audio and /Video.
     */
    public final static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME;
    public final static String AUDIO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME + File.separator + "Audio";
    public final static String VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME + File.separator + "Video";

    /**
     * Does nothing when the activity is null, nothing has focus, or the focused view has no window
     * token.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Works like AppPaths.formatTime. For example, 59999 ms gives 00:59 because the spare 999 ms
     * are dropped, and 3600000 ms gives 1:00:00.
     */
    public static String formatDuration(long durationMs) {
        long ss = (durationMs / 1000) % 60;
        long mm = (durationMs / (60 * 1000)) % 60;
        long hh = durationMs / (60 * 60 * 1000);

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

    /**
     * Remove media by file path
     *
     * @param context application context
     * @param path    file path
     */
    public static void deleteMediaByPath(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        // The path is bound as a parameter and compared for exact equality with the DATA column.
        // Only rows for that precise path are removed, and characters such as quotes need no
        // escaping.
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[]{path};
        contentResolver.delete(uri, selection, selectionArgs);
    }

    /**
     * Matches against the artist, not the title. Both sides are lowercased and stripped of
     * diacritics, so the query "Cafe" finds the artist "café". An empty query keeps every entity,
     * because every string contains the empty string.
     */
    public static List<AudioEnity> filterAudioEntities(List<AudioEnity> list, String query) {
        query = query.toLowerCase();
        query = removeDiacritics(query);
        List<AudioEnity> newList = new ArrayList<>();
        for (AudioEnity audioEnity : list) {
            String audioName = audioEnity.getArtist().toLowerCase();
            audioName = MediaUtils.removeDiacritics(audioName);
            if (audioName.contains(query)) {
                newList.add(audioEnity);
            }
        }
        return newList;
    }

    /**
     * Matches on the saved name. An empty query, including one that becomes empty after
     * normalizing, returns every item without reading its name.
     */
    public static List<AudioSave> filterAudioSaves(List<AudioSave> list, String query) {
        query = query.toLowerCase();
        query = removeDiacritics(query);
        List<AudioSave> newList = new ArrayList<>();
        for (AudioSave audioSave : list) {
            if (query.equals("")) {
                newList.add(audioSave);
                continue;
            }

            String audioName = audioSave.getName().toLowerCase();
            audioName = MediaUtils.removeDiacritics(audioName);
            if (audioName.contains(query)) {
                newList.add(audioSave);
            }
        }
        return newList;
    }

    /**
     * Matches against the whole file path, so folder names count too: the query "video" keeps
     * every entity stored under a Video2Mp3/Video folder.
     */
    public static List<VideoEnity> filterVideoEntities(List<VideoEnity> list, String query) {
        query = query.toLowerCase();
        query = removeDiacritics(query);
        List<VideoEnity> newList = new ArrayList<>();
        for (VideoEnity videoEnity : list) {
            String videoName = videoEnity.getFilePath().toLowerCase();
            videoName = MediaUtils.removeDiacritics(videoName);
            if (videoName.contains(query)) {
                newList.add(videoEnity);
            }
        }
        return newList;
    }

    /**
     * Returns saved audio, newest added first. The LIKE filter is a fixed path rather than
     * AUDIO_DIR, so only rows whose DATA contains /storage/emulated/0/Video2Mp3/Audio/ come back.
     * A row becomes an AudioSave only if its path is non-null, its duration is positive and the
     * file still exists. The cover is the album-art content URI with the row's ALBUM_ID appended.
     */
    public static List<AudioSave> loadSavedAudios(Context context) {
        List<AudioSave> list = new ArrayList<>();
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,        //(0)
                MediaStore.Audio.Media.TITLE,      //(1)
                MediaStore.Audio.Media.ARTIST,     //(2)
                MediaStore.Audio.Media.ALBUM,      //(3)
                MediaStore.Audio.Media.DURATION,   //(4)
                MediaStore.Audio.Media.DATA,       //(5)
                MediaStore.Audio.Media.ALBUM_ID,    //(6)
                MediaStore.Audio.Media.DATE_ADDED,  //(7)
                MediaStore.Audio.Media.SIZE,        //(8)
        };
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.DATA + " like '%/storage/emulated/0/Video2Mp3/Audio/%'", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // moveToNext steps from before the first row onto the first, and the do-while processes
        // that row before advancing. An empty cursor skips the loop entirely.
        if (cursor != null && cursor.moveToNext()) {
            do {
                String id = cursor.getString(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(3);
                String album = cursor.getString(2);
                String pathFile = cursor.getString(5);
                long duration = cursor.getLong(4);
                int albumId = cursor.getInt(6);
                String dateAdded = cursor.getString(7);
                String thumbnail = ContentUris.withAppendedId(albumArtUri, albumId).toString();
                String coverPath = thumbnail;
                long fileSize = cursor.getLong(8);
                if (pathFile != null && duration > 0) {
                    // An exception while checking one file is printed and that row is skipped, so
                    // the rest of the cursor is still read.
                    try {
                        File file = new File(pathFile);
                        if (file.exists()) {
                            AudioSave audioSave = new AudioSave();
                            audioSave.setName(title);
                            audioSave.setPath(pathFile);
                            audioSave.setDuration(duration);
                            audioSave.setCoverPath(coverPath);
                            audioSave.setFileSize(fileSize);
                            list.add(audioSave);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the duration in milliseconds, or 0 when the metadata is absent or setDataSource
     * rejects the path. A NumberFormatException from a non-numeric value is an
     * IllegalArgumentException, so it also ends in 0.
     */
    public static long getFileDuration(Context context, String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Log.d("filezzz", filePath);
            retriever.setDataSource(filePath);
            String timeString =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (timeString != null) {
                return Long.parseLong(timeString);
            }
        } catch (IllegalArgumentException e) {

        } finally {
            // Releasing in finally frees the retriever on every path, including the early return
            // and the caught failure.
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return 0;
    }

    /**
     * A null from MediaPlayer.create, meaning no player could be set up for the Uri, returns 0.
     * Otherwise the player is released right after its duration is read.
     */
    public static long getDurationWithPlayer(String filePath, Context context) {
        Uri uri = Uri.parse(filePath);
        MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer == null) {
            return 0;
        }
        long duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    /**
     * Returns -1 on any failure, including missing duration metadata, since Integer.valueOf(null)
     * throws NumberFormatException and the catch takes every Exception.
     */
    public static int getDurationFromRetriever(String filePath) {
        int duration = -1;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(filePath);
            duration = Integer
                    .valueOf(
                            metadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { metadataRetriever.release(); } catch (java.io.IOException ignored) { }
        }
        return duration;
    }

    /**
     * Adds up the byte lengths of every file below the directory, recursing into subfolders. A
     * plain file returns its own length, and a path that does not exist returns 0 because
     * File.length gives 0 for it.
     */
    public static double getFolderSize(File directory) {
        if (directory.isDirectory()) {
            double size = 0;
            for (File file : directory.listFiles()) {
                size += getFolderSize(file);
            }
            return size;
        } else {
            return directory.length();
        }
    }

    /**
     * Only lines containing speed are parsed. The time= value becomes seconds and then a truncated
     * percentage of totalSecond: time=00:01:05.32 with totalSecond 130 gives 65 s and 100*65/130 =
     * 50. totalSecond must be nonzero, and the result is not capped at 100. A line without a match
     * yields 0, the same as no progress.
     */
    public static int getEncodingProgress(String line, long totalSecond) {
        if (line.contains("speed")) {
            Matcher matcher = TIME_PATTERN.matcher(line);
            if (matcher.find()) {
                String[] timeValues = matcher.group(1).split(":");
                long timeSecond = TimeUnit.HOURS.toSeconds(Long.parseLong(timeValues[0]))
                        + TimeUnit.MINUTES.toSeconds(Long.parseLong(timeValues[1]))
                        + Long.parseLong(timeValues[2]);

                long value = 100 * timeSecond / totalSecond;
                return (int) value;
            }
        }
        return 0;
    }

    /**
     * Parses the same way but returns the elapsed seconds, such as 65 for time=00:01:05.32, or 0
     * when the line lacks speed or a time= match.
     */
    public static long getEncodingTimeSeconds(String line, long totalSecond) {
        if (line.contains("speed")) {
            Matcher matcher = TIME_PATTERN.matcher(line);
            if (matcher.find()) {
                String[] timeValues = matcher.group(1).split(":");
                long timeSecond = TimeUnit.HOURS.toSeconds(Long.parseLong(timeValues[0]))
                        + TimeUnit.MINUTES.toSeconds(Long.parseLong(timeValues[1]))
                        + Long.parseLong(timeValues[2]);

                long value = 100 * timeSecond / totalSecond;
                return timeSecond;
            }
        }
        return 0;
    }

    /**
     * load the videos saved in the app's Video2Mp3/Video folder
     *
     * @param context application context
     * @return a list of video entity;
     */
    public static List<VideoEnity> loadVideoEntities(Context context) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        List<VideoEnity> list = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,        //(0)
                MediaStore.Video.Media.TITLE,      //(1)
                MediaStore.Video.Media.ARTIST,     //(2)
                MediaStore.Video.Media.ALBUM,      //(3)
                MediaStore.Video.Media.DURATION,   //(4)
                MediaStore.Video.Media.DATA,       //(5)
        };
        ContentResolver contentResolver = context.getContentResolver();
        // The LIKE filter is a fixed path rather than VIDEO_DIR, so only rows whose DATA contains
        // /storage/emulated/0/Video2Mp3/Video/ are read, newest added first.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Video.Media.DATA + " like '%/storage/emulated/0/Video2Mp3/Video/%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null && cursor.moveToNext()) {
            do {
                String id = cursor.getString(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                String album = cursor.getString(3);
                String pathFile = cursor.getString(5);
                long duration = cursor.getLong(4);

                VideoEnity entity = new VideoEnity(id, title, album, artist, duration, pathFile);
                // A row is kept only when the entity's getMimeType value is non-null and contains
                // /Video2Mp3/Video, and the duration is positive. Rows with no MediaStore duration
                // are dropped rather than measured.
                if (entity.getMimeType() != null && entity.getMimeType().contains("/Video2Mp3/Video")
                        && duration > 0) {
                    list.add(entity);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * load all audio entity
     *
     * @param context application context
     * @return a list of audio entity;
     */
    public static List<AudioEnity> loadAudioEntities(Context context) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        List<AudioEnity> list = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,        //(0)
                MediaStore.Audio.Media.TITLE,      //(1)
                MediaStore.Audio.Media.ARTIST,     //(2)
                MediaStore.Audio.Media.ALBUM,      //(3)
                MediaStore.Audio.Media.DURATION,   //(4)
                MediaStore.Audio.Media.DATA,       //(5)
                MediaStore.Audio.Media.ALBUM_ID,    //(6)
                MediaStore.Audio.Media.DATE_MODIFIED,  //(7)
        };
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // No selection is given, so every external audio row is read, newest added first.
            Cursor cursor = contentResolver.query(uri, projection,
                    null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToNext()) {
                do {
                    String id = cursor.getString(0);
                    String title = cursor.getString(1);
                    String album = cursor.getString(3);
                    String artist = cursor.getString(2);
                    long duration = cursor.getLong(4);
                    String pathFile = cursor.getString(5);
                    int albumId = cursor.getInt(6);
                    long dateModified = cursor.getLong(7);

                    // A zero MediaStore duration is replaced by DurationHelper.getDuration for
                    // that path before the positive-duration check.
                    if (duration == 0 && pathFile != null) {
                        duration = DurationHelper.getDuration(context, pathFile);
                    }
                    String thumbnail = ContentUris.withAppendedId(albumArtUri, albumId).toString();

                    Log.d("mediascan", pathFile);
                    // An entity is added only when the path is non-null, the file exists and the
                    // duration is above zero.
                    if (pathFile != null) {
                        try {
                            File file = new File(pathFile);
                            if (file.exists()) {
                                if (duration > 0) {
                                    AudioEnity entity = new AudioEnity(id, title, artist, album, duration, pathFile, albumId, thumbnail, dateModified);
                                    list.add(entity);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Thresholds are binary: 1536 bytes gives 1.50 Kb and 5242880 gives 5.00 Mb. Zero gives 0.00
     * Kb, and 1024 Gb or more gives an empty string. DecimalFormat uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String formatFileSize(long size) {
        DecimalFormat dec = new DecimalFormat("0.00");
        if ((float) size < 1024 * 1024) {
            return dec.format(((float) size / 1024)) + " Kb";
        } else if ((float) size < 1024 * 1024 * 1024) {
            return dec.format(((float) size / (1024 * 1024))) + " Mb";
        } else if ((float) size < 1024 * 1024 * 1024 * (long) 1024) {
            return dec.format(((float) size / (1024 * 1024 * 1024))) + " Gb";
        }
        return "";
    }

    /**
     * get local video, update duration
     *
     * @param context app context
     * @return a list videoEntity
     */
    public static List<VideoEnity> loadVideoEntitiesWithDuration(Context context) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        List<VideoEnity> list = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,        //(0)
                MediaStore.Video.Media.TITLE,      //(1)
                MediaStore.Video.Media.ARTIST,     //(2)
                MediaStore.Video.Media.ALBUM,      //(3)
                MediaStore.Video.Media.DURATION,   //(4)
                MediaStore.Video.Media.DATA,       //(5)
        };
        ContentResolver contentResolver = context.getContentResolver();
        // No selection is given, so every external video row is read, newest added first, with no
        // check that the file exists.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null && cursor.moveToNext()) {
            do {
                String id = cursor.getString(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                String album = cursor.getString(3);
                String pathFile = cursor.getString(5);
                long duration = cursor.getLong(4);
                if (pathFile != null) {
                    try {
                        // A zero MediaStore duration is replaced by FfmpegParser.getMediaDuration
                        // for the path. Only videos longer than 1000 ms are kept, and a failure on
                        // one row is printed and that row skipped.
                        if (duration == 0) {
                            duration = FfmpegParser.getMediaDuration(pathFile);
                        }
                        if (duration > 1000) {
                            VideoEnity entity = new VideoEnity(id, title, album, artist, duration, pathFile);
                            list.add(entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Compares the fully qualified class name with each running service's component class name.
     * Since API 26, getRunningServices reports only the caller's own services.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Divides by 1024 but switches units at 1000 Kb. So 1024000 bytes, exactly 1000 Kb, gives 0.98
     * Mb, while 1000000 bytes gives 976.56 Kb. BigDecimal rounds the exact binary value half-even
     * to two places and always prints a dot, whatever the locale.
     */
    public static String formatBytesDecimal(double bytes) {
        double kiloBytes = (bytes / 1024);
        double megaBytes = (kiloBytes / 1024);

        if (kiloBytes >= 1000) {
            BigDecimal bigDecimal = new BigDecimal(megaBytes);
            BigDecimal result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
            return result + " Mb";
        } else {
            BigDecimal bigDecimal = new BigDecimal(kiloBytes);
            BigDecimal result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
            return result + " Kb";
        }
    }

    /**
     * NFD splits an accented letter into a base letter plus combining marks, and the regex then
     * deletes the marks, so café becomes cafe. Đ and đ are separate letters with no decomposition,
     * so they are mapped to D and d explicitly.
     */
    public static String removeDiacritics(String text) {
        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(text).replaceAll("")
                .replaceAll("Đ", "D")
                .replaceAll("đ", "d");
    }

    /**
     * Returns the duration in milliseconds, or -1 on any failure, including missing metadata.
     */
    public static int getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return -1;
    }

    /**
     * Registers the file by inserting a MediaStore audio row for its absolute path. desFileName
     * only sets the title; the file is neither moved nor renamed. The stored duration is -1 when
     * it cannot be read, and the row is marked as a ringtone.
     */
    public static void addAudioToMediaStore(String audioFilePath,String desFileName, Context context) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Audio.Media.DURATION, getAudioDuration(audioFilePath));
        values.put(MediaStore.MediaColumns.TITLE, desFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.SIZE, new File(audioFilePath).length());
        values.put(MediaStore.Audio.Media.ARTIST, "<unknow>");
        values.put(MediaStore.Audio.Media.DATA, new File(audioFilePath).getAbsolutePath());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The scan broadcast carries the URI returned by the insert. Success or failure is only
        // logged, not reported to the caller.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        if (uri == null) {
            Log.e("xxx", "update contentresolver failllllllllllllllllll");
        } else {
            Log.e("xxx", "update contenresolver");
        }
    }
}
