/*
 * Robolectric tests that open the studio from the home button and check what its audio and video
 * tabs do with saved files: play, delete, rename, show details, share, open and set as ringtone.
 * Before each test, setUp puts a 3-second audio file in the app's Audio folder and a 2-second
 * video in its Video folder. The tests then work on the first row of each tab. The helpers build
 * on one another: sheet uses list to tap a row's more icon, and rename goes through sheet. rows
 * counts MediaStore entries by their _data path, so the tests can check that the media index
 * follows each move or delete. The main looper is idled after taps so that posted work and dialogs
 * settle before the asserts.
 */
package com.landaria.videotomp3;

import static com.landaria.videotomp3.ResultScreenTest.iconOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.device.Device;
import com.landaria.videotomp3.utils.MediaUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.audio.studio.AudioStudioFragment;
import app.audio.studio.VideoStudioFragment;
import app.audio.studio.LibraryFragment;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * Both folder constants end in a slash, so a file name can be appended directly to build the
     * path the app is expected to use.
     */
    private static final String AUDIO = Device.APP_DIR + "/Audio/";
    private static final String VIDEO = Device.APP_DIR + "/Video/";
    /**
     * Set by setUp before every test. The tab and rows helpers read it, which is why they are
     * instance methods.
     */
    private MainActivity main;

    @Rule
    public final ExternalResource device = Device.rule();

    @Before
    public void setUp() {
        // The 3 here matches the "00:03" that the playback and detail tests expect.
        Device.scan(Device.makeAudio(new File(AUDIO + "morning.mp3"), 3, 440));
        Device.scan(Device.makeVideo(new File(VIDEO + "trip.mp4"), 2, true));
        main = AppStartTest.startMain();
        // Without the idle, the fragment transaction started by the click would not have
        // committed, and the LibraryFragment check would fail.
        AppStartTest.homeButton(main, R.id.btn_studio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoToMp3Test.shown(main) instanceof LibraryFragment);
    }

    /**
     * Searches every fragment the activity's manager holds and returns the first one of the given
     * type. The AssertionError makes the failure name the missing tab instead of surfacing later
     * as a null pointer.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.rv_video);
        // Waits until at least one row is laid out, because the tab may not have shown its rows
        // yet; callers then use getChildAt(0).
        Device.waitFor("the saved files", () -> list.getChildCount() > 0);
        return list;
    }

    /** Opens the row's more sheet and taps one of its entries. */
    private static void sheet(Fragment tab, int entry) {
        // The latest dialog after this click is the sheet, and the entry tapped on it decides
        // which dialog becomes the latest next.
        list(tab).getChildAt(0).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rename(Fragment tab, String name) {
        sheet(tab, R.id.btn_rename);
        // Only valid right after sheet, when the newest dialog is the rename dialog that the
        // rename entry opened.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtRename)).setText(name);
        rename.findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows(Uri table, String path) {
        // Matches rows by exact _data path; try-with-resources closes the cursor once the count is
        // read.
        try (Cursor c = main.getContentResolver().query(table, null, "_data = ?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void audioTabPlaysPausesAndStopsAtTheEnd() {
        list(tab(AudioStudioFragment.class)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping an audio row is expected to show this dialog fragment under the tag
        // "dialog_playback", not to start another activity.
        DialogFragment playback = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        assertNotNull(playback);
        Dialog dialog = playback.getDialog();
        assertEquals("morning", ((TextView) dialog.findViewById(R.id.file_name_text_view)).getText().toString());
        android.widget.ImageView fab = dialog.findViewById(R.id.fab_play);
        // A pause icon straight after opening shows that playback starts by itself.
        assertEquals(R.drawable.ic_pause_black_24dp, iconOf(fab));
        fab.performClick();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, iconOf(fab));
        fab.performClick();
        // The first click paused playback and the second resumed it. Idling 4 s of looper time
        // runs past the 3-second clip, so playback must end by itself, put the play icon back,
        // fill the seek bar and show 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.ic_play_arrow_black_24dp, iconOf(fab));
        SeekBar bar = dialog.findViewById(R.id.seekbar);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("00:03", ((TextView) dialog.findViewById(R.id.current_progress_text_view)).getText().toString());
    }

    @Test
    public void audioLongTapAsksThenDeletesFileAndRow() {
        list(tab(AudioStudioFragment.class)).getChildAt(0).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(AUDIO + "morning.mp3").exists());
        assertEquals(0, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO + "morning.mp3"));
        // Reads the adapter count directly instead of calling list(), which would wait for a row
        // that the delete has just removed.
        RecyclerView list = tab(AudioStudioFragment.class).getView().findViewById(R.id.rv_video);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void audioRenameMovesFileAndRowAndRefusesTakenOrEmptyNames() {
        AudioStudioFragment audio = tab(AudioStudioFragment.class);
        // Renaming to the file's own name is refused with the same-name toast. A blank name is
        // only checked by the file staying where it was.
        rename(audio, "morning");
        assertEquals(main.getString(R.string.same_name_file), ShadowToast.getTextOfLatestToast());
        rename(audio, " ");
        assertTrue(new File(AUDIO + "morning.mp3").exists());

        rename(audio, "morn");
        assertEquals(main.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AUDIO + "morning.mp3").exists());
        assertTrue(new File(AUDIO + "morn.mp3").exists());
        // One row under the new path shows that the MediaStore entry was moved along with the
        // file.
        assertEquals(1, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO + "morn.mp3"));
    }

    @Test
    public void audioSheetShowsDetailsSharesOpensAndSetsTheRingtone() throws Exception {
        AudioStudioFragment audio = tab(AudioStudioFragment.class);
        sheet(audio, R.id.btn_detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.path) + ": " + AUDIO + "morning.mp3", ((TextView) detail.findViewById(R.id.tvFilePath)).getText().toString());
        assertEquals(main.getString(R.string.duration) + ": 00:03", ((TextView) detail.findViewById(R.id.tvDuaration)).getText().toString());
        // The expected size goes through the same formatter, so the check does not depend on how
        // many bytes the made file has.
        assertEquals(main.getString(R.string.size) + ": " + MediaUtils.formatFileSize(new File(AUDIO + "morning.mp3").length()),
                ((TextView) detail.findViewById(R.id.tvSize)).getText().toString());

        sheet(audio, R.id.btn_share);
        // Share starts a chooser; the real send intent sits in its EXTRA_INTENT, and its stream
        // Uri must come from the app's own provider authority.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.landaria.videotomp3.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        sheet(audio, R.id.btn_open_file);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        sheet(audio, R.id.btn_set_ring_tone);
        assertEquals(main.getString(R.string.set_ring_tone_success), ShadowToast.getTextOfLatestToast());
        // Resolves the system default ringtone and reads its _data column, to prove the ringtone
        // now points at morning.mp3 itself.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = main.getContentResolver().query(ringtone, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(AUDIO + "morning.mp3", row.getString(0));
        }
    }

    @Test
    public void videoTabOpensRenamesAndDeletes() throws Exception {
        VideoStudioFragment video = tab(VideoStudioFragment.class);
        list(video).getChildAt(0).performClick();
        // Tapping a video row starts an outside viewer with a content Uri instead of a playback
        // dialog.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("video/*", open.getType());
        assertEquals("content", open.getData().getScheme());

        // A name is taken only by a video file of that name, not by a saved audio's path.
        Files.write(new File(VIDEO + "journey.mp4").toPath(), new byte[]{1});
        rename(video, "journey");
        assertEquals(main.getString(R.string.same_name_file), ShadowToast.getTextOfLatestToast());
        // The 1-byte blocker still has its length, so the refused rename did not overwrite it; it
        // is deleted before the next rename.
        assertEquals(1, new File(VIDEO + "journey.mp4").length());
        new File(VIDEO + "journey.mp4").delete();
        rename(video, "morn");
        assertEquals(main.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(VIDEO + "morn.mp4").exists());
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO + "morn.mp4"));


        // Deleting from the sheet goes through the same positive-button confirmation as the audio
        // tab's long press.
        sheet(video, R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(VIDEO + "morn.mp4").exists());
        assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO + "morn.mp4"));
    }

    @Test
    public void aVideoThatCannotBeMovedKeepsItsRow() {
        // With the file gone from disk, the rename cannot move it. The app must then report an
        // error and leave the MediaStore row on the old path.
        new File(VIDEO + "trip.mp4").delete();
        rename(tab(VideoStudioFragment.class), "journey");
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO + "trip.mp4"));
    }
}
