/*
 * Exercises the app's ffmpeg output parsers and its time, size and text formatters. The first test
 * runs the real ffmpeg on a generated clip; the others feed in fixed strings and numbers. One test
 * checks that reading a length through a media player releases that player.
 */
package com.landaria.videotomp3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.landaria.videotomp3.device.Device;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.model.VideoEnity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParsersAndFormattersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String PROGRESS = "size=     512kB time=00:01:30.45 bitrate= 46.3kbits/s speed=30.1x";

    @Test
    public void probeOutputOfARealVideoIsRead() throws Exception {
        File video = Device.makeVideo(new File(folder.getRoot(), "v.mkv"), 1, true);
        // Given an input and no output, ffmpeg prints the stream report and exits. Merging stderr
        // into stdout makes that report readable from one stream.
        Process probe = new ProcessBuilder("ffmpeg", "-nostdin", "-i", video.getPath()).redirectErrorStream(true).start();
        String output = new String(probe.getInputStream().readAllBytes());
        // The finders return the matched text itself, prefix included, and an empty string when
        // nothing matches, as the H.263 lookup on an mpeg4 clip shows.
        assertEquals(": Audio: ", FfmpegParser.findAudioStream(output));
        assertEquals("Audio: aac ", FfmpegParser.findAudioCodec(output));
        assertEquals("", FfmpegParser.findH263Stream(output));
        assertEquals("Video: mpeg4", FfmpegOutputParser.findFirstMatch(output, "Video: ([\\w]+)"));
        assertEquals(", 160x120", FfmpegOutputParser.findFirstMatch(output, ", ([\\d]+)x([\\d]+)"));
        assertEquals("Audio: aac", FfmpegOutputParser.findAudioCodec(output));
        assertEquals(" 44100 Hz", FfmpegOutputParser.findSampleRate(output));

        Process silent = new ProcessBuilder("ffmpeg", "-nostdin", "-i", Device.makeVideo(new File(folder.getRoot(), "s.mkv"), 1, false).getPath())
                .redirectErrorStream(true).start();
        assertEquals("", FfmpegParser.findAudioStream(new String(silent.getInputStream().readAllBytes())));
    }

    @Test
    public void matchesArePickedInOrder() {
        String rates = "Video: 100 kb/s, Audio: 200 kb/s, 300 kb/s";
        assertEquals("200 kb/s", FfmpegOutputParser.findSecondMatch(rates, "([\\w]+) kb/s"));
        assertEquals("300 kb/s", FfmpegOutputParser.findLastMatch(rates, "([\\w]+) kb/s"));
        // With only one match, findSecondMatch falls back to that match; with none, it returns an
        // empty string.
        assertEquals("100 kb/s", FfmpegOutputParser.findSecondMatch("100 kb/s", "([\\w]+) kb/s"));
        assertEquals("", FfmpegOutputParser.findSecondMatch("none", "([\\w]+) kb/s"));
    }

    @Test
    public void progressLinesGiveTheEncodedTime() {
        // 00:01:30.45 gives 90 whole seconds, and 90 of 180 seconds gives 50 percent.
        assertEquals(90, FfmpegParser.getElapsedSeconds(PROGRESS, 180));
        assertEquals(90, MediaUtils.getEncodingTimeSeconds(PROGRESS, 180));
        assertEquals(50, MediaUtils.getEncodingProgress(PROGRESS, 180));
        // A line with no time= field, such as the duration header, yields 0.
        assertEquals(0, MediaUtils.getEncodingProgress("Duration: 00:03:00.00, start: 0", 180));
        assertEquals(0, FfmpegParser.getElapsedSeconds("time=00:01:30.45 without a rate", 180));
        // ffmpeg's first progress lines have no time yet.
        String noTime = "size=       0kB time=N/A bitrate=N/A speed=N/A";
        assertEquals(0, FfmpegParser.getElapsedSeconds(noTime, 180));
        assertEquals(0, MediaUtils.getEncodingTimeSeconds(noTime, 180));
        assertEquals(0, MediaUtils.getEncodingProgress(noTime, 180));
    }

    @Test
    public void thePlayerThatReadsALengthIsReleased() {
        Context app = RuntimeEnvironment.getApplication();
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // Collecting each created shadow lets the test check the player's state after the helper
        // returns; END means the player was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/music/clip.mp3")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals(3000, MediaUtils.getDurationWithPlayer("/music/clip.mp3", app));
        assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());
    }

    @Test
    public void durationsAndSizesAreFormatted() {
        // 3725000 ms is 1 h 2 min 5 s. formatTime pads the hour to 01, while formatDuration leaves
        // it as 1 and drops the hour field below 3600000 ms.
        assertEquals("01:02:05", FfmpegParser.formatTime(3725000));
        assertEquals("1:02:05", MediaUtils.formatDuration(3725000));
        assertEquals("01:05", MediaUtils.formatDuration(65000));
        assertEquals("59:59", MediaUtils.formatDuration(3599000));
        assertEquals("1:00:00", MediaUtils.formatDuration(3600000));
        assertEquals("00:59", AppPaths.formatTime(59000));
        // Sizes divide by 1024 per step: 1536 / 1024 = 1.50 Kb, and 5242880 / 1048576 = 5.00 Mb.
        assertEquals("1.50 Kb", MediaUtils.formatFileSize(1536));
        assertEquals("5.00 Mb", MediaUtils.formatFileSize(5242880));
        // The long literal is needed because 2 × 1024³ = 2147483648 is one past Integer.MAX_VALUE.
        assertEquals("2.00 Gb", MediaUtils.formatFileSize(2L * 1024 * 1024 * 1024));
        assertEquals("500.00 Kb", MediaUtils.formatBytesDecimal(512000));
        // 1024000 / 1048576 ≈ 0.9766, shown as 0.98 Mb, while 512000 / 1024 gives exactly 500.00
        // Kb.
        assertEquals("0.98 Mb", MediaUtils.formatBytesDecimal(1024000));
    }

    @Test
    public void namesAreCheckedAndSplit() {
        assertTrue(FfmpegParser.hasInvalidChar("song.mp3"));
        assertTrue(FfmpegParser.hasInvalidChar("a-b"));
        assertFalse(FfmpegParser.hasInvalidChar("my song"));
        assertEquals("gz", FfmpegParser.getFileExtension("clip.tar.gz"));
        assertEquals("", FfmpegParser.getFileExtension("clip"));
    }

    @Test
    public void searchesIgnoreCaseAndAccents() {
        // The expected value needs Đ turned into D as well, and Unicode gives that letter no
        // decomposition.
        assertEquals("Da Nang", MediaUtils.removeDiacritics("Đà Nẵng"));
        AudioEnity song = new AudioEnity();
        song.setArtist("Bài Hát");
        AudioEnity other = new AudioEnity();
        other.setArtist("Other");
        // "BAI" matches the artist "Bài Hát" with case and accents ignored, and the entity that
        // does not match is dropped.
        assertEquals(List.of(song), MediaUtils.filterAudioEntities(Arrays.asList(song, other), "BAI"));
        VideoEnity video = new VideoEnity("1", "Chuyến đi", null, null, 5000, "/v/a.mp4");
        assertEquals(List.of(video), MediaUtils.filterVideoEntities(List.of(video), "chuyen"));
        AudioSave unnamed = new AudioSave();
        // An empty query keeps even an AudioSave whose fields were never set.
        assertEquals(List.of(unnamed), MediaUtils.filterAudioSaves(List.of(unnamed), ""));
    }
}
