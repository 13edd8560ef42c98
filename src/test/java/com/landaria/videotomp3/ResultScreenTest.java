/*
 * Tests the result screen, SaveAudioFragment, which is opened by delivering an editor result
 * (request code 53) for a 3 s tone saved at APP_DIR/Audio/ring.mp3. The tests check that play
 * toggles the play and pause icons, that share and open-with hand out content URIs, and that the
 * ringtone is set when write-settings is allowed while the permission screen is asked for
 * otherwise. A further test checks that the toolbar's home item restarts MainActivity on a cleared
 * task. Every tap goes through tap(), which spaces taps out and idles the main looper afterwards.
 */
package com.landaria.videotomp3;

import static com.landaria.videotomp3.VideoToMp3Test.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.device.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.audio.studio.SaveAudioFragment;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * Recreated in setUp for each test, so every test starts from the same scanned file.
     */
    private File song;

    @Rule
    public final ExternalResource device = Device.rule();

    @Before
    public void setUp() {
        // The song is written straight into the Audio folder and scanned, so the result screen
        // runs without going through the cutter.
        song = Device.makeAudio(new File(Device.APP_DIR + "/Audio/ring.mp3"), 3, 440);
        Device.scan(song);
    }

    /** The editor's result opens the result screen for the saved song. */
    private MainActivity openResult() {
        MainActivity main = AppStartTest.startMain();
        // The extras mirror what the editor returns on save: the bare title and the absolute
        // output path.
        shadowOf(main).callOnActivityResult(53, Activity.RESULT_OK,
                new Intent().putExtra("OUTPUT_TITLE", "ring").putExtra("OUTPUT_PATH", song.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof SaveAudioFragment);
        return main;
    }

    /**
     * Idling after the click runs whatever the handler posted, so the next assertion sees its
     * effects.
     */
    private static void tap(MainActivity main, int id) throws InterruptedException {
        Thread.sleep(250); // the screen takes one tap per 200 ms
        shown(main).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the resource id the drawable was created from; SpeedPitchTest reuses it for its play
     * button.
     */
    static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsAndPauses() throws InterruptedException {
        MainActivity main = openResult();
        ImageView play = shown(main).getView().findViewById(R.id.iv_play);
        tap(main, R.id.iv_play);
        assertEquals(R.drawable.ic_pause_black_24dp, iconOf(play));
        // 1.5 s of looper time passes between play and pause.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        tap(main, R.id.iv_play);
        assertEquals(R.drawable.ic_play_arrow_black_24dp, iconOf(play));
    }

    @Test
    public void sharesAndOpensThroughTheFileProvider() throws Exception {
        MainActivity main = openResult();
        tap(main, R.id.iv_share);
        // Share goes through a chooser; the real ACTION_SEND intent is inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertSameFile(main, share.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(main, R.id.iv_open_with);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
        assertSameFile(main, open.getData());
    }

    /**
     * Checks that the URI is a content URI, not a file one, and that the provider serves as many
     * bytes as ring.mp3 has on disk; only the lengths are compared.
     */
    static void assertSameFile(Activity activity, Uri uri) throws IOException {
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(new File(Device.APP_DIR + "/Audio/ring.mp3").length(), in.readAllBytes().length);
        }
    }

    @Test
    public void setsTheRingtoneWhenAllowedAndAsksOtherwise() throws InterruptedException {
        MainActivity main = openResult();
        // Without write-settings permission the tap opens the system permission screen for a
        // result instead of setting anything.
        Device.allowWriteSettings(false);
        tap(main, R.id.iv_set_ringtone);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());

        Device.allowWriteSettings(true);
        tap(main, R.id.iv_set_ringtone);
        // Once allowed, the default ringtone points at a media row whose _data is the song's path
        // and whose is_ringtone flag is 1.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = main.getContentResolver().query(ringtone, new String[]{"_data", "is_ringtone"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(song.getPath(), row.getString(0));
            assertEquals(1, row.getInt(1));
        }
        // The song file stays where it was after becoming the ringtone.
        assertTrue(song.exists());
        assertEquals(main.getString(R.string.default_ringtone_success_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theToolbarShowsBackAndHomeRestartsTheApp() {
        MainActivity main = openResult();
        Toolbar toolbar = shown(main).getView().findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_arrow_back, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        toolbar.getMenu().performIdentifierAction(R.id.item_home, 0);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_open_home", false));
        // assertEquals on getFlags requires exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
