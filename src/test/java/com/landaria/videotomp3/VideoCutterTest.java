package com.landaria.videotomp3;

import static com.landaria.videotomp3.VideoToMp3Test.drag;
import static com.landaria.videotomp3.VideoToMp3Test.shown;
import static com.landaria.videotomp3.VideoToMp3Test.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
        Device.scan(video);
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(shown(main), 0);
        Device.waitFor("the cutter", () -> shown(main) instanceof VideoCutterFragment);
        VideoTimelineView timeline = shown(main).getView().findViewById(R.id.video_timeline);
        float edge = 12 * main.getResources().getDisplayMetrics().density / timeline.getWidth();
        drag(timeline, edge, edge + from * (1 - 2 * edge));
        drag(timeline, 1 - edge, edge + to * (1 - 2 * edge));
        return main;
    }

    private static Dialog saveAs(MainActivity main, String name) {
        Toolbar toolbar = shown(main).getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.item_done, 0));
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(((EditText) save.findViewById(R.id.edt_name_file)).getText().toString().startsWith("VC_"));
        ((EditText) save.findViewById(R.id.edt_name_file)).setText(name);
        save.findViewById(R.id.btn_local_ok).performClick();
        return save;
    }

    @Test
    public void cutsTheChosenRangeWithoutReencoding() {
        File video = Device.makeVideo(new File(folder.getRoot(), "trip.mkv"), 10, true);
        MainActivity main = openCutter(video, 0.3f, 0.7f);
        saveAs(main, "middle");
        File output = new File(Device.APP_DIR + "/Video/middle.mkv");
        Device.waitFor("the cut", () -> main.getString(R.string.complete_convert).equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> probe = Device.probe(output);
        assertEquals("mpeg4", probe.get("video"));
        assertEquals("aac", probe.get("audio"));
        assertEquals(4000, Device.durationMs(probe), 300);
        try (Cursor row = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"title"},
                "_data = ?", new String[]{output.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("middle", row.getString(0));
        }
    }

    @Test
    public void anEmptyNameKeepsTheSaveDialog() {
        MainActivity main = openCutter(Device.makeVideo(new File(folder.getRoot(), "a.mp4"), 3, true), 0.2f, 0.8f);
        Dialog save = saveAs(main, " ");
        assertEquals(main.getString(R.string.input_name_record_again), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void aRangeThatRoundsToNothingIsRefused() {
        MainActivity main = openCutter(Device.makeVideo(new File(folder.getRoot(), "b.mp4"), 3, true), 0.5f, 0.55f);
        saveAs(main, "tiny");
        assertEquals(main.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(new File(Device.APP_DIR + "/Video/tiny.mp4").exists());
    }
}
