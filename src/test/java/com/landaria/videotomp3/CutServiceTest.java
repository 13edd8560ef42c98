/*
 * Tests CutService by starting it with a Data parcel of ffmpeg arguments and waiting for it to
 * stop itself. After the run each test checks the output file, the foreground notification, the
 * broadcast actions and the latest toast. The three cases are a successful conversion, a run
 * cancelled through MainActivity.launchCount and an ffmpeg failure. The shared helper run() does
 * the start-and-wait; broadcasts() lists the actions the application has sent so far.
 */
package com.landaria.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.device.Device;
import com.landaria.videotomp3.model.Data;
import com.landaria.videotomp3.model.VideoEnity;
import com.landaria.videotomp3.service.CutService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CutServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final ExternalResource device = Device.rule();

    /** Starts the service as ConvertFragment would, and waits until it stops itself. */
    private ServiceController<CutService> run(String[] args, File output) {
        // The Audio folder may not exist yet, so it is created before ffmpeg writes into it.
        output.getParentFile().mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutService.class)
                .putExtra("DATA", new Data(args, "song", output.getPath(), 2, 3, "artist", "album"))
                .putExtra("enity", new VideoEnity());
        // create() then startCommand with flags 0 and start id 1, the same two calls the system
        // would make.
        ServiceController<CutService> service = Robolectric.buildService(CutService.class, intent).create().startCommand(0, 1);
        // The work happens off the test thread, so the test polls until the service calls
        // stopSelf.
        Device.waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    /**
     * Returns the action of every broadcast sent in this test so far, in order, duplicates
     * included.
     */
    private static List<String> broadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void runsTheArgumentsInTheForeground() {
        File video = Device.makeVideo(new File(folder.getRoot(), "v.mp4"), 3, true);
        File output = new File(Device.APP_DIR + "/Audio/song.mp3");
        // ffmpeg maps only the audio stream, encodes it at 128k and writes to the last argument.
        ServiceController<CutService> service = run(new String[]{"-i", video.getPath(), "-map", "0:a", "-b:a", "128k", output.getPath()}, output);

        // The run happened in the foreground with notification id 12.
        assertTrue(shadowOf(service.get()).isLastForegroundNotificationAttached());
        assertEquals(12, shadowOf(service.get()).getLastForegroundNotificationId());
        service.destroy();
        // A 3 s video should give 3000 ms of audio, within 150 ms.
        assertEquals(3000, Device.durationMs(output), 150);
        assertTrue(broadcasts().contains("update_data"));
        assertTrue(broadcasts().contains("SHOW_ADS"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.complete_convert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRunCancelledByTheCounterStopsAndDeletesItsOutput() {
        File video = Device.makeVideo(new File(folder.getRoot(), "v.mp4"), 2, true);
        File output = new File(Device.APP_DIR + "/Audio/dropped.mp3");
        // launchCount is static, so setting it to 1 cancels the run here and the finally block
        // resets it for the other tests.
        MainActivity.launchCount = 1;
        try {
            ServiceController<CutService> service = run(new String[]{"-i", video.getPath(), "-map", "0:a", output.getPath()}, output);
            // A cancelled run leaves no partial output and shows the cancel toast instead of the
            // completion one.
            assertFalse(output.exists());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cancel_convert), ShadowToast.getTextOfLatestToast());
            service.destroy();
            assertFalse(broadcasts().contains("SHOW_ADS"));
        } finally {
            MainActivity.launchCount = 0;
        }
    }

    @Test
    public void aFailedRunDeletesItsOutput() {
        File video = Device.makeVideo(new File(folder.getRoot(), "v.mp4"), 2, true);
        File output = new File(Device.APP_DIR + "/Audio/broken.mp3");
        // An AAC stream cannot be copied into an MP3 file: ffmpeg creates the file, then fails.
        ServiceController<CutService> service = run(new String[]{"-i", video.getPath(), "-map", "0:a", "-c:a", "copy", output.getPath()}, output);

        // The output ffmpeg created before failing is deleted, and FAIL is broadcast instead of
        // update_data's completion path.
        assertFalse(output.exists());
        assertTrue(broadcasts().contains("FAIL"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_convert_this_file), ShadowToast.getTextOfLatestToast());
        service.destroy();
        assertFalse(broadcasts().contains("SHOW_ADS"));
    }
}
