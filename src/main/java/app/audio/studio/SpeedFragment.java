/*
 * Shows one audio file with pitch and tempo controls and saves a copy with those settings as an
 * .aac file. initView sets up the toolbar, reads the file path from the arguments and binds the
 * two rotary knobs, the time bar and the buttons. The knobs and the typed-value dialog all write
 * pitchSemitones and tempoRatio, which startPlayback passes into a new r player and runConversion
 * passes into a t converter. The player runs on its own thread, while a Handler loop reposting
 * every 500 ms copies its position into the time label and bar. Saving runs showSaveDialog,
 * confirmSave, exportAudio, then runConversion, whose listener drives a progress dialog and, on
 * success, opens SaveAudioFragment.
 */
package app.audio.studio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.ads.InterstitialManager;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.utils.AppPaths;
import com.landaria.videotomp3.utils.DurationHelper;
import com.landaria.videotomp3.utils.MediaUtils;
import com.landaria.videotomp3.utils.SharedCounter;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.a;
import com.smp.soundtouchandroid.p;
import com.smp.soundtouchandroid.q;
import com.smp.soundtouchandroid.r;
import com.smp.soundtouchandroid.t;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Implements the seek-bar listener itself, so releasing the time bar reaches onStopTrackingTouch,
 * which seeks the player.
 */
public class SpeedFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Mode codes passed to showInputDialog and applyInputValue; MODE_PITCH and MODE_TEMPO have
     * cases there, MODE_RATE has none, so passing it keeps the layout's own titles and
     * applyInputValue then only dismisses the dialog.
     */
    public static final int MODE_PITCH = 0;

    public static final int MODE_TEMPO = 1;

    public static final int MODE_RATE = 2;

    public static final int MILLIS_PER_SECOND = 1000;

    public static final int SECONDS_PER_MINUTE = 60;

    public static final String FFMPEG_ACODEC_FLAG = "-acodec";

    public static final String FFMPEG_INPUT_FLAG = "-i";

    public static final String FFMPEG_SEEK_FLAG = "-ss";

    public static final String CODEC_COPY = "copy";

    public static final String TEMP_DIR_SUFFIX = "/.temp/";

    private static final String DEFAULT_RATE_LABEL = "Rate: 100%";

    private static final String DEFAULT_TEMPO_LABEL = "Tempo: 100%";

    private static final String DEFAULT_PITCH_LABEL = "Pitch: +0.0";

    private static final String SEMITONES_LABEL = "semi - tones";

    private static final String PITCH_UP_PREFIX = "Pitch: +";

    private static final String PITCH_PREFIX = "Pitch: ";

    private static final String RATE_PREFIX = "Rate: ";

    private static final String TEMPO_PREFIX = "Tempo: ";

    private static final String FFMPEG_DURATION_FLAG = "-t";

    private static final String PERCENT_SIGN = "%";

    private static final String EMPTY_STRING = "";

    private static final int PITCH_MIN_PROGRESS = 0;

    private static final int MAX_SECOND_VALUE = 59;

    private static final int SEEK_STEP_SECONDS = 5;

    private static final int RATE_MIN_PERCENT = 25;

    private static final int RATE_MAX_PERCENT = 100;

    /**
     * Half of the pitch knob's range: the knob runs 0 to 24, and typed pitch values are clamped to
     * -12..+12.
     */
    private static final int PITCH_CENTER_OFFSET = 12;

    private static final int TEMPO_MAX_PERCENT = 100;

    private static final int TEMPO_MIN_PERCENT = 75;

    /**
     * Tempo knob progress meaning 100%: labels and tempoRatio add RATE_MIN_PERCENT, so 75 + 25 =
     * 100, ratio 1.0.
     */
    private static final int TEMPO_DEFAULT_PROGRESS = 75;

    /**
     * Pitch knob progress meaning 0 semitones, the middle of 0..24, since 12 - 12 = 0.
     */
    private static final int PITCH_DEFAULT_PROGRESS = 12;

    public static final String TEMP_FILE_PATH = AppPaths.RECORDER_DIRECTORY + TEMP_DIR_SUFFIX + "temp";

    public static final String TEMP_DIR_PATH = AppPaths.RECORDER_DIRECTORY + TEMP_DIR_SUFFIX;

    /**
     * Checked by confirmSave against the chosen file name; a name containing any of these, such as
     * "a:b", is refused with a write-error toast.
     */
    public static final String[] INVALID_FILE_NAME_CHARS = {"%", "/", "#", "^", ":", "?", ","};

    private Handler uiHandler;

    private AlertDialog.Builder inputDialogBuilder;

    /**
     * Shared by the input and save dialogs; whichever was created last is the one applyInputValue,
     * cancelInput, dismissDialog and confirmSave dismiss.
     */
    private AlertDialog dialog;

    private EditText inputField;

    /**
     * Loop bounds in seconds read by fastForward, rewind and the time bar's release handler; the
     * loop branches in fastForward and rewind need both to be above 0.
     */
    private long loopStartSec;

    private long loopEndSec;

    private AlertDialog.Builder saveDialogBuilder;

    private EditText nameField;

    /**
     * Full path of the export target, set by confirmSave before runConversion and deleted by
     * cancelExport or when a cancelled conversion reports back.
     */
    private String outputPath;

    /**
     * Name with extension, used as the MediaStore entry name and as the artist of the entity
     * handed to SaveAudioFragment.
     */
    private String outputFileName;

    private ProgressDialog progressDialog;

    long savedPosition;

    long savedLength;

    long savedOffset;

    TextView statusText;

    private Toolbar toolbar;

    private Croller pitchCroller;

    private Croller tempoCroller;

    private SeekBar timeSeekBar;

    private TextView tempoText;

    private TextView pitchText;

    private TextView runStartText;

    private TextView runEndText;

    private ImageView playButton;

    private ImageView nextButton;

    private ImageView previousButton;
    /**
     * Replaced by a new instance on each startPlayback and null before the first play, which is
     * why every use checks it first.
     */
    public r player = null;

    /**
     * Current settings shared by the knobs, the typed-value dialog and both the player and
     * converter constructors, so a new playback or export picks up the last values; the clamps and
     * knob ranges keep pitch in -12..12 and the ratio in 0.25..2.5.
     */
    public float pitchSemitones = 0;
    public float tempoRatio = 1;
    boolean wasPlaying = false;
    /**
     * Set by cancelExport and cleared by confirmSave; the conversion callbacks read it to choose
     * between finishing and deleting the output.
     */
    boolean cancelled = false;

    /**
     * The arguments are expected to hold the file path under "path_custom", which
     * updateTitleFromArguments reads later.
     */
    public static SpeedFragment newInstance(Bundle args) {

        SpeedFragment fragment = new SpeedFragment();

        fragment.setArguments(args);

        return fragment;

    }

    private String audioPath = null;

    private boolean finished = false;

    private boolean skipNextSeek = false;

    /**
     * Reposts itself every 500 ms only while the player exists, passes f0() and fails x(); once
     * that check fails the chain stops until togglePlayback calls scheduleProgressUpdates again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.f0() && !player.x()) {
                long currentPos = player.o();

                // Dividing by 1000 gives the whole seconds that timeSeekBar's max and runEndText
                // also use in bindViews; for example 83500 becomes 83, shown through
                // formatDuration.
                long currentSec = currentPos / 1000;

                runStartText.setText((MediaUtils.formatDuration(currentSec)));
                timeSeekBar.setProgress((int) currentSec);
                // At 0 seconds or below, the label is forced to 00:00 and the bar to 0.
                if (currentSec <= 0) {
                    Log.e("xxx", "wtf" + currentSec);
                    playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                    runStartText.setText("00:00");
                    timeSeekBar.setProgress(0);
                } else {
                    timeSeekBar.setProgress((int) currentSec);
                    // In this branch the pause icon is set only while z() is false.
                    if (!player.z())
                        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                }

                // Re-registers the listener on every tick, before posting the next run.
                registerPlaybackListener();
                uiHandler.postDelayed(this, 500);
            }
        }
    };


    private String[] audioExtensions = {".mp3", ".m4a", ".aac", ".ogg", ".wav",
            ".flac", ".amr", ".msv", ".wma", ".wv",
            ".8svx", ".opus", ".m4b", ".m4p"};
    private t converter = null;
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
        }
    };
    private boolean receiverRegistered = false;

    /**
     * Hands the player a q whose c(int) override sets finished, calls b0 and puts the time label,
     * bar and play icon back to their start state; the b and d overrides do nothing. Called from
     * startPlayback and from each progressUpdater tick.
     */
    private void registerPlaybackListener() {
        player.U(new q() {


            @Override
            public void b(String message) {

            }

            @Override
            public void c(int track) {

                finished = true;
                // b0 is wrapped so that a failure there still lets the UI reset below run.
                try {
                    player.b0();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runStartText.setText("00:00");
                timeSeekBar.setProgress(0);
                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }

            @Override
            public void d(int track, double percentage, long position) {

            }
        });
    }

    /**
     * Calls L and shows the play icon only when the player exists, passes f0(), fails x() and
     * fails z(); in every other state nothing changes.
     */
    private void pausePlayback() {

        if (player != null && player.f0()) {

            if (!player.x()) {

                if (!player.z()) {

                    player.L();

                    playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);

                }

            }
        }

    }


    /**
     * Chooses by player state: no player, or f0() together with x(), builds a new one through
     * startPlayback; f0() without x() switches between the two call and icon pairs below; any
     * other state also starts fresh. Every path ends by scheduling the progress loop.
     */
    private void togglePlayback() {

        if (player == null) {
            startPlayback();
        } else if (player.f0() && player.x()) {
            startPlayback();
        } else if (player.f0() && !player.x()) {
            // The branches pair icons with calls: z() true sets the pause icon and calls a0, the
            // same pair startPlayback uses; z() false sets the play icon and calls L, as
            // pausePlayback does.
            if (player.z()) {
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                player.a0();
            } else if (!player.z()) {
                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                player.L();

            } else
                startPlayback();
        } else {
            startPlayback();
        }

        scheduleProgressUpdates();

    }

    /**
     * Divides the byte count from MediaUtils.getFolderSize by 1024 to get KB and switches to MB at
     * 1000 KB, rounding half-even to two places: 2048000 bytes is 2000 KB, shown as "1.95 Mb";
     * 512000 bytes shows "500.00 Kb".
     */
    private String formatFileSize(String path) {

        // Uri.parse followed by String.valueOf gives back the path text, so a plain file path
        // passes through unchanged.
        File file = new File(String.valueOf(Uri.parse(path)));

        double sizeKb = MediaUtils.getFolderSize(file) / 1024.0;

        if (sizeKb >= 1000) {

            return new BigDecimal(sizeKb / 1024).
                    setScale(2, BigDecimal.ROUND_HALF_EVEN) + " Mb";

        } else {
            return new BigDecimal(sizeKb).
                    setScale(2, BigDecimal.ROUND_HALF_EVEN) + " Kb";
        }
    }

    /**
     * Puts the field and the knob back to 0 semitones (progress 12) and, if a player exists and
     * passes f0(), sends the 0 to V.
     */
    private void resetPitch() {

        pitchSemitones = 0;
        pitchCroller.setProgress(PITCH_DEFAULT_PROGRESS);
        if (player != null && player.f0()) {
            player.V(pitchSemitones);
        }

    }


    /**
     * Builds the progress dialog first so runConversion can show it, closes the name dialog and
     * clears cancelled. It then checks the typed name: an empty name, an existing file or an
     * invalid character each end with a toast, and only a new, valid name reaches exportAudio. The
     * name "take1" gives an outputPath ending in Audio/take1.aac and the outputFileName
     * "take1.aac".
     */
    private void confirmSave() {

        prepareProgressDialog();

        dialog.dismiss();

        cancelled = false;

        // Blank or whitespace-only names are refused with the same-name toast.
        if (nameField == null || nameField.getText().toString().trim().isEmpty()) {

            Toast.makeText(getContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();

        } else {

            String name = nameField.getText().toString().trim();

            // Names are trimmed and always get the .aac extension, whatever the type of the source
            // file.
            if (!new File("/storage/emulated/0/Video2Mp3/Audio/" + name + ".aac").exists()) {

                outputPath = "/storage/emulated/0/Video2Mp3/Audio/" + name + ".aac";

                outputFileName = name + ".aac";

                boolean hasInvalidChar = false;

                // Checks all seven characters without stopping early; one match is enough to
                // refuse the name.
                for (int i = 0; i < INVALID_FILE_NAME_CHARS.length; i++) {
                    if (outputFileName.contains(INVALID_FILE_NAME_CHARS[i])) {
                        hasInvalidChar = true;
                    }
                }

                if (hasInvalidChar) {
                    Toast.makeText(getContext(), getString(R.string.write_error), Toast.LENGTH_SHORT).show();
                } else if (new File(outputPath).exists()) {
                    Toast.makeText(getContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();
                } else {
                    exportAudio();
                }

            } else {

                Toast.makeText(getContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Restores ratio 1 and knob progress 75, which the knob labels as 100%, and passes 1 to Y if a
     * player exists and passes f0().
     */
    private void resetTempo() {

        tempoRatio = 1;


        tempoCroller.setProgress(TEMPO_DEFAULT_PROGRESS);

        if (player != null && player.f0())
            player.Y(tempoRatio);


    }


    /**
     * Dismisses the dialog before parsing, so a bad value leaves only a toast. Pitch is clamped to
     * -12..12 and turned into knob progress by adding 12; tempo is a percent clamped to 25..250,
     * stored as the ratio value / 100 and turned into progress by subtracting 25.
     */
    private void applyInputValue(int mode) {

        dialog.dismiss();

        String text = inputField.getText().toString().trim();

        if (text.isEmpty()) {

            Toast.makeText(getContext(), getString(R.string.please_input_value), Toast.LENGTH_SHORT).show();

        } else {

            switch (mode) {

                case MODE_PITCH:
                    try {

                        Float value = Float.parseFloat(text);

                        // Examples: 15 becomes 12 with progress 24; -20 becomes -12 with progress
                        // 0; 3.7 stays 3.7 and its progress is cast down to 15.
                        if (value >= PITCH_CENTER_OFFSET) {
                            value = (float) PITCH_CENTER_OFFSET;
                        } else if (value < -PITCH_CENTER_OFFSET) {
                            value = -(float) PITCH_CENTER_OFFSET;
                        }

                        pitchSemitones = value;

                        int seekbarProgress = (int) (value + PITCH_DEFAULT_PROGRESS);

                        pitchCroller.setProgress(seekbarProgress);


                        if (player != null && player.f0()) {
                            player.V(pitchSemitones);
                        }


                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.please_input_value), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;

                case MODE_TEMPO:
                    try {

                        Float value = Float.parseFloat(text);

                        // Examples: 300 becomes 250, ratio 2.5 and progress 225, the knob's max;
                        // 10 becomes 25, ratio 0.25 and progress 0; 150.6 gives ratio 1.506 and
                        // progress 126.
                        if (value > 250) {
                            value = 250f;
                        } else if (value <= 25) {
                            value = 25f;
                        }

                        tempoRatio = value / 100;


                        tempoCroller.setProgress((int) Math.round(value - 25));

                        if (player != null && player.f0())
                            player.Y(tempoRatio);

                    } catch (NumberFormatException exception) {
                        Toast.makeText(getContext(), getString(R.string.please_input_value), Toast.LENGTH_SHORT).show();
                        exception.printStackTrace();
                    }
                    break;

            }


        }

    }

    /**
     * Always returns true; how the export went is reported later by runConversion's listener, not
     * here.
     */
    private boolean exportAudio() {
        runConversion(audioPath);

        return true;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void cancelInput(int mode) {
        dialog.dismiss();
    }

    /**
     * Creates the Handler on first use, bound to the calling thread's looper (the UI thread when
     * reached from a click), then queues one progressUpdater run 500 ms later.
     */
    private void scheduleProgressUpdates() {
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        uiHandler.postDelayed(progressUpdater, 500);
    }

    /**
     * Marks the export as cancelled and deletes the target at once; the conversion listener also
     * checks cancelled and deletes the file, so it is removed whichever runs first.
     */
    private void cancelExport() {
        cancelled = true;
        if (outputPath != null) {
            new File(outputPath).delete();
        }
    }


    /**
     * Shows the dialog before looking up its views; the OK and Cancel lambdas capture mode, so one
     * layout serves both pitch and tempo. The soft-input mode asks for the keyboard to appear with
     * the dialog.
     */
    private void showInputDialog(int mode) {

        View customDialog = getLayoutInflater().inflate(R.layout.dialog_input_value, null);

        inputDialogBuilder = new AlertDialog.Builder(requireContext());

        inputDialogBuilder.setView(customDialog);

        dialog = inputDialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialog.show();

        inputField = customDialog.findViewById(R.id.edt_input);

        TextView title2TextView = customDialog.findViewById(R.id.tv_title2);

        TextView valueTextView = customDialog.findViewById(R.id.tv_value);

        customDialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> onInputCancel(mode, view));

        customDialog.findViewById(R.id.tv_ok).setOnClickListener(view -> onInputOk(mode, view));

        switch (mode) {
            case MODE_PITCH:
                title2TextView.setText(getString(R.string.enter_new_pitch));
                valueTextView.setText(SEMITONES_LABEL);
                break;

            case MODE_TEMPO:
                title2TextView.setText(getString(R.string.enter_new_tempo));
                valueTextView.setText(PERCENT_SIGN);
                break;
        }

    }

    /**
     * Returns true so the toolbar treats the click on the save item as handled.
     */
    private boolean showSaveDialog() {
        // Generate timestamp for default file name
        pausePlayback();
        // Locale.US keeps the digits of the default name in ASCII whatever the device locale.
        String timeStamp = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss", Locale.US
        ).format(System.currentTimeMillis());

        // Inflate save dialog
        View customDialog = getLayoutInflater().inflate(R.layout.dialog_save_file, null);

        saveDialogBuilder = new AlertDialog.Builder(getContext());

        saveDialogBuilder.setView(customDialog);

        dialog = saveDialogBuilder.create();
        dialog.show();

        nameField = customDialog.findViewById(R.id.edt_name_file);
        // The default name is "AE_" plus the timestamp; the cursor is then moved to its end so
        // typing appends to it.
        nameField.setText("AE_" + timeStamp);

        if (nameField != null && nameField.getText().length() > 0) {
            nameField.setSelection(nameField.getText().length());
        }

        customDialog.findViewById(R.id.btn_local_cancel).setOnClickListener(view -> onSaveCancel(view));
        customDialog.findViewById(R.id.btn_local_ok).setOnClickListener(view -> onSaveOk(view));

        return true;

    }

    /**
     * Acts only when a player exists, passes f0() and fails x(). Without loop bounds it moves o()
     * forward by 5 * 1000000, unless that would reach i(), in which case it goes to i() - 1000000.
     * With both loop bounds above 0, loopEndSec bounds the step instead.
     */
    private void fastForward() {

        if (player != null && player.f0() && !player.x()) {

            if (loopStartSec > 0 && loopEndSec > 0) {

                if (player.i() / 1000 >= loopEndSec * 1000)
                    player.P((loopEndSec * 1000) - 1000000);
                else
                    player.P(player.o() + 5 * 1000000);


            } else {
                if (player.i() <= player.o() + 5 * 1000000)
                    player.P(player.i() - 1000000);
                else
                    player.P(player.o() + 5 * 1000000);
            }

        }

    }

    /**
     * Mirrors fastForward: without loop bounds it moves o() back by 5 * 1000000, or goes to
     * 1000000 when o() is at most that step, so the target never drops below 1000000. With both
     * loop bounds above 0, loopStartSec bounds the step instead.
     */
    private void rewind() {

        if (player != null && player.f0() && !player.x()) {

            if (loopStartSec > 0 && loopEndSec > 0) {

                if (((player.o()) / 1000) - 5000 <= loopStartSec)
                    player.P((loopStartSec * 1000) + 1000000);
                else
                    player.P(player.o() - 5 * 1000000);

            } else {

                if (player.o() <= 5 * 1000000)
                    player.P(1 * 1000000);
                else
                    player.P(player.o() - 5 * 1000000);
            }

        }


    }

    /**
     * Takes the text from the last dot onward, by removing the part before it, and returns it only
     * when it is one of audioExtensions, with ".mp3" as the fallback: "clip.ogg" gives ".ogg",
     * "clip.xyz" gives ".mp3". The name must contain a dot, since lastIndexOf returns -1 otherwise
     * and substring throws.
     */
    private String getExtension(String name) {

        String newName = name.substring(0, name.lastIndexOf("."));

        for (int i = 0; i < audioExtensions.length; i++) {

            String checkIfEquals = name.replace(newName, EMPTY_STRING);

            if (checkIfEquals.equals(audioExtensions[i])) {

                return audioExtensions[i];

            }

        }

        return ".mp3";

    }


    /**
     * Reads "path_custom" into audioPath, which startPlayback, bindViews and exportAudio all use,
     * and shows only the last path segment as the title: "/sdcard/Music/song.mp3" becomes
     * "song.mp3". A null path leaves the title set to null.
     */
    private void updateTitleFromArguments() {

        if (getArguments() != null) {

            audioPath = getArguments().getString("path_custom");

            toolbar.setTitle(audioPath);

            if (audioPath != null) {

                String[] path = audioPath.split("/");

                toolbar.setTitle(path[path.length - 1]);

            }

        }

    }

    /**
     * Builds a new r from audioPath and the current tempoRatio and pitchSemitones, so knob changes
     * made while stopped take effect. The object is a Runnable started on its own thread before a0
     * is called and the listener attached.
     */
    private void startPlayback() {
        try {
            player = new r(0, audioPath, tempoRatio, pitchSemitones);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing to play: no thread is started, and the user is told.
            Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(player).start();
        try {
            player.a0();
            registerPlaybackListener();
            playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the dialog but does not show it; runConversion does that. The max of 100 matches the
     * percentage * 100 the conversion listener reports, and setCancelable(false) leaves the Cancel
     * button, which leads to cancelExport, as the only way to close it.
     */
    private void prepareProgressDialog() {
        // API 21 and below get the default theme; newer versions get the StyleProgess style.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getContext());
        } else {
            progressDialog = new ProgressDialog(getContext(), R.style.StyleProgess);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialogInterface, i) -> onProgressCancel(dialogInterface, i));
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.save_file) + "...");
        progressDialog.setCancelable(false);
    }


    /**
     * Only inflates the layout; view lookup and listeners are set up in initView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom, container, false);
    }

    /**
     * Must run before updateTitleFromArguments, which writes to toolbar. The back arrow pops the
     * fragment back stack, and the save item opens showSaveDialog.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_save);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        toolbar.setTitle(getResources().getString(R.string.speed_audio));
        toolbar.getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onSaveMenuClick(item));
    }

    /**
     * Looks up all controls, configures both knobs and wires the buttons. It reads audioPath at
     * the end, so it must run after updateTitleFromArguments.
     */
    private void bindViews() {
        playButton = (ImageView) findView(R.id.iv_play);
        nextButton = (ImageView) findView(R.id.iv_fast_next);
        previousButton = (ImageView) findView(R.id.iv_fast_previous);
        tempoText = (TextView) findView(R.id.tv_tempo);
        pitchText = (TextView) findView(R.id.tv_pitch);
        runEndText = (TextView) findView(R.id.tv_run_end);
        runStartText = (TextView) findView(R.id.tv_run_start);
        pitchCroller = (Croller) findView(R.id.seekbar_pitch);
        tempoCroller = (Croller) findView(R.id.seekbar_tempo);
        timeSeekBar = (SeekBar) findView(R.id.seekbar_time_play);
        timeSeekBar.setOnSeekBarChangeListener(this);

        // Pitch croller config
        pitchCroller.setIndicatorWidth(5);
        pitchCroller.setBackCircleColor(Color.parseColor("#EDEDED"));
        pitchCroller.setMainCircleColor(Color.WHITE);
        // The pitch knob spans 0..24 with 12 as zero, which gives -12..+12 semitones.
        pitchCroller.setMax(PITCH_CENTER_OFFSET * 2);
        pitchCroller.setMin(PITCH_MIN_PROGRESS);
        pitchCroller.setProgress(PITCH_DEFAULT_PROGRESS);
        pitchCroller.setProgressSecondaryStrokeWidth(3);
        pitchCroller.setProgressPrimaryStrokeWidth(8);
        pitchCroller.setStartOffset(45);
        pitchCroller.setIsContinuous(true);
        pitchCroller.setLabel("");
        pitchCroller.setLabelColor(Color.BLACK);
        pitchCroller.setProgressPrimaryColor(getResources().getColor(R.color.colorAccent));
        pitchCroller.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        pitchCroller.setProgressSecondaryColor(Color.parseColor("#EEEEEE"));
        // c only refreshes the label while turning. On release, b stores the value and sends it to
        // V when the player exists, passes f0() and fails x(). Progress 5 reads "Pitch: -7.0" and
        // 15 reads "Pitch: +3.0".
        pitchCroller.setOnCrollerChangeListener(new a() {
            @Override
            public void c(Croller croller, int progress) {
                float value = progress - PITCH_DEFAULT_PROGRESS;
                if (value >= 0) {
                    pitchText.setText(PITCH_UP_PREFIX + value);
                } else {
                    pitchText.setText(PITCH_PREFIX + value);
                }

            }

            @Override
            public void b(Croller croller) {
                pitchSemitones = croller.getProgress() - PITCH_DEFAULT_PROGRESS;
                if (player != null && player.f0() && !player.x()) {
                    player.V(pitchSemitones);
                }

            }

            @Override
            public void a(Croller croller) {

            }
        });


        // Tempo croller config
        tempoCroller.setIndicatorWidth(5);
        tempoCroller.setBackCircleColor(Color.parseColor("#EDEDED"));
        tempoCroller.setMainCircleColor(Color.WHITE);
        // The range 0..225 plus RATE_MIN_PERCENT gives 25%..250%, the same bounds that
        // applyInputValue clamps typed tempo to.
        tempoCroller.setMax(TEMPO_MIN_PERCENT + 150);
        tempoCroller.setLabel("");
        tempoCroller.setMin(0);
        tempoCroller.setProgress(TEMPO_DEFAULT_PROGRESS);
        tempoCroller.setStartOffset(45);
        tempoCroller.setIsContinuous(true);
        tempoCroller.setLabelColor(Color.BLACK);
        tempoCroller.setProgressPrimaryColor(getResources().getColor(R.color.colorAccent));
        tempoCroller.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        tempoCroller.setProgressSecondaryColor(Color.parseColor("#EEEEEE"));
        tempoCroller.setProgressSecondaryStrokeWidth(5);
        tempoCroller.setProgressPrimaryStrokeWidth(10);
        // Same split as the pitch knob: progress 75 is labelled "Tempo: 100%" and on release sets
        // tempoRatio to (75 + 25) / 100 = 1.0.
        tempoCroller.setOnCrollerChangeListener(new a() {
            @Override
            public void c(Croller croller, int progress) {
                tempoText.setText(TEMPO_PREFIX + (progress + RATE_MIN_PERCENT) + PERCENT_SIGN);
            }

            @Override
            public void b(Croller croller) {
                tempoRatio = (float) (croller.getProgress() + RATE_MIN_PERCENT) / RATE_MAX_PERCENT;
                if (player != null && player.f0() && !player.x()) {
                    player.Y(tempoRatio);
                }

            }

            @Override
            public void a(Croller croller) {

            }
        });

        //Set btn event
        playButton.setOnClickListener(view -> onPlayClick(view));
        nextButton.setOnClickListener(view -> onNextClick(view));
        previousButton.setOnClickListener(view -> onPrevClick(view));
        findView(R.id.iv_input_tempo).setOnClickListener(view -> onTempoInputClick(view));
        findView(R.id.iv_input_pitch).setOnClickListener(view -> onPitchInputClick(view));
        findView(R.id.iv_refresh_pitch).setOnClickListener(view -> onPitchResetClick(view));
        findView(R.id.iv_refresh_tempo).setOnClickListener(view -> onTempoResetClick(view));
        // Empty click listeners make these containers clickable, so taps on them are consumed
        // there.
        findView(R.id.view_pitch).setOnClickListener(view -> {
        });
        findView(R.id.view_tempo).setOnClickListener(view -> {
        });
        findView(R.id.view_play).setOnClickListener(view -> {
        });
        //Update ui
        runEndText.setText(MediaUtils.formatDuration(MediaUtils.getAudioDuration(audioPath)));
        timeSeekBar.setMax(MediaUtils.getAudioDuration(audioPath));
    }

    /**
     * Each on* method below only forwards a click to its matching action, so the lambdas in
     * bindViews, setupToolbar and the dialogs each stay a single call.
     */
    private void onInputCancel(int mode, View view) {
        cancelInput(mode);
    }

    private void onInputOk(int mode, View view) {
        applyInputValue(mode);
    }

    private void onSaveCancel(View view) {
        dismissDialog();
    }

    private void onSaveOk(View view) {
        confirmSave();
    }

    private void onProgressCancel(DialogInterface dialogInterface, int which) {
        cancelExport();
    }

    private void onBackClicked(View view) {
        getFragmentManager().popBackStack();
    }

    private boolean onSaveMenuClick(MenuItem item) {
        return showSaveDialog();
    }

    private void onPlayClick(View view) {
        togglePlayback();
    }

    private void onNextClick(View view) {
        fastForward();
    }

    private void onPrevClick(View view) {
        rewind();
    }

    private void onTempoInputClick(View view) {
        showInputDialog(MODE_TEMPO);
    }

    private void onPitchInputClick(View view) {
        showInputDialog(MODE_PITCH);
    }

    private void onPitchResetClick(View view) {
        resetPitch();
    }

    private void onTempoResetClick(View view) {
        resetTempo();
    }


    /**
     * Shows the prepared dialog and creates the output folder. It then builds a t converter from
     * inputFile, outputPath and the current tempoRatio and pitchSemitones, attaches a listener,
     * runs the converter on its own thread and calls a0. Any exception during this setup closes
     * the dialog and shows a can-not-convert toast.
     */
    public void runConversion(String inputFile) {
        if (progressDialog != null)
            progressDialog.show();
        Log.e("xxx", "cc tao nhe");
        // mkdirs has no effect when the folder already exists, so repeat exports reach the same
        // folder that confirmSave checked for existing names.
        new File("/storage/emulated/0/Video2Mp3/Audio/").mkdirs();
        try {
            converter = new t(1, inputFile, outputPath, tempoRatio, pitchSemitones, getContext());
            converter.g0(new t.a() {

                @Override
                public void b(String message) {

                }

                // The isAdded check skips all UI work once the fragment has left its activity,
                // since getString and requireContext need an attached fragment.
                @Override
                public void a(boolean success) {
                    Log.e("xxx", "finishh");

                    if (isAdded()) {
                        if (!cancelled) {

                            // p.r is used below as the written file's path; when it is null the
                            // callback returns before any of those steps.
                            if (p.r == null)
                                return;
                            // Both branches show the toast and add p.r to the MediaStore; p.q only
                            // decides which comes first.
                            if (p.q) {
                                Toast.makeText(getContext(), getString(R.string.complete_convert), Toast.LENGTH_SHORT).show();
                                MediaUtils.addAudioToMediaStore(p.r, outputFileName, getContext());
                            } else {
                                MediaUtils.addAudioToMediaStore(p.r, outputFileName, getContext());
                                Toast.makeText(getContext(), getString(R.string.complete_convert), Toast.LENGTH_SHORT).show();
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // Builds the entity handed to SaveAudioFragment from the file name,
                            // p.r and the duration DurationHelper reads from p.r.
                            AudioEnity entity = new AudioEnity();
                            entity.setArtist(outputFileName);
                            entity.setOutputPath(p.r);
                            entity.setDuration(DurationHelper.getDuration(requireContext(),p.r));
                            entity.setSize(System.currentTimeMillis());
                            addFragment(SaveAudioFragment.newInstance(entity), R.id.lnMain);
                            // The interstitial is offered only when the inherited paused flag is
                            // false, passing SharedCounter.count.
                            if (!paused) {
                                InterstitialManager.showIfIntervalElapsed(SharedCounter.count);
                            }
                        } else {
                            new File(outputPath).delete();
                        }
                    }
                }

                @Override
                public void c(int track) {

                }

                // Turns the fraction into a percent, so 0.42 shows as 42. When cancelled and below
                // 98, it calls b0 if x() is false, deletes the file and closes the dialog; because
                // the nested if has no braces, the x() check runs only below 98.
                @Override
                public void d(int track, double percentage, long position) {
                    int progress = (int) (percentage * 100);
                    Log.e("xxx", "xxxxxx        " + progress);
                    if (isAdded()) {
                        if (cancelled && converter != null) {
                            if(progress<98)
                            if (!converter.x()) {
                                converter.b0();
                                new File(outputPath).delete();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        }
                        // After a cancel the dialog field is null, so no further progress is set
                        // on it.
                        if (progressDialog != null)
                            progressDialog.setProgress(progress);
                    }
                }

            });
            new Thread(converter).start();
            converter.a0();
        } catch (Exception e) {
            e.printStackTrace();
            // No file is being written: the dialog closes and the user is told.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Toast.makeText(getContext(), getString(R.string.can_not_convert), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Before detaching, calls b0 on a player that passes f0() and fails x(), and shows the play
     * icon.
     */
    @Override
    public void onDetach() {

        if (player != null && player.f0() && !player.x()) {
            player.b0();
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        super.onDetach();
    }


    /**
     * Updates labels only; the value itself is applied in onStopTrackingTouch. Only the two knob
     * ids are matched here, so any other bar, the time bar included, falls through the switch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_pitch:
                float value = progress - PITCH_DEFAULT_PROGRESS;
                if (value >= 0) {
                    pitchText.setText(PITCH_UP_PREFIX + value);
                } else {
                    pitchText.setText(PITCH_PREFIX + value);
                }
                break;
            case R.id.seekbar_tempo:
                tempoText.setText(TEMPO_PREFIX + (progress + RATE_MIN_PERCENT) + PERCENT_SIGN);
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Calls L with the same checks used elsewhere and dismisses any progress dialog. The field is
     * not cleared, so a later conversion callback may still update or dismiss it.
     */
    @Override
    public void onStop() {
        if (player != null && player.f0() && !player.x()) {
            player.L();
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onStop();
    }

    /**
     * Applies the value when the finger lifts, for the bar whose id matches; the pitch and tempo
     * cases use the same formulas as the knob listeners.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_pitch:
                try {
                    pitchSemitones = seekBar.getProgress() - PITCH_DEFAULT_PROGRESS;
                    if (player != null && player.f0() && !player.x()) {
                        player.V(pitchSemitones);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.seekbar_tempo:
                try {
                    tempoRatio = (float) (seekBar.getProgress() + RATE_MIN_PERCENT) / RATE_MAX_PERCENT;

                    if (player != null && player.f0() && !player.x()) {
                        player.Y(tempoRatio);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.seekbar_time_play:
                try {
                    if (player != null && player.f0() && !player.x()) {
                        // && binds before ||, so this reads as (loopEndSec > 0 and progress past
                        // loopEndSec) or progress before loopStartSec. With both bounds at 0
                        // neither holds, and progress 42 seeks with P(42000).
                        if (loopEndSec > 0 && seekBar.getProgress() > loopEndSec || seekBar.getProgress() < loopStartSec) {
                            // b0 and togglePlayback run before the seek to loopStartSec * 1000, so
                            // P is called on whatever player togglePlayback leaves in the field.
                            player.b0();
                            togglePlayback();
                            player.P(loopStartSec * 1000);
                        } else
                            player.P(seekBar.getProgress() * 1000);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Order matters: the toolbar must exist before the title is set from the arguments, and
     * audioPath must be read before bindViews looks up the duration.
     */
    @Override
    public void initView() {

        setupToolbar();
        updateTitleFromArguments();
        bindViews();
    }
}
