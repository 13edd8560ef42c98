/*
 * Robolectric tests for the video cutter, which writes a chosen time range of a video into the
 * app's Video folder. The tests check the output's streams and length, its MediaStore row,
 * cancelling a cut that is still running, a blank name and a range that is too short. openCutter
 * scans a video, goes from home to the cutter through the first list row and drags both timeline
 * handles. saveAs then taps the toolbar's done item and fills in the save dialog. The cancel test
 * feeds its source through a named pipe so that the external ffmpeg process is still reading when
 * cancel is pressed.
 */
package com.landaria.videotomp3;

import static com.landaria.videotomp3.VideoToMp3Test.drag;
import static com.landaria.videotomp3.VideoToMp3Test.shown;
import static com.landaria.videotomp3.VideoToMp3Test.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.device.Device;
import com.landaria.videotomp3.view.video.VideoTimelineView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.Map;

import app.audio.studio.VideoCutterFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final ExternalResource device = Device.rule();

    /** Home -> video cutter -> the first listed video, with the timeline set from..to of its length. */
    private MainActivity openCutter(File video, float from, float to) {
        // The video must be scanned before the activity starts, so that the cutter's list shows it
        // at position 0.
        Device.scan(video);
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(shown(main), 0);
        Device.waitFor("the cutter", () -> shown(main) instanceof VideoCutterFragment);
        VideoTimelineView timeline = shown(main).getView().findViewById(R.id.video_timeline);
        // edge is the handle inset as a fraction of the timeline width: 12 dp in pixels divided by
        // the view width. The usable track between the two insets is 1 - 2 * edge. For example, at
        // density 1 and 400 px, edge is 0.03, so from = 0.3 maps to 0.03 + 0.3 × 0.94 = 0.312.
        float edge = 12 * main.getResources().getDisplayMetrics().density / timeline.getWidth();
        // The left handle is grabbed at edge, and the right handle at 1 - edge on the next line,
        // then each is dropped at its scaled target.
        drag(timeline, edge, edge + from * (1 - 2 * edge));
        drag(timeline, 1 - edge, edge + to * (1 - 2 * edge));
        return main;
    }

    private static Dialog saveAs(MainActivity main, String name) {
        Toolbar toolbar = shown(main).getView().findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when a handler took the done item, so a menu
        // that ignored it fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.item_done, 0));
        Dialog save = ShadowDialog.getLatestDialog();
        // The dialog must arrive with a proposed name starting with "VC_" before the test replaces
        // it.
        assertTrue(((EditText) save.findViewById(R.id.edt_name_file)).getText().toString().startsWith("VC_"));
        ((EditText) save.findViewById(R.id.edt_name_file)).setText(name);
        save.findViewById(R.id.btn_local_ok).performClick();
        return save;
    }

    @Test
    public void cutsTheChosenRangeWithoutReencoding() {
        File video = Device.makeVideo(new File(folder.getRoot(), "trip.mkv"), 10, true);
        MainActivity main = openCutter(video, 0.3f, 0.7f);
        // The output keeps the source's .mkv extension.
        File output = new File(Device.APP_DIR + "/Video/middle.mkv");
        // A row left behind by an earlier file of that name is updated, not doubled.
        ContentValues stale = new ContentValues();
        stale.put(MediaStore.MediaColumns.DATA, output.getPath());
        stale.put(MediaStore.MediaColumns.TITLE, "old");
        // Seeds a row for the output path before saving. The single "middle" row checked below
        // proves that the save updated this row instead of adding a second one.
        main.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, stale);
        saveAs(main, "middle");
        Device.waitFor("the cut", () -> main.getString(R.string.complete_convert).equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> probe = Device.probe(output);
        assertEquals("mpeg4", probe.get("video"));
        assertEquals("aac", probe.get("audio"));
        // The range from 0.3 to 0.7 of a 10-second video is 4 s, so the output should last 4000
        // ms, give or take 300.
        assertEquals(4000, Device.durationMs(probe), 300);
        try (Cursor row = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"title"},
                "_data = ?", new String[]{output.getPath()}, null)) {
            assertEquals(1, row.getCount());
            assertTrue(row.moveToFirst());
            assertEquals("middle", row.getString(0));
        }
    }

    @Test
    public void cancelStopsTheCutAndDeletesThePartialFile() throws Exception {
        // The picked video comes through a pipe that stalls after 70 % of its bytes for the cut,
        // so the cut is still running when cancel is pressed.
        byte[] bytes = Files.readAllBytes(Device.makeVideo(new File(folder.getRoot(), "source.ts"), 10, true).toPath());
        File pipe = new File(folder.getRoot(), "live.ts");
        // mkfifo must exist on the host and exit with 0. The pipe lets the test control how many
        // bytes the cut can read.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        CountDownLatch release = new CountDownLatch(1);
        // The first feeder serves the whole file to whatever reads the pipe first, here the probe
        // run when the cutter opens; join waits until that reader has taken every byte.
        Thread probeFeeder = feed(pipe, bytes, bytes.length, null);
        // The shadow retriever only knows metadata registered for a path, so the pipe is given a
        // 10000 ms duration here.
        ShadowMediaMetadataRetriever.addMetadata(pipe.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the picked pipe as the result for request code 41, the code the picker request
        // uses in VideoToMp3Test.
        shadowOf(main).callOnActivityResult(41, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pipe)));
        Device.waitFor("the cutter", () -> shown(main) instanceof VideoCutterFragment);
        probeFeeder.join();
        // The second feeder gives the cut only 70 % of the bytes and then keeps the pipe open, so
        // the reader blocks instead of reaching end of file.
        Thread cutFeeder = feed(pipe, bytes, bytes.length * 7 / 10, release);
        saveAs(main, "partial");
        // The expected output ends in .mp4 even though the source is a .ts stream.
        File output = new File(Device.APP_DIR + "/Video/partial.mp4");
        // Waiting for the first written bytes shows the cut is running before cancel is pressed.
        Device.waitFor("the cut to start writing", () -> output.length() > 0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(output.exists());
        // Releasing the feeder closes the pipe, which lets any reader still running reach its end.
        release.countDown();
        cutFeeder.join();
        // Waits until no process still has the output path on its command line. Only then can the
        // checks show that no late write brought the file back.
        Device.waitFor("ffmpeg to end", () -> ProcessHandle.allProcesses()
                .noneMatch(p -> p.info().commandLine().orElse("").contains(output.getPath())));
        assertFalse(output.exists());
        assertFalse(progress.isShowing());
        assertFalse(main.getString(R.string.complete_convert).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Writes count bytes into the pipe for its next reader, then holds it open until released. */
    private static Thread feed(File pipe, byte[] bytes, int count, CountDownLatch release) {
        Thread feeder = new Thread(() -> {
            // Opening a FIFO for writing blocks until a reader opens it, so each feeder serves
            // exactly the next reader of the pipe.
            try (FileOutputStream out = new FileOutputStream(pipe)) {
                out.write(bytes, 0, count);
                out.flush();
                if (release != null) release.await();
            } catch (IOException | InterruptedException readerStopped) {
                // the reader has stopped reading
            }
        });
        feeder.start();
        return feeder;
    }

    @Test
    public void anEmptyNameKeepsTheSaveDialog() {
        // With a blank name, the save dialog must stay open with the toast and no progress dialog
        // may start.
        MainActivity main = openCutter(Device.makeVideo(new File(folder.getRoot(), "a.mp4"), 3, true), 0.2f, 0.8f);
        Dialog save = saveAs(main, " ");
        assertEquals(main.getString(R.string.input_name_record_again), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void aRangeThatRoundsToNothingIsRefused() {
        // The range from 0.5 to 0.55 of a 3-second video is only 150 ms, which must be refused
        // with time_fail before any progress dialog or output file.
        MainActivity main = openCutter(Device.makeVideo(new File(folder.getRoot(), "b.mp4"), 3, true), 0.5f, 0.55f);
        saveAs(main, "tiny");
        assertEquals(main.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(new File(Device.APP_DIR + "/Video/tiny.mp4").exists());
    }
}
