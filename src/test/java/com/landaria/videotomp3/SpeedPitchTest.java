/*
 * Tests SpeedFragment, reached from the home screen's effect button by tapping a listed tone.
 * Typed tempo and pitch values are clamped, and an empty one is refused. A save writes an AAC file
 * to APP_DIR/Audio, and an external ffmpeg process checks the file's duration and frequency. The
 * remaining tests cover the preview's controls, cancelling a save in progress and refusing bad or
 * taken names. openTone, type and saveDialog share the navigation and dialog steps; writing()
 * detects a running encoder by scanning the OS process list for the output path.
 */
package com.landaria.videotomp3;

import static com.landaria.videotomp3.VideoToMp3Test.shown;
import static com.landaria.videotomp3.VideoToMp3Test.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.device.Device;
import com.landaria.videotomp3.model.AudioEnity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.audio.studio.SaveAudioFragment;
import app.audio.studio.SpeedFragment;

@RunWith(RobolectricTestRunner.class)
public class SpeedPitchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final ExternalResource device = Device.rule();

    /** Home -> speed and pitch -> a listed 4 s tone of 440 Hz. */
    private MainActivity openTone() {
        // Four seconds is long enough for the tempo and frequency checks after a 200% speed-up.
        return openTone(4);
    }

    private MainActivity openTone(int seconds) {
        Device.scan(Device.makeAudio(new File(folder.getRoot(), "tone.mp3"), seconds, 440));
        MainActivity main = AppStartTest.startMain();
        // The effect button leads to a list; the first row opens SpeedFragment.
        AppStartTest.homeButton(main, R.id.btn_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(shown(main), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof SpeedFragment);
        return main;
    }

    /** Types a value into the pitch or tempo input dialog. */
    private static void type(Fragment speed, int inputButton, String value) {
        // Opens the input dialog and relies on it being the latest dialog shown.
        speed.getView().findViewById(inputButton).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edt_input)).setText(value);
        input.findViewById(R.id.tv_ok).performClick();
    }

    private static Dialog saveDialog(Fragment speed) {
        Toolbar toolbar = speed.getView().findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the save item was handled, so a false
        // here means no save dialog opened.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.item_save, 0));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savesTheToneTwiceAsFastAndAnOctaveHigher() throws IOException {
        MainActivity main = openTone();
        // Opening the screen alone creates no app folder.
        assertFalse(new File(Device.APP_DIR).exists());
        Fragment speed = shown(main);
        // Tempo 200% turns the 4 s tone into 2 s and pitch +12 semitones doubles 440 Hz to 880 Hz,
        // as checked below.
        type(speed, R.id.iv_input_tempo, "200");
        type(speed, R.id.iv_input_pitch, "12");
        Dialog save = saveDialog(speed);
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("fast high");
        save.findViewById(R.id.btn_local_ok).performClick();
        // The save runs asynchronously, so the test waits until the result screen replaces
        // SpeedFragment.
        Device.waitFor("the result screen", () -> shown(main) instanceof SaveAudioFragment);

        AudioEnity saved = shown(main).getArguments().getParcelable("extra_audio_entity");
        File output = new File(Device.APP_DIR + "/Audio/fast high.aac");
        // The typed name, space included, becomes the file name with an .aac extension.
        assertEquals(output.getPath(), saved.getOutputPath());
        assertEquals("aac", Device.probe(output).get("audio"));
        assertEquals(2000, Device.durationMs(output), 150);
        assertEquals(880, dominantFrequency(output), 20);
    }

    /** The tone's frequency from its zero crossings, decoded by ffmpeg to 16-bit mono PCM. */
    private static double dominantFrequency(File file) throws IOException {
        // Decodes to raw signed 16-bit little-endian mono at 44100 Hz on stdout; ffmpeg must be on
        // the PATH.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", file.getPath(),
                "-f", "s16le", "-ac", "1", "-ar", "44100", "-").start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try (InputStream in = ffmpeg.getInputStream()) {
            in.transferTo(pcm);
        }
        byte[] bytes = pcm.toByteArray();
        // Two bytes per sample; an odd trailing byte is ignored.
        int samples = bytes.length / 2;
        // The middle half, away from the encoder's start and end.
        int from = samples / 4, to = samples * 3 / 4, crossings = 0;
        short last = 0;
        for (int i = from; i < to; i++) {
            // Low byte masked to unsigned, high byte shifted with its sign, giving the
            // little-endian sample.
            short s = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
            // Each sign change counts as one crossing, and a sine wave crosses twice per cycle.
            if ((last < 0 && s >= 0) || (last >= 0 && s < 0)) crossings++;
            last = s;
        }
        // For a 2 s file, the middle half is 44100 samples, or 1 s; an 880 Hz tone gives about
        // 1760 crossings, and 1760 / 2 / 1.0 = 880.
        return crossings / 2.0 / ((to - from) / 44100.0);
    }

    @Test
    public void thePreviewPlaysPausesAndSkips() {
        MainActivity main = openTone();
        SpeedFragment speed = (SpeedFragment) shown(main);
        android.widget.ImageView play = speed.getView().findViewById(R.id.iv_play);
        play.performClick();
        assertEquals(R.drawable.ic_pause_black_24dp, ResultScreenTest.iconOf(play));
        assertFalse(speed.player.z());
        speed.getView().findViewById(R.id.iv_fast_next).performClick();
        assertTrue(speed.player.o() >= 2_000_000);
        play.performClick();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, ResultScreenTest.iconOf(play));
        assertTrue(speed.player.z());
        speed.getView().findViewById(R.id.iv_fast_previous).performClick();
        assertEquals(1_000_000, speed.player.o());
    }

    @Test
    public void cancelDiscardsTheSave() {
        // A 30 s tone keeps the encoder running long enough to be cancelled.
        MainActivity main = openTone(30);
        SpeedFragment speed = (SpeedFragment) shown(main);
        Dialog save = saveDialog(speed);
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("dropped");
        save.findViewById(R.id.btn_local_ok).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's negative button cancels the save while it is in progress.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        File output = new File(Device.APP_DIR + "/Audio/dropped.aac");
        // The encoder is an OS process; the test waits for one whose command line names the output
        // to appear and then to go away.
        Device.waitFor("the writer to start", () -> writing(output));
        Device.waitFor("the writer to stop", () -> !writing(output));
        // Idling lets the main thread handle the cancellation before the file and screen are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(output.exists());
        assertTrue(shown(main) instanceof SpeedFragment);
    }

    private static boolean writing(File output) {
        // Processes whose command line cannot be read count as an empty string and never match.
        return ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains(output.getPath()));
    }

    @Test
    public void typedValuesAreClampedAndAnEmptyOneRefused() {
        MainActivity main = openTone();
        Fragment speed = shown(main);
        assertEquals("Tempo: 100%", ((TextView) speed.getView().findViewById(R.id.tv_tempo)).getText().toString());
        assertEquals("Pitch: +0.0", ((TextView) speed.getView().findViewById(R.id.tv_pitch)).getText().toString());
        // 300 is clamped to 250%, shown at seek bar progress 225.
        type(speed, R.id.iv_input_tempo, "300");
        assertEquals(225, ((SeekBar) speed.getView().findViewById(R.id.seekbar_tempo)).getProgress());
        assertEquals("Tempo: 250%", ((TextView) speed.getView().findViewById(R.id.tv_tempo)).getText().toString());
        // 10 clamps to the bottom of the tempo bar, progress 0.
        type(speed, R.id.iv_input_tempo, "10");
        assertEquals(0, ((SeekBar) speed.getView().findViewById(R.id.seekbar_tempo)).getProgress());
        // -20 clamps to -12.0 semitones at progress 0.
        type(speed, R.id.iv_input_pitch, "-20");
        assertEquals(0, ((SeekBar) speed.getView().findViewById(R.id.seekbar_pitch)).getProgress());
        assertEquals("Pitch: -12.0", ((TextView) speed.getView().findViewById(R.id.tv_pitch)).getText().toString());
        // An empty value only shows a toast; the bar keeps its last progress.
        type(speed, R.id.iv_input_pitch, "");
        assertEquals(main.getString(R.string.please_input_value), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((SeekBar) speed.getView().findViewById(R.id.seekbar_pitch)).getProgress());

        speed.getView().findViewById(R.id.iv_refresh_pitch).performClick();
        // Refresh puts the pitch bar at 12, twelve steps above the -12.0 shown at 0.
        assertEquals(12, ((SeekBar) speed.getView().findViewById(R.id.seekbar_pitch)).getProgress());
    }

    @Test
    public void anEmptyOrBadNameIsRefused() {
        MainActivity main = openTone();
        Dialog save = saveDialog(shown(main));
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("");
        save.findViewById(R.id.btn_local_ok).performClick();
        // An empty name gives the same toast as a name already taken.
        assertEquals(main.getString(R.string.same_name_file), ShadowToast.getTextOfLatestToast());

        save = saveDialog(shown(main));
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("a:b");
        save.findViewById(R.id.btn_local_ok).performClick();
        assertEquals(main.getString(R.string.write_error), ShadowToast.getTextOfLatestToast());

        // A file with the same name already in the Audio folder makes the save refuse that name.
        Device.makeAudio(new File(Device.APP_DIR + "/Audio/taken.aac"), 1, 440);
        save = saveDialog(shown(main));
        ((EditText) save.findViewById(R.id.edt_name_file)).setText("taken");
        save.findViewById(R.id.btn_local_ok).performClick();
        assertEquals(main.getString(R.string.same_name_file), ShadowToast.getTextOfLatestToast());
        new File(Device.APP_DIR + "/Audio/taken.aac").delete();
        // After the taken file is removed, the Audio folder is absent or empty, so none of the
        // refused saves left a file behind.
        assertFalse(new File(Device.APP_DIR + "/Audio").exists() && new File(Device.APP_DIR + "/Audio").list().length > 0);
    }
}
