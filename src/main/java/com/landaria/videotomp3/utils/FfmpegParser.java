/*
 * Static helpers that read ffmpeg console lines, format millisecond durations as hh:mm:ss, check
 * file names against a list of forbidden characters, and read a media file's duration through
 * Android's MediaMetadataRetriever. The helpers share no mutable state. Each find method returns
 * the whole matched text or an empty string, so callers test the result for emptiness rather than
 * for null.
 */
package com.landaria.videotomp3.utils;

import android.media.MediaMetadataRetriever;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegParser {
    public static final String EXTENSION_KEY = "extension";
    public static final String[] INVALID_FILE_CHARS = {"%", "/", "#", "^", ":", "?", ",", "{", "}", "]", "[", "<",
            ">", "~", "-",
            "\\", "."};
    public static final String EXTRA_AUDIO_ENTITY = "audio_entity";

    /**
     * Hours are not wrapped, only padded below 10, so 3,725,000 ms gives "01:02:05" and 100 hours
     * gives "100:00:00".
     */
    public static String formatTime(long timeInMilis) {
        String seconds = (timeInMilis / 1000) % 60 + "";
        String minutes = (timeInMilis / (60 * 1000)) % 60 + "";
        String hours = "" + (timeInMilis / (60 * 60 * 1000));
        if (timeInMilis / (60 * 60 * 1000) < 10) {
            hours = "0" + hours;
        }
        if ((timeInMilis / (60 * 1000)) % 60 < 10) {
            minutes = "0" + minutes;
        }
        if ((timeInMilis / 1000) % 60 < 10) {
            seconds = "0" + seconds;
        }
        return hours + ":" + minutes + ":" + seconds;
    }

    /**
     * Plain substring tests that stop at the first hit; since "." and "-" are listed, a name such
     * as "a.mp3" is reported invalid.
     */
    public static boolean hasInvalidChar(String filename) {
        for (int i = 0; i < INVALID_FILE_CHARS.length; i++) {
            if (filename.contains(INVALID_FILE_CHARS[i])) {
                return true;
            }
        }
        return false;
    }

    public static String findH263Stream(String line) {
        String regex = ": Video: h263 ";
        Matcher m = Pattern.compile(regex).matcher(line);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }


    public static String findVideoCodec(String line) {
        // Group 0 is returned, so the result is the whole "Stream #0:0: Video: h264," text with
        // its comma, not just the codec name; only stream 0:0 matches.
        String regex = "Stream #0:0: Video: ([\\w]+),";
        Matcher m = Pattern.compile(regex).matcher(line);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    public static String findAudioStream(String line) {
        String regex = ": Audio: ";
        Matcher m = Pattern.compile(regex).matcher(line);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    public static String findAudioCodec(String line) {
        // Returns text like "Audio: aac " with its trailing space, and matches only when a space
        // follows the codec word.
        String regex = "Audio: ([\\w]+) ";
        Matcher m = Pattern.compile(regex).matcher(line);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    public static String getFileExtension(String path) {
        int index = path.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        return path.substring(index + 1);
    }

    /**
     * The duration is in milliseconds; a missing duration key makes Integer.valueOf fail, which
     * lands in the catch and yields -1, while the finally block still releases the retriever.
     */
    public static int getMediaDuration(String path) {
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
     * Only h:m:s is captured, so "time=00:01:23.45" captures "00:01:23" and the fraction is
     * dropped, and "time=N/A" does not match.
     */
    private static Pattern TIME_PATTERN = Pattern.compile("time=(\\d+:\\d+:\\d+)");

    // Reads the "time=hh:mm:ss" value of an ffmpeg progress line as seconds
    public static long getElapsedSeconds(String line, long totalDuration) {
        // Only lines containing "speed" are read; every other line, or one without a time value,
        // gives 0.
        if (line.contains("speed")) {
            Matcher m = TIME_PATTERN.matcher(line);
            if (m.find()) {
                // For "time=00:01:23" the parts 0, 1 and 23 sum to 0 + 60 + 23 = 83 seconds.
                String[] time = m.group(1).split(":");
                long elapsedSeconds = TimeUnit.HOURS.toSeconds(Long.parseLong(time[0]))
                        + TimeUnit.MINUTES.toSeconds(Long.parseLong(time[1]))
                        + Long.parseLong(time[2]);
                long elapsed = (100 * elapsedSeconds) / totalDuration;
                return elapsedSeconds;
            }

        }
        return 0;
    }
}
