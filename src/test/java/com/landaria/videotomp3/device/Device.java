package com.landaria.videotomp3.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Test side: stands in for what an Android device reports about real files. It makes media with
 * Debian's ffmpeg, and its media framework (Retriever, Extractor and the player's info, set for
 * all tests in robolectric.properties and setUp) probes any real file the app opens with ffprobe.
 */
public final class Device {
    public static final String STORAGE = "/storage/emulated/0";
    public static final String APP_DIR = STORAGE + "/Video2Mp3";

    private Device() {
    }

    /**
     * Installs the media store, lets the media player open any real file and allows writing
     * system settings (a test can take that back).
     */
    private static void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The device's player opens any real file (DataSource keeps its path in a private field).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                return new ShadowMediaPlayer.MediaInfo((int) durationMs(new File((String) path.get(source))), 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // A device also reports a synchronous prepare() to the OnPreparedListener, from its looper.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper()).post(() -> {
            if (shadow.getState() == ShadowMediaPlayer.State.PREPARED) shadow.invokePreparedListener();
        }));
        allowWriteSettings(true);
        deleteTree(new File(APP_DIR));
    }

    /** Whether the user has let the app write system settings (set a ringtone). */
    public static void allowWriteSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void tearDown() {
        deleteTree(new File(APP_DIR));
    }

    /** Sets the device up before each test and clears the app's folder after it. */
    public static ExternalResource rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                setUp();
            }

            @Override
            protected void after() {
                tearDown();
            }
        };
    }

    /** A video of testsrc frames with a 440 Hz tone when withAudio, seconds long. */
    public static File makeVideo(File file, int seconds, boolean withAudio) {
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds));
        if (withAudio) args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        args.addAll(Arrays.asList("-c:v", "mpeg4", "-shortest", file.getAbsolutePath()));
        return make(file, args);
    }

    /** A sine tone of this frequency, seconds long, in the format the file name says. */
    public static File makeAudio(File file, int seconds, int frequency) {
        return make(file, Arrays.asList("-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds,
                "-metadata", "title=" + file.getName(), file.getAbsolutePath()));
    }

    private static File make(File file, List<String> args) {
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error"));
        command.addAll(args);
        run(command);
        if (!file.isFile()) throw new AssertionError("ffmpeg made no " + file);
        return file;
    }

    /** What ffprobe says of the file: codec_type/codec_name of each stream, duration, TAG:title. */
    public static Map<String, String> probe(File file) {
        Map<String, String> result = new HashMap<>();
        for (String line : run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "format=duration:format_tags=title:stream=codec_type,codec_name", "-of", "default=nw=1", file.getAbsolutePath()))) {
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq);
            String value = line.substring(eq + 1);
            if (key.equals("codec_name")) {
                result.put("pending_codec", value);
            } else if (key.equals("codec_type")) {
                result.putIfAbsent(value, result.get("pending_codec"));
                result.putIfAbsent("first", value);
            } else {
                result.put(key, value);
            }
        }
        return result;
    }

    public static long durationMs(Map<String, String> probe) {
        return probe.containsKey("duration") ? Math.round(Double.parseDouble(probe.get("duration")) * 1000) : 0;
    }

    /** Length of a real file in ms, as ffprobe reads it. */
    public static long durationMs(File file) {
        return durationMs(probe(file));
    }

    /** The device's media framework: a retriever opened on a real file reads its length and title. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            if (new File(path).isFile()) {
                Map<String, String> probe = probe(new File(path));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs(probe)));
                if (probe.containsKey("TAG:title")) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, probe.get("TAG:title"));
                }
            }
            super.setDataSource(path);
        }
    }

    /** The device's media framework: an extractor opened on a real file gives its first stream's type. */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        private List<MediaFormat> formats;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            if (!new File(path).isFile()) {
                super.setDataSource(path);
                return;
            }
            Map<String, String> probe = probe(new File(path));
            formats = new ArrayList<>();
            if (probe.containsKey("first")) {
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, mimeOf(probe.get("first"), probe.get(probe.get("first"))));
                formats.add(format);
            }
        }

        @Implementation
        @Override
        protected int getTrackCount() {
            return formats == null ? super.getTrackCount() : formats.size();
        }

        @Implementation
        @Override
        protected MediaFormat getTrackFormat(int index) {
            return formats == null ? super.getTrackFormat(index) : formats.get(index);
        }
    }

    private static String mimeOf(String type, String codec) {
        if ("video".equals(type)) return "video/" + codec;
        switch (codec) {
            case "mp3": return "audio/mpeg";
            case "aac": return "audio/mp4a-latm";
            case "flac": return "audio/flac";
            default: return codec.startsWith("pcm_") ? "audio/raw" : "audio/" + codec;
        }
    }

    /** Adds the file to the media store, as the device's media scanner does. */
    public static void scan(File file) {
        Map<String, String> probe = probe(file);
        boolean video = probe.containsKey("video");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put("duration", durationMs(probe));
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Runs the main looper until the condition holds, for background work such as ffmpeg runs. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> run(List<String> command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) lines.add(line);
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
        return lines;
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
