/*
 * Robolectric tests for turning a video, or a range of a song, into an audio file in the app's
 * Audio folder. The main path goes from home to the video list, then the convert screen, the save
 * dialog and the result screen. The tests also cover the format and bitrate menus, search, the
 * file picker and the refusals for sound-less videos, taken or blank names, and blank tags. The
 * class also holds the static helpers that the other test classes import: shown returns the screen
 * in the lnMain container, tapRow waits for a row and clicks it, drag sends a down, move and up
 * touch sequence, and choosePopupItem finds a popup list in any window. Outputs are checked with
 * Device.probe for their streams and duration.
 */
package com.landaria.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.device.Device;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.view.video.VideoTimelineView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.audio.studio.ConvertFragment;
import app.audio.studio.ConvertProgressDialog;
import app.audio.studio.SaveAudioFragment;
import app.audio.studio.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoToMp3Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final ExternalResource device = Device.rule();

    static Fragment shown(MainActivity main) {
        // lnMain is the container the screens are placed in; theAudioModeCutsItsRangeOfASong adds
        // its ConvertFragment there directly.
        return main.getSupportFragmentManager().findFragmentById(R.id.lnMain);
    }

    /** Taps the list's row at this position once the list shows it. */
    static void tapRow(Fragment screen, int position) {
        RecyclerView list = screen.getView().findViewById(R.id.recycle_view);
        // Both counts are needed: the adapter can hold the items before layout has made their
        // views, and getChildAt needs a view.
        Device.waitFor("the list", () -> list.getAdapter().getItemCount() > position && list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    /** Drags across a view from one fraction of its width to another. */
    static void drag(View view, float from, float to) {
        // All three events share down time t and are 10 ms apart. y stays at mid-height, and from
        // and to are multiplied by the width to give pixels. The single move event takes the touch
        // straight from start to end.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to * view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to * view.getWidth(), y, 0));
    }

    /** Home button -> video list -> the video at position 0 -> the screen it opens. */
    private MainActivity openFirstVideo() {
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_video_to_mp3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = shown(main);
        // Checks that the home button led to the video list before tapping its first row. Callers
        // wait for the screen that opens after it.
        assertTrue(list instanceof VideoFragment);
        tapRow(list, 0);
        return main;
    }

    private static Dialog openSaveDialog(MainActivity main, Fragment convert) {
        convert.getView().findViewById(R.id.convert).performClick();
        // The idle lets the convert tap show its save dialog, so getLatestDialog returns that
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void convertsTheChosenRangeOfAListedVideoToAudio() throws Exception {
        File video = Device.makeVideo(new File(folder.getRoot(), "holiday.mp4"), 5, true);
        Device.scan(video);
        MainActivity main = openFirstVideo();
        Device.waitFor("the convert screen", () -> shown(main) instanceof ConvertFragment);
        Fragment convert = shown(main);

        // Timeline handles from 1/5 to 4/5 of the video: 1 s to 4 s.
        VideoTimelineView timeline = convert.getView().findViewById(R.id.video_timeline);
        // The timeline must report the same length that Device.durationMs measures on the source
        // file.
        assertEquals(Device.durationMs(video), timeline.getVideoLength());
        float edge = 12 * main.getResources().getDisplayMetrics().density / timeline.getWidth();
        // As in VideoCutterTest, positions are scaled into the track between the insets. On a
        // 5-second video, 0.2 and 0.8 give 1 s and 4 s.
        drag(timeline, edge, edge + 0.2f * (1 - 2 * edge));
        drag(timeline, 1 - edge, edge + 0.8f * (1 - 2 * edge));

        Dialog save = openSaveDialog(main, convert);
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("holiday sound");
        save.findViewById(R.id.btn_local_ok).performClick();
        Device.waitFor("the result screen", () -> shown(main) instanceof SaveAudioFragment);

        // The result screen receives the saved entity under "extra_audio_entity". Its output path
        // keeps the space from the typed name and uses the .aac extension of the default format.
        AudioEnity saved = shown(main).getArguments().getParcelable("extra_audio_entity");
        File output = new File(saved.getOutputPath());
        assertEquals(Device.APP_DIR + "/Audio/holiday sound.aac", output.getPath());
        Map<String, String> probe = Device.probe(output);
        assertTrue(probe.containsKey("audio"));
        assertFalse(probe.containsKey("video"));
        // From 1 s to 4 s is 3000 ms: the probed file may differ by 150, but the entity must
        // record exactly 3000.
        assertEquals(3000, Device.durationMs(probe), 150);
        assertEquals(3000, saved.getDuration());
    }

    /** Taps the entry with this title in the popup menu on screen. */
    static void choosePopupItem(String title) {
        // Checks every window's root view but only the first ListView inside each one. The item is
        // matched by its title's string form and clicked with position and id both set to i.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = findList(root);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    private static ListView findList(View view) {
        // Depth-first search in child order; it returns the first ListView found, or null when the
        // subtree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theFormatAndBitrateMenusChooseTheEncoding() {
        Device.scan(Device.makeVideo(new File(folder.getRoot(), "talk.mp4"), 3, true));
        MainActivity main = openFirstVideo();
        Device.waitFor("the convert screen", () -> shown(main) instanceof ConvertFragment);
        View screen = shown(main).getView();
        // "AAC (Copy)" is the label shown before anything is chosen.
        assertEquals("AAC (Copy)", ((TextView) screen.findViewById(R.id.tv_format)).getText().toString());
        screen.findViewById(R.id.spin_format).performClick();
        choosePopupItem(main.getString(R.string.format_mp3));
        assertEquals("MP3", ((TextView) screen.findViewById(R.id.tv_format)).getText().toString());
        screen.findViewById(R.id.spin_bitrate).performClick();
        choosePopupItem(main.getString(R.string.bitrate_192));
        assertEquals("192kbps", ((TextView) screen.findViewById(R.id.tv_bitrate)).getText().toString());

        Dialog save = openSaveDialog(main, shown(main));
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("talk");
        save.findViewById(R.id.btn_local_ok).performClick();
        Device.waitFor("the result screen", () -> shown(main) instanceof SaveAudioFragment);
        File output = new File(Device.APP_DIR + "/Audio/talk.mp3");
        assertEquals("mp3", Device.probe(output).get("audio"));
        // Bytes times 8 divided by milliseconds gives kilobits per second. For example, 3 s at 192
        // kbps is about 72,000 bytes, so 576,000 bits / 3000 ms = 192, with 12 allowed either way.
        assertEquals(192, output.length() * 8 / Device.durationMs(output), 12);
    }

    @Test
    public void theAudioModeCutsItsRangeOfASong() {
        File song = Device.makeAudio(new File(folder.getRoot(), "song.mp3"), 4, 440);
        MainActivity main = AppStartTest.startMain();
        Bundle args = new Bundle();
        // Builds the arguments the convert screen reads in audio mode. The fragment is then added
        // straight to lnMain, skipping the home button and the lists.
        args.putInt("audio", ConvertFragment.AUDIO_MODE);
        args.putParcelable("audio_enity", new AudioEnity("1", "song", "artist", "album", Device.durationMs(song), song.getPath(), 0, null, 0));
        ConvertFragment convert = new ConvertFragment();
        convert.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.lnMain, convert).addToBackStack(null).commit();
        // The idle commits the transaction, so the fragment has a view before openSaveDialog looks
        // up its convert button.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog save = openSaveDialog(main, convert);
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("cut");
        save.findViewById(R.id.btn_local_ok).performClick();
        Device.waitFor("the result screen", () -> shown(main) instanceof SaveAudioFragment);
        File output = new File(Device.APP_DIR + "/Audio/cut.mp3");
        assertEquals("mp3", Device.probe(output).get("audio"));
        // No handle is dragged, so the whole 4-second song is written.
        assertEquals(4000, Device.durationMs(output), 150);
    }

    @Test
    public void aTakenNameIsRefusedAndItsFileKept() throws Exception {
        Device.scan(Device.makeVideo(new File(folder.getRoot(), "talk.mp4"), 3, true));
        File taken = new File(Device.APP_DIR + "/Audio/talk.aac");
        taken.getParentFile().mkdirs();
        // A 3-byte file already holds the default output name. Its length is checked after the
        // refusal to prove it was not overwritten.
        Files.write(taken.toPath(), new byte[]{1, 2, 3});
        MainActivity main = openFirstVideo();
        Device.waitFor("the convert screen", () -> shown(main) instanceof ConvertFragment);
        Dialog save = openSaveDialog(main, shown(main));
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("talk");
        save.findViewById(R.id.btn_local_ok).performClick();
        assertEquals(main.getString(R.string.same_name_file), ShadowToast.getTextOfLatestToast());
        assertEquals(3, taken.length());
    }

    @Test
    public void theProgressDialogTellsALaterCancelListener() {
        MainActivity main = AppStartTest.startMain();
        boolean[] told = {false};
        // The listener is set after construction, with null passed to the constructor. The tap on
        // tv_cancel must still reach it, and the one-element array lets the lambda record that.
        new ConvertProgressDialog(main, null).setCancelListener(() -> told[0] = true).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(told[0]);
    }

    @Test
    public void theSearchBoxFiltersTheList() {
        Device.scan(Device.makeVideo(new File(folder.getRoot(), "beach.mp4"), 2, true));
        Device.scan(Device.makeVideo(new File(folder.getRoot(), "mountain.mp4"), 2, true));
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_video_to_mp3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = shown(main).getView().findViewById(R.id.recycle_view);
        Device.waitFor("the list", () -> list.getAdapter().getItemCount() == 2);
        // Both rows must be laid out before filtering, so that the drop to one item comes from the
        // search.
        assertEquals(2, list.getChildCount());
        Toolbar toolbar = shown(main).getView().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The uppercase query still has to match "mountain", and the convert screen then takes the
        // file name without its extension as its title.
        search.setQuery("MOUNT", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(shown(main), 0);
        Device.waitFor("the convert screen", () -> shown(main) instanceof ConvertFragment);
        assertEquals("mountain", ((Toolbar) shown(main).getView().findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aVideoWithoutSoundIsRefused() {
        // false gives a video that this test expects to be refused with not_support, while the
        // list stays on screen.
        Device.scan(Device.makeVideo(new File(folder.getRoot(), "silent.mp4"), 3, false));
        MainActivity main = openFirstVideo();
        Device.waitFor("the refusal", () -> main.getString(R.string.not_support).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof VideoFragment);
    }

    @Test
    public void anEmptyNameIsRefused() {
        Device.scan(Device.makeVideo(new File(folder.getRoot(), "clip.mp4"), 3, true));
        MainActivity main = openFirstVideo();
        Device.waitFor("the convert screen", () -> shown(main) instanceof ConvertFragment);
        Dialog save = openSaveDialog(main, shown(main));
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("  ");
        save.findViewById(R.id.btn_local_ok).performClick();
        assertEquals(main.getString(R.string.name_file_can_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        // Nothing may be written to the Audio folder when the name is only spaces.
        assertFalse(new File(Device.APP_DIR + "/Audio").list().length > 0);
    }

    @Test
    public void theInfoDialogShowsTheTagsAndNeedsAllThree() {
        Device.scan(Device.makeVideo(new File(folder.getRoot(), "clip.mp4"), 3, true));
        MainActivity main = openFirstVideo();
        Device.waitFor("the convert screen", () -> shown(main) instanceof ConvertFragment);
        Toolbar toolbar = shown(main).getView().findViewById(R.id.toolbar);
        // The first toolbar item opens the info dialog. Its title is filled from the file name,
        // and clearing the artist must keep the dialog open with the cannot_empty_name toast.
        assertTrue(toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0));
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("clip", ((EditText) info.findViewById(R.id.edt_title)).getText().toString());
        ((EditText) info.findViewById(R.id.edt_artist)).setText("");
        info.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.cannot_empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(info.isShowing());
    }

    @Test
    public void aFileChosenThroughThePickerIsProbed() {
        File video = Device.makeVideo(new File(folder.getRoot(), "picked.mp4"), 3, true);
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_video_to_mp3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = shown(main).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_choose_file, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The picker must be started with request code 41; VideoCutterTest uses the same code to
        // deliver its pipe.
        assertEquals(41, request.requestCode);
        Intent picker = request.intent;

        // An audio file is not taken; the video is probed and opened.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "song.mp3"))));
        assertEquals(main.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Device.waitFor("the convert screen", () -> shown(main) instanceof ConvertFragment);
    }
}
