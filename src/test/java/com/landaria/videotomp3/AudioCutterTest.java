/*
 * Robolectric tests that drive the audio cutter end to end. The home button opens a list of
 * scanned audio files. Tapping a row asks MainActivity to start RingdroidEditActivity for a WAV
 * working copy under APP_DIR/.temp. The editor's saved result is fed back to MainActivity, which
 * must then show SaveAudioFragment. Each test builds its media with Device helpers inside the
 * TemporaryFolder and the Device rule, and shares two steps: pickFirst reaches the editor request
 * and moveThumb drags the range bar. The other cases cover titles containing a slash, a reload
 * whose background work is run by hand, unsupported types, picked files and an empty name.
 */
package com.landaria.videotomp3;

import static com.landaria.videotomp3.VideoToMp3Test.shown;
import static com.landaria.videotomp3.VideoToMp3Test.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.device.Device;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.utils.MediaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.studio.AudioFragment;
import app.audio.studio.SaveAudioFragment;
import dream.project.com.ringdroid.RingdroidEditActivity;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {
    /**
     * Holds the generated source media; JUnit creates it before each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final ExternalResource device = Device.rule();

    /** Home -> audio cutter -> the first listed audio; returns the editor request it makes. */
    private static ShadowActivity.IntentForResult pickFirst(MainActivity main) {
        // The main looper is idled after the click so the fragment transaction commits before
        // shown(main) is checked.
        AppStartTest.homeButton(main, R.id.btn_audio_cutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof AudioFragment);
        tapRow(shown(main), 0);
        // The tapped row starts the editor later, off the test's own flow, so peek polls without
        // consuming the request and getNext below then takes it.
        Device.waitFor("the editor", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Drags a range thumb from one fraction of the range to another. */
    private static void moveThumb(View bar, float from, float to) {
        // Assumes the bar leaves 10 dp at each end, so a fraction f lands at x = pad + f * usable;
        // with a 500 px bar at density 1, pad is 10, usable is 480 and 2/6 lands at x = 170.
        float pad = 10 * bar.getResources().getDisplayMetrics().density;
        float usable = bar.getWidth() - 2 * pad;
        // All three events share down time t and are 10 ms apart, so the bar sees one down-move-up
        // drag at mid-height.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pad + from * usable, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, pad + to * usable, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, pad + to * usable, y, 0));
    }

    @Test
    public void cutsAListedSongInTheEditorAndShowsTheResult() {
        // A 6 s, 440 Hz tone is scanned into the media store so the cutter's list has exactly one
        // row.
        Device.scan(Device.makeAudio(new File(folder.getRoot(), "song.mp3"), 6, 440));
        MainActivity main = AppStartTest.startMain();
        ShadowActivity.IntentForResult request = pickFirst(main);
        // 53 is the same request code ResultScreenTest uses to deliver an editor result.
        assertEquals(53, request.requestCode);
        // The working file is named from the song's title plus .wav, while the original extension
        // travels separately and decides the saved file's type (ring.mp3 below).
        assertEquals(Device.APP_DIR + "/.temp/song.wav", request.intent.getStringExtra("file_name"));
        assertEquals(".mp3", request.intent.getStringExtra("extension"));

        // Robolectric only records startActivityForResult, so the editor is built by hand from the
        // recorded intent.
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, request.intent).setup().get();
        View range = editor.findViewById(R.id.range_seek_bar);
        // The left thumb goes from 0 to 2/6 (2 s) and the right one from 1 to 5/6 (5 s) of the 6 s
        // tone, so the cut should last 3000 ms, checked within 100 ms below.
        moveThumb(range, 0, 2 / 6f);
        moveThumb(range, 1, 5 / 6f);
        ((EditText) editor.findViewById(R.id.edt_name_file)).setText("ring");
        editor.findViewById(R.id.btn_save).performClick();
        // Saving completes asynchronously; the editor calling finish marks it done.
        Device.waitFor("the editor to save", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        File output = new File(result.getStringExtra("OUTPUT_PATH"));
        assertEquals(new File(Device.APP_DIR + "/Audio/ring.mp3"), output);
        assertEquals("ring", result.getStringExtra("OUTPUT_TITLE"));

        // The editor's result is handed back as if the editor had returned, and idling commits the
        // result screen.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof SaveAudioFragment);
        // The title shows the file name with its extension, although OUTPUT_TITLE carries only the
        // bare name.
        assertEquals("ring.mp3", ((TextView) shown(main).getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3000, Device.durationMs(output), 100);
        // The Studio lists the cut with its real length.
        AudioSave listed = MediaUtils.loadSavedAudios(main).get(0);
        // get(0) relies on the cut being the first saved audio listed.
        assertEquals(output.getPath(), listed.getPath());
        assertEquals(3000, listed.getDuration(), 100);
    }

    @Test
    public void aTitleWithASlashStillGetsItsWorkingFileInTemp() {
        File song = Device.makeAudio(new File(folder.getRoot(), "live.mp3"), 2, 440);
        Device.scan(song);
        // A null selection updates every audio row; only the one just scanned exists here.
        ContentValues title = new ContentValues();
        title.put(MediaStore.MediaColumns.TITLE, "Live 1/2");
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title, null, null);
        ShadowActivity.IntentForResult request = pickFirst(AppStartTest.startMain());
        // The slash in the title becomes an underscore, so the working file stays directly in
        // .temp instead of naming a subfolder.
        assertEquals(Device.APP_DIR + "/.temp/Live 1_2.wav", request.intent.getStringExtra("file_name"));
        // The WAV is already written by the time the editor request appears.
        assertTrue(new File(Device.APP_DIR + "/.temp/Live 1_2.wav").isFile());
    }

    @Test
    public void aReloadChangesTheListOnlyOnTheMainThread() throws InterruptedException {
        Device.scan(Device.makeAudio(new File(folder.getRoot(), "one.mp3"), 2, 440));
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_audio_cutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = shown(main).getView().findViewById(R.id.recycle_view);
        // The list fills asynchronously, so the test waits for the first row's view.
        Device.waitFor("the list", () -> list.getChildCount() == 1);
        // The second file is in the media store but the list does not pick it up until a reload.
        Device.scan(Device.makeAudio(new File(folder.getRoot(), "two.mp3"), 2, 440));
        // The reload's background work is run here, by hand, before its result reaches the main thread.
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected here instead of run, so the test controls which thread runs
        // it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The "update_data" broadcast triggers the reload; idling delivers it so exactly one task
        // is queued.
        main.sendBroadcast(new Intent("update_data"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, background.size());
        // A separate thread stands in for the background executor; join waits until the load
        // finishes.
        Thread worker = new Thread(background.get(0));
        worker.start();
        worker.join();
        // The adapter still holds one item after the background part, so the list is never changed
        // off the main thread.
        assertEquals(1, list.getAdapter().getItemCount());
        // Idling runs the task's main-thread part, which swaps in both rows and lays them out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void aFileOfAnUnsupportedTypeIsSkipped() {
        // An .ogg file is listed but must not reach the editor.
        Device.scan(Device.makeAudio(new File(folder.getRoot(), "voice.ogg"), 2, 440));
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_audio_cutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(shown(main), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // No WAV working copy is written for the skipped file.
        assertFalse(new File(Device.APP_DIR + "/.temp/voice.wav").exists());
    }

    @Test
    public void aPickedFileGoesToTheEditorAndAVideoIsRefused() {
        File song = Device.makeAudio(new File(folder.getRoot(), "picked.mp3"), 2, 440);
        MainActivity main = AppStartTest.startMain();
        AppStartTest.homeButton(main, R.id.btn_audio_cutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 31 carries a file picked outside the list; an .mp4 URI is refused with a
        // toast before any editor request.
        shadowOf(main).callOnActivityResult(31, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "clip.mp4"))));
        assertEquals(main.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(main).callOnActivityResult(31, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        Device.waitFor("the editor", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // A picked file keeps its whole file name, so picked.mp3 gives picked.mp3.wav, unlike a
        // listed song whose title gave song.wav.
        assertEquals(Device.APP_DIR + "/.temp/picked.mp3.wav", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("file_name"));
    }

    @Test
    public void theEditorRefusesAnEmptyName() {
        // The WAV is made directly in .temp and the intent extras are built by hand, so the editor
        // runs without the main screen.
        File wav = Device.makeAudio(new File(Device.APP_DIR + "/.temp/clip.wav"), 3, 440);
        Intent intent = new Intent().putExtra("file_name", wav.getPath()).putExtra("file_cut", wav.getPath()).putExtra("extension", ".mp3");
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edt_name_file)).setText("");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(editor.getString(R.string.name_file_can_not_empty), ShadowToast.getTextOfLatestToast());
        // The editor stays open after refusing the empty name.
        assertFalse(editor.isFinishing());
    }
}
