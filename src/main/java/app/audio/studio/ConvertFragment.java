/*
 * Cuts a time range out of an audio file or a video and runs an ffmpeg command on it through
 * CutService.executeConversion. In video mode, popup menus choose the output format and bitrate.
 * The "audio" argument picks the layout: either a range seek bar with a MediaPlayer preview, or a
 * VideoViews player with a timeline. The convert button opens a name dialog whose OK runs
 * convertAudio, which builds ffmpegArgs from shared fields that the menus set (outputExtension,
 * bitrate, customBitrate, isM4aMode, useAacEncoding). Log messages drive the progress dialog until
 * onConvertFinished records the result. initView must run first because it binds every view.
 */
package app.audio.studio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.d_2;
import com.bumptech.glide.Glide;
import com.landaria.videotomp3.R;
import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.custom.RangeSeekBar;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.model.Data;
import com.landaria.videotomp3.model.VideoEnity;
import com.landaria.videotomp3.service.CutService;
import com.landaria.videotomp3.utils.DurationHelper;
import com.landaria.videotomp3.utils.MediaUtils;
import com.landaria.videotomp3.view.video.VideoControllerView;
import com.landaria.videotomp3.view.video.VideoTimelineView;
import com.landaria.videotomp3.view.video.VideoViews;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConvertFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Values compared against the "audio" argument in onCreateView; every branch only tests for
     * AUDIO_MODE, so any other value is handled as video.
     */
    public static final int AUDIO_MODE = 1;
    public static final int VIDEO_MODE = 2;
    /**
     * Shared across instances; startCutService sets it back to 0 before each service run.
     */
    public static int convertProgress;
    private static final String MP4_EXTENSION = ".mp4";
    private static final int MODE_UNKNOWN = 0;
    /**
     * Initial value of mode only; onCreateView replaces it, also falling back to VIDEO_MODE.
     */
    private static final int DEFAULT_MODE = VIDEO_MODE;
    /**************************************TOOLBAR***********************************************************/
    private Toolbar toolbar;
    private View convertButton;
    private View formatSpinner;
    private View bitrateSpinner;
    private FrameLayout audioContainer;
    private View footerView;
    private EditText fileNameInput;
    private EditText titleInput;
    private EditText artistInput;
    private EditText albumInput;
    private EditText extraInput;
    private RangeSeekBar rangeSeekBar;
    private TextView formatText;
    private TextView bitrateText;
    private VideoViews videoView;
    private ImageView thumbnailView;
    private ImageView dividerView;
    private ImageView playPauseButton;
    private ImageView videoThumbView;
    private ImageView placeholderImage;
    private VideoTimelineView timelineView;
    private VideoControllerView controllerView;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private View dialogRootView;
    private View bitrateContainer;
    private View cancelView;
    /**
     * Full path of the current output file, rebuilt by convertAudio on each run and read by
     * onConvertFinished to save or delete the result.
     */
    public String outputPath;
    /**
     * artist and album are filled from entity getters or the info dialog; convertAudio does not
     * put them into ffmpegArgs, only startCutService passes them on inside Data.
     */
    public String artist;
    public String album;
    public String[] ffmpegArgs;
    private ProgressDialog progressDialog;
    private List<AudioSave> savedAudios;
    private String savePath;
    /**
     * Serves as the title metadata in the audio command and as the name handed to
     * onConvertFinished; convertAudio overwrites it with the typed file name before each run.
     */
    public String title = null;
    /**
     * Set by showBitrateMenu; while true, the short bitrate menu and customBitrate are used
     * instead of bitrate.
     */
    boolean isM4aMode = false;
    /**
     * Filled by showSaveDialog with the proposed file name and cleared by startCutService.
     */
    String defaultName = null;
    /**
     * Progress dialog of the current run; replaced on each run, fed by updateProgress and
     * dismissed in onConvertFinished.
     */
    private ConvertProgressDialog convertTask;
    private int mode = DEFAULT_MODE;
    private AudioEnity audioEntity = null;
    private String outputExtension = null;
    private String bitrate = null;
    private VideoEnity videoEntity = null;
    /**
     * True when the arguments mark the video as MP4, which enables the stream-copy choice.
     */
    private boolean isMp4Source = false;
    /**
     * Index-aligned with formatLabels and with how onFormatSelected maps its items: 0 is stream
     * copy, 1 MP3, 2 re-encoded AAC. Indexes 0 and 2 hold the same ".aac" string.
     */
    private String[] audioExtensions = {".aac", ".mp3", ".aac"};
    /**
     * Index-aligned with formatLabelsNoCopy for sources that are not MP4: 0 is MP3, 1 is AAC.
     */
    private String[] audioExtensionsNoCopy = {".mp3", ".aac"};
    private String[] formatLabels = {"AAC (Copy)", "MP3", "AAC"};
    private String[] formatLabelsNoCopy = {"MP3", "AAC"};
    /**
     * bitrateLabels and bitrateValues share indexes 0 to 4; selectBitrate reads both, so index 2
     * gives "192kbps" on screen and "192k" for ffmpeg.
     */
    private String[] bitrateLabels = {"128kbps", "160kbps", "192kbps", "256kbps", "320kbps"};
    private String[] bitrateValues = {"128k", "160k", "192k", "256k", "320k"};
    /**
     * Short lists for M4A mode; onBitrateSelected maps the 128, 192 and 256 items to indexes 0, 1
     * and 2 here.
     */
    private String[] shortBitrateValues = {"128k", "192k", "256k"};
    private String[] shortBitrateLabels = {"128kbps", "192kbps", "256kbps"};
    /**
     * Used for the fallback title in convertAudio; showSaveDialog builds its own formatter with
     * the same pattern.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH_mm_ss", Locale.US);
    /**
     * startCutService sets it to 1 for an audio entity and to 2 for a video entity, then sends it
     * in Data.
     */
    private int sourceType = 0;
    /**
     * previewPlayer plays the selected audio range and survives between taps; probePlayer exists
     * only inside initView to test that the file opens, and is released right away.
     */
    private MediaPlayer previewPlayer = null;
    private MediaPlayer probePlayer = null;
    /**
     * Set in initView when MediaPlayer.create returns null; the play button then shows a toast
     * instead of previewing.
     */
    private boolean playbackUnavailable = false;
    /**
     * True while the preview should be playing; togglePreview switches on it, and stopPreview and
     * onStop clear it.
     */
    private boolean isPreviewing = false;
    /**
     * Handles the actions registered in initViews, but acts only on "SavePath", copying its "path"
     * extra into savePath.
     */
    private BroadcastReceiver saveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "SavePath":
                            String savePath = intent.getStringExtra("path");
                            // The local variable shadows the field, so the field is reached
                            // through ConvertFragment.this.
                            ConvertFragment.this.savePath = savePath;
                            break;
                    }
                }
            }


        }
    };
    /**
     * Used instead of bitrate while isM4aMode is on; null means nothing was picked, and
     * convertAudio then fills in 128k.
     */
    private String customBitrate = null;
    private MainActivity mainActivity;
    private String[] supportedExtensions = {".mp4", ".mkv", ".flv", ".avi", ".wmv", ".flac", ".amr", ".msv", ".wma",
            ".wv", ".8svx", ".opus", ".m4b", ".m4p"};
    /**
     * True after MP3 or AAC was picked from a format menu; false for stream copy or when no choice
     * has been made yet. convertAudio checks it before isMp4Source.
     */
    private boolean useAacEncoding = false;
    private long startMillis = 0;
    private long endMillis = 0;
    /**
     * Length of the selected range in whole seconds; it is the denominator in updateProgress and,
     * times 1000, the duration that gets saved.
     */
    private long durationSeconds = 0;
    /**
     * Set when a run ends so that log messages arriving afterwards no longer touch the progress
     * dialog.
     */
    private boolean conversionFinished = false;

    /**
     * Closes whichever dialog showDialog created last; while no dialog has been made yet, the
     * field is null and nothing happens.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Runs after the save dialog's OK with a non-empty name. It builds outputPath from the typed
     * name plus an extension, refuses a taken name, picks the bitrate, turns the range into whole
     * seconds for -ss and -t, builds ffmpegArgs, shows the progress dialog and starts the run.
     * Example in audio mode: name "AV_10_20_30" and source "song.m4a" give
     * ".../Audio/AV_10_20_30.m4a".
     */
    private void convertAudio() {
        Log.e("xxx", "convert audio");

        MainActivity.launchCount = 0;

        // Both modes write into the same fixed Audio folder, and in both the trimmed file name
        // also becomes the title.
        if (mode == AUDIO_MODE) {
            outputPath = "/storage/emulated/0/Video2Mp3/Audio/" + fileNameInput.getText().toString().trim();
            title = fileNameInput.getText().toString().trim();
        } else {
            outputPath = "/storage/emulated/0/Video2Mp3/Audio/" + fileNameInput.getText().toString().trim();
            title = fileNameInput.getText().toString().trim();
        }

        if (mode == AUDIO_MODE) {
            Log.e("xxx", audioEntity.getOutputPath());
            outputExtension = getExtension(audioEntity.getOutputPath());
            Log.e("xxx", " xvsg         " + getExtension(audioEntity.getOutputPath()) + "   ");
            // In audio mode the output keeps the source extension because the non-FLAC command
            // copies the stream without re-encoding. A FLAC source gets .mp3 instead, and its
            // command leaves out -acodec copy so ffmpeg encodes to match.
            if (outputExtension.equals(".flac")) {

                outputPath += ".mp3";

            } else {
                outputPath += outputExtension;
            }

        } else {
            // Fallbacks for a video whose format or bitrate was never set; initView already sets
            // outputExtension whenever a video entity is present.
            if (outputExtension == null) {
                outputExtension = ".mp3";
            }
            if (bitrate == null) {
                bitrate = "128k";
            }
            outputPath += outputExtension;
        }
        // A taken name is refused, so ffmpeg never meets an existing file that a failed run would
        // then delete.
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();
            return;
        }
        String bitrateToApply;
        // M4A mode uses customBitrate and falls back to 128k; otherwise bitrate is used. The
        // audio-mode commands contain no -b:a, so this value only matters for video.
        if (isM4aMode) {
            if (customBitrate == null) {
                customBitrate = "128k";
            }
            bitrateToApply = customBitrate;
        } else {
            bitrateToApply = bitrate;
        }

        if (mode == AUDIO_MODE) {

            title = fileNameInput.getText().toString().trim();
            // Seek bar values are milliseconds, the same units togglePreview passes to
            // MediaPlayer.seekTo. Each end is truncated to whole seconds separately: 12500 to
            // 47900 gives ss 12 and t 47 - 12 = 35.
            long startMillis = Integer.parseInt("" + rangeSeekBar.getSelectedMinValue());
            long endMillis = Integer.parseInt("" + rangeSeekBar.getSelectedMaxValue());
            long ss = startMillis / 1000;
            long t = endMillis / 1000 - ss;
            durationSeconds = t;

            // A range of one whole second or less is refused: 5000 to 6900 gives ss 5 and t 1, so
            // the toast shows.
            if (t > 1) {
                if (outputExtension.equals(".flac")) {
                    ffmpegArgs = new String[]{"-i", audioEntity.getOutputPath(), "-ss", String.valueOf(ss), "-t", String.valueOf(t), "-metadata", "title=" + title, outputPath};
                } else {
                    ffmpegArgs = new String[]{"-i", audioEntity.getOutputPath(), "-ss", String.valueOf(ss), "-t", String.valueOf(t), "-metadata", "title=" + title, "-acodec", "copy", outputPath};

                }


                // The dialog is created before startConvert so that updateProgress and
                // onConvertFinished already find convertTask set.
                convertTask = new ConvertProgressDialog(requireContext(), d_2::a);

                convertTask.show();

                startConvert(ffmpegArgs, title);
            } else {
                Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (title == null) {
                title = videoEntity.getFilePath() + timeFormat.format(new Date(System.currentTimeMillis()));
            }
            // Timeline progress values are fractions of the video length in milliseconds, rounded
            // to whole seconds. With left 0.25, right 0.75 and a 60000 ms video, the start is 15
            // and durationSeconds is 45 - 15 = 30.
            int startSeconds = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength() / 1000.0F);
            durationSeconds = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength() / 1000.0F) - startSeconds;
            // A range that rounds to zero seconds is refused before any dialog appears, which also
            // keeps updateProgress from dividing by zero.
            if (durationSeconds == 0) {
                Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            // Order matters. useAacEncoding is checked first, so an MP4 source with MP3 or AAC
            // picked re-encodes at 44100 Hz; an MP4 source left on copy gets -c:a copy; any other
            // source re-encodes with the bitrate. -map 0:a keeps only the input's audio streams,
            // and the value from getMimeType is what ffmpeg reads after -i.
            if (useAacEncoding) {
                Log.e("ccccccccccc", "1111111111111111111111");
                ffmpegArgs = new String[]{"-i", videoEntity.getMimeType(), "-ss", "" + startSeconds, "-t", String.valueOf(durationSeconds), "-map", "0:a", "-ar", "44100", "-b:a", bitrateToApply, outputPath};

            } else if (isMp4Source) {
                Log.e("ccccccccccc", "2222222222222222222");
                ffmpegArgs = new String[]{"-i", videoEntity.getMimeType(), "-ss", "" + startSeconds, "-t", String.valueOf(durationSeconds), "-map", "0:a", "-c:a", "copy", "-b:a", bitrateToApply, outputPath};

            } else {
                Log.e("ccccccccccc", "3333333333333333333333333");
                ffmpegArgs = new String[]{"-i", videoEntity.getMimeType(), "-ss", "" + startSeconds, "-t", String.valueOf(durationSeconds), "-map", "0:a", "-ar", "44100", "-b:a", bitrateToApply, outputPath};
            }

            convertTask = new ConvertProgressDialog(requireContext(), d_2::a);

            convertTask.show();


            startConvert(ffmpegArgs, title);
        }
    }

    // Returns the extension of the path, including the dot.
    private String getExtension(String path) {
        // Removes everything before the last dot, so "/a/b.c.mp3" loses "/a/b.c" and gives ".mp3".
        // For a path with no dot, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return path.replace(path.substring(0, path.lastIndexOf(".")), "");
    }

    private void startConvert(String[] ffmpegArgs, String title) {
        // Cleared before the run starts, because a previous run may have set it; otherwise
        // onFfmpegStatistics would drop every message of this run.
        conversionFinished = false;
        // Both modes start their run here. The callback receives the return code and output.
        CutService.executeConversion((returnCode, output) -> onConvertFinished(title, returnCode, output), ffmpegArgs);
    }

    /**
     * Opens the metadata dialog through showDialog, so the dialog field now points to it and its
     * OK and Cancel buttons reach onClick. The inputs start from the current title, artist and
     * album; edits are kept only when onInfoConfirmed accepts them.
     */
    private void showInfoDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info, null);
        showDialog(dialogView);
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        titleInput = dialogView.findViewById(R.id.edt_title);
        artistInput = dialogView.findViewById(R.id.edt_artist);
        albumInput = dialogView.findViewById(R.id.edt_album);
        dialog.setTitle(getString(R.string.info));
        if (isAudioSource()) {
            titleInput.setText(title);
            artistInput.setText(artist);
            albumInput.setText(album);
        } else {
            titleInput.setText(title);
            artistInput.setText(artist);
            albumInput.setText(album);
        }
    }

    /**
     * Hands a job to CutService as a started service, sending the entity under "enity" and a Data
     * holding the arguments, names, output path, source type and the duration cast to int. An
     * empty argument array only shows a task-running toast. After starting, it clears defaultName,
     * savePath and convertProgress and broadcasts "dialog_decode".
     */
    private void startCutService(String[] ffmpegArgs) {

        if (ffmpegArgs.length != 0) {
            if (audioEntity != null) {
                sourceType = 1;
                getContext().startService(new Intent(getContext(), CutService.class).putExtra("enity", audioEntity).putExtra("DATA", new Data(ffmpegArgs, title, outputPath, sourceType, (int) durationSeconds, artist, album)));
            } else {
                sourceType = 2;
                getContext().startService(new Intent(getContext(), CutService.class).putExtra("enity", videoEntity).putExtra("DATA", new Data(ffmpegArgs, title, outputPath, sourceType, (int) durationSeconds, artist, album)));
            }
            defaultName = null;
            savePath = null;
            convertProgress = 0;
            getContext().sendBroadcast(new Intent("dialog_decode"));
        } else {
            Toast.makeText(getContext(), getString(R.string.task_is_running), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires arguments to be set; a missing "audio" entry means VIDEO_MODE. Views are bound
     * later in initView, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mode = getArguments().getInt("audio", ConvertFragment.VIDEO_MODE);
        View inflate = inflater.inflate(R.layout.fragment_convert, container, false);
        return inflate;
    }

    /**
     * Passes a callback to Config that forwards every log message to onFfmpegStatistics; initView
     * calls this before any run can start.
     */
    public void setupLogCallback() {
        Config.c(statistics -> {
            onFfmpegStatistics(statistics);
        });
    }

    /**
     * Drops a null message, a message whose b() is null, and any message that arrives after
     * onConvertFinished set conversionFinished. Accepted messages are posted to the UI thread, and
     * only while the fragment is added, because updateProgress touches the dialog.
     */
    private void onFfmpegStatistics(LogMessage statistics) {
        if (statistics == null) {
            return;
        }
        if (statistics.b() == null) {
            return;
        }
        if (conversionFinished) {
            return;
        }
        Log.e("xxx ddd  ", (statistics.b()));
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> updateProgress(statistics));
        }


    }

    /**
     * conversionFinished is set first so late log messages no longer reach the dialog, and a
     * failure to dismiss is only logged so the result is still handled. Return code 0 saves and
     * shows the result. 255 only deletes the output file, with no toast. Any other code deletes it
     * and shows a toast, but only while the fragment is added.
     */
    private void onConvertFinished(String title, int returnCode, String output) {
        conversionFinished = true;
        try {
            if (convertTask != null) {
                convertTask.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (returnCode == 0) {
            Log.e("xxx ddd", " RETURN_CODE_SUCCESS");

            if (isAdded()) {
                // The record stores the title through setArtist, the duration in milliseconds (30
                // seconds becomes 30000) and the current time through setSize. SaveAudioFragment
                // is then added into R.id.lnMain.
                AudioEnity audioFile = new AudioEnity();
                audioFile.setArtist(title);
                audioFile.setDuration(durationSeconds * 1000);
                audioFile.setSize(System.currentTimeMillis());
                audioFile.setOutputPath(outputPath);
                DurationHelper.saveAudioEntity(requireContext(), audioFile);

                addFragment(SaveAudioFragment.newInstance(audioFile), R.id.lnMain);

            }


        } else if (returnCode == 255) {

            // This deletion runs even if the fragment has been removed, unlike the one in the
            // branch below.
            if (outputPath != null) {
                new File(outputPath).delete();

            }
        } else {
            Log.e("xxx ddd", " RETURN_CODE_CANCEL FAILEDDDDDDDDDDDD");
            if (isAdded()) {

                if (outputPath != null) {
                    new File(outputPath).delete();
                }

                Toast.makeText(requireContext(), getString(R.string.cannot_convert_this_file), Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Back pops the fragment back stack, and the single menu item labelled R.string.info opens the
     * metadata dialog. This must run before initView sets the toolbar title.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.getMenu().add(R.string.info).setOnMenuItemClickListener(item -> { showInfoDialog(); return true; });
    }

    private void onBackClick(View v) {
        getFragmentManager().popBackStack();
    }

    /**
     * Resets the timeline before giving it the new input, then makes the player seek whenever a
     * handle moves.
     */
    private void setupTimeline() {
        timelineView.reset();
        timelineView.setVideoPath(videoEntity.getMimeType());
        timelineView.setOnProgressChangeListener((leftProgress, leftPos, rightPos) -> {
            onTimelineChanged(leftProgress, leftPos, rightPos);
        });
    }

    /**
     * The media listener methods stay empty; only preparation is acted on, through
     * onVideoPrepared.
     */
    private void setupVideoView() {
        videoView.setVideoPath(videoEntity.getMimeType());
        videoView.setMediaListener(new VideoViews.MediaListener() {
            @Override
            public void onProgress(long position) {
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onCompletion() {

            }
        });
        videoView.setOnPreparedListener(mediaPlayer -> onVideoPrepared(mediaPlayer));
    }

    /**
     * True once initView has loaded an audio entity; a null entity, as in video mode, counts as
     * video.
     */
    private boolean isAudioSource() {
        return audioEntity != null;
    }

    /**
     * Pauses a playing video and notifies the controller, then seeks to the left handle's
     * millisecond position so the frame shown is the range start. leftProgress and rightPos are
     * not used, and any exception from the player is logged and ignored.
     */
    private void onTimelineChanged(boolean leftProgress, long leftPos, long rightPos) {
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
                controllerView.onVideoPaused();
            }
            videoView.seekTo((int) leftPos);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts and pauses right away once prepared, leaving the video paused; the handle listener is
     * off for that pair and turned back on afterwards.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        videoView.setHandleListener(false);
        videoView.start();
        videoView.pause();
        videoView.setHandleListener(true);

    }

    /**
     * Any change to the range releases a running preview, so the next play tap builds a new player
     * that seeks to the new start.
     */
    private void onRangeChanged(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue) {
        if (previewPlayer != null) {
            stopPreview();
        }
    }

    /**
     * Turns the encoded time into a percentage of durationSeconds: 15 with a durationSeconds of 30
     * gives 50. Results of 0 or below, or above 100, are skipped, so the dialog keeps its last
     * value. A durationSeconds of 0 would throw ArithmeticException, which the catch only logs.
     */
    private void updateProgress(LogMessage statistics) {
        try {
            long progressTimeMillis = MediaUtils.getEncodingTimeSeconds(statistics.b(), durationSeconds);

            int progressPercent = (int) (progressTimeMillis * 100 / durationSeconds);
            if (progressPercent <= 0 || progressPercent > 100) {
                return;
            }
            if (convertTask != null) {
                convertTask.setProgress(progressPercent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPreviewPrepared(MediaPlayer mp) {
        previewPlayer.start();
    }

    /**
     * Completion releases the player through stopPreview, so the next tap starts again from the
     * range start.
     */
    private void onPreviewCompleted(MediaPlayer mp) {
        stopPreview();

    }

    /**
     * The array index depends on the mode. In M4A mode, 128, 192 and 256 go to indexes 0, 1 and 2
     * of the short arrays; otherwise 128, 160, 192, 256 and 320 go to indexes 0 to 4 of the full
     * arrays. The 160 and 320 items always use the full arrays. Returning false leaves the event
     * unconsumed.
     */
    private boolean onBitrateSelected(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_128:
                if (isM4aMode) {
                    selectCustomBitrate(0, popupMenu);
                } else {
                    selectBitrate(0, popupMenu);

                }
                break;
            case R.id.item_160:
                selectBitrate(1, popupMenu);
                break;
            case R.id.item_192:
                if (isM4aMode) {
                    selectCustomBitrate(1, popupMenu);
                } else {
                    selectBitrate(2, popupMenu);

                }
                break;
            case R.id.item_256:
                if (isM4aMode) {
                    selectCustomBitrate(2, popupMenu);

                } else {
                    selectBitrate(3, popupMenu);

                }
                break;
            case R.id.item_320:
                selectBitrate(4, popupMenu);
                break;
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Menu for MP4 sources, where stream copy is possible. selectFormat must run before
     * showBitrateMenu, which reads the new outputExtension to set M4A mode and then resets the
     * bitrate to its first entry. Copy turns useAacEncoding off and greys out the bitrate; MP3 and
     * AAC turn it on.
     */
    private boolean onFormatSelected(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_aac:
                useAacEncoding = true;
                selectFormat(2, popupMenu);
                showBitrateMenu(false);
                updateBitrateStyle(true);
                break;
            case R.id.item_copy:
                useAacEncoding = false;
                selectFormat(0, popupMenu);
                showBitrateMenu(false);
                updateBitrateStyle(false);
                break;
            case R.id.item_mp3:
                useAacEncoding = true;
                selectFormat(1, popupMenu);
                showBitrateMenu(false);
                updateBitrateStyle(true);
                break;
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Menu for other sources. Indexes point into the no-copy arrays, so MP3 is 0 and AAC is 1;
     * both turn useAacEncoding on and follow the same order of steps as onFormatSelected.
     */
    private boolean onFormatSelectedNoCopy(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_aac:
                useAacEncoding = true;
                selectFormat(1, popupMenu);
                showBitrateMenu(false);
                updateBitrateStyle(true);
                break;
            case R.id.item_mp3:
                useAacEncoding = true;
                selectFormat(0, popupMenu);
                showBitrateMenu(false);
                updateBitrateStyle(true);
                break;
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Keeps the player and its position so resumePreview can continue from there; does nothing
     * when no player exists.
     */
    private void pausePreview() {
        if (previewPlayer != null) {
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.ic_play_video);
            previewPlayer.pause();
        }
    }

    /**
     * Three cases: not previewing with no player builds one, not previewing with a paused player
     * resumes it, and previewing pauses. A new player is prepared synchronously from the audio
     * output path and moved to the range start in milliseconds; an IOException while loading shows
     * a toast.
     */
    private void togglePreview() {
        if (isPreviewing == false) {
            if (previewPlayer == null) {
                try {
                    playPauseButton.setImageResource(R.drawable.ic_pause_video);
                    previewPlayer = new MediaPlayer();
                    previewPlayer.setDataSource(audioEntity.getOutputPath());
                    previewPlayer.prepare();
                    previewPlayer.setOnPreparedListener(mp -> onPreviewPrepared(mp));
                    previewPlayer.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
                } catch (IOException e) {
                    Toast.makeText(mainActivity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                }
                // A player already sitting at the absolute end is released at once instead of
                // playing, and the button shows play again.
                if (previewPlayer != null && previewPlayer.getCurrentPosition() == (Integer) rangeSeekBar.getAbsoluteMaxValue()) {
                    playPauseButton.setImageResource(R.drawable.ic_play_video);
                    previewPlayer.stop();
                    previewPlayer.reset();
                    previewPlayer.release();
                    previewPlayer = null;
                }
                if (previewPlayer != null) {
                    previewPlayer.setOnCompletionListener(mp -> onPreviewCompleted(mp));
                }
                // isPreviewing becomes true only if a player is still held after the end-position
                // check above.
                isPreviewing = previewPlayer != null;
            } else {
                isPreviewing = true;
                resumePreview();
            }
        } else {
            isPreviewing = false;
            playPauseButton.clearAnimation();
            pausePreview();
        }
    }

    /**
     * Shows the pause icon first; with no player, only the icon changes.
     */
    private void resumePreview() {
        playPauseButton.setImageResource(R.drawable.ic_pause_video);
        if (previewPlayer != null) {
            previewPlayer.start();
        }
    }

    /**
     * All three fields must be non-empty before anything is stored; otherwise a toast shows and
     * the dialog stays open. The check runs on the untrimmed text, so a field of only spaces
     * passes and is stored, after trimming, as an empty string.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void onInfoConfirmed() {
        if (!titleInput.getText().toString().isEmpty() && !artistInput.getText().toString().isEmpty() && !albumInput.getText().toString().isEmpty()) {

            title = titleInput.getText().toString().trim();
            artist = artistInput.getText().toString().trim();
            album = albumInput.getText().toString().trim();
            dialog.dismiss();

        } else {
            Toast.makeText(mainActivity, getString(R.string.cannot_empty_name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the ffmpeg value and the label from the same index, so they stay in step.
     */
    private void selectBitrate(int index, PopupMenu popupMenu) {
        bitrate = bitrateValues[index];
        bitrateText.setText(bitrateLabels[index]);
        popupMenu.dismiss();
    }

    /**
     * Picks the menu and M4A mode from outputExtension: M4A mode holds exactly when it equals
     * ".aac". Since copy and AAC both map to ".aac", both turn M4A mode on, while ".mp3" or null
     * turn it off. Format handlers call this with false to reset the bitrate; the bitrate spinner
     * calls it with true to show the menu.
     */
    private void showBitrateMenu(boolean showMenu) {
        PopupMenu popupMenu = new PopupMenu(getContext(), bitrateSpinner);
        if (outputExtension != null) {
            if (outputExtension.equals(audioExtensions[2])) {
                popupMenu.inflate(R.menu.menu_bitrate_m4a);
                isM4aMode = true;
            } else {
                popupMenu.inflate(R.menu.menu_bitrate);
                isM4aMode = false;
            }
        } else {
            popupMenu.inflate(R.menu.menu_bitrate);
            isM4aMode = false;
        }
        if (showMenu) {
            popupMenu.show();
        } else {
            // With the menu hidden, this always writes bitrate[0], even in M4A mode, and clears
            // customBitrate, so M4A mode falls back to its 128k default too.
            selectBitrate(0, popupMenu);
            customBitrate = null;
        }
        popupMenu.setOnMenuItemClickListener(item -> onBitrateSelected(popupMenu, item));
    }

    /**
     * Works like selectBitrate but on the three-entry M4A lists, writing customBitrate instead of
     * bitrate.
     */
    private void selectCustomBitrate(int index, PopupMenu popupMenu) {
        customBitrate = shortBitrateValues[index];
        bitrateText.setText(shortBitrateLabels[index]);
        popupMenu.dismiss();
    }

    /**
     * Only video mode has a format menu; with no video entity a tap does nothing. MP4 sources get
     * the menu with a copy entry, other sources the menu without one.
     */
    private void showFormatMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), formatSpinner);
        if (videoEntity != null) {
            if (isMp4Source) {
                popupMenu.inflate(R.menu.menu_format);
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(item -> onFormatSelected(popupMenu, item));
            } else {
                popupMenu.inflate(R.menu.menu_not_copy);
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(item -> onFormatSelectedNoCopy(popupMenu, item));
            }
        }
    }

    /**
     * The same index means a different format depending on the source: index 1 is ".mp3" for MP4
     * sources but ".aac" for others, so each index must come from the matching menu handler.
     */
    private void selectFormat(int format, PopupMenu popupMenu) {
        if (videoEntity != null) {
            if (isMp4Source) {
                outputExtension = audioExtensions[format];
                formatText.setText(formatLabels[format]);
                popupMenu.dismiss();

            } else {
                outputExtension = audioExtensionsNoCopy[format];
                formatText.setText(formatLabelsNoCopy[format]);
                popupMenu.dismiss();

            }
        }
    }

    /**
     * White text and a drop-down arrow mark the bitrate as selectable; grey text and the other
     * icon mark it as unused during stream copy.
     */
    private void updateBitrateStyle(boolean enabled) {
        if (enabled) {
            bitrateText.setTextColor(Color.WHITE);
            placeholderImage.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
        } else {
            bitrateText.setTextColor(Color.GRAY);
            placeholderImage.setImageResource(R.drawable.ic_arrow_drop_50);
        }
    }

    /**
     * Releases the player fully. previewPlayer must not be null here: onRangeChanged checks it,
     * and the completion listener exists only on a live player.
     */
    private void stopPreview() {
        isPreviewing = false;
        playPauseButton.setImageResource(R.drawable.ic_play_video);
        previewPlayer.stop();
        previewPlayer.reset();
        previewPlayer.release();
        previewPlayer = null;

    }

    /**
     * Each call builds a new dialog and replaces the dialog field, so dismissDialog,
     * onInfoConfirmed and the Cancel handler all act on the dialog shown last.
     */
    private void showDialog(View dialogView) {
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Order matters: the log callback is registered, the toolbar and views are bound, and then the
     * layout for the mode is shown and the entity is read from the arguments. Video mode ends by
     * choosing the default format.
     */
    @Override
    public void initView() {
        setupLogCallback();
        setupToolbar();
        initViews();
        if (mode == AUDIO_MODE) {
            playPauseButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            timelineView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            controllerView.setVisibility(View.GONE);
            audioContainer.setVisibility(View.VISIBLE);
            // Metadata comes from the entity getters as they stand: title from getArtist, artist
            // from getAlbum and album from getFilePath. loadMetadata repeats this mapping.
            audioEntity = getArguments().getParcelable("audio_enity");
            if (audioEntity != null) {
                videoThumbView.setVisibility(View.INVISIBLE);
                toolbar.setTitle(audioEntity.getArtist());
                this.artist = audioEntity.getAlbum();
                this.album = audioEntity.getFilePath();
                this.title = audioEntity.getArtist();
                Glide.with(getContext()).load(audioEntity.getThumbnailPath()).centerCrop().placeholder(R.drawable.ic_music).into(thumbnailView);
            } else {
                Toast.makeText(mainActivity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                mainActivity.onBackPressed();
            }
            // The range covers the whole duration in the same units and starts fully selected.
            rangeSeekBar.setRangeValues(0, audioEntity.getDuration());
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(audioEntity.getDuration());
            rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> onRangeChanged(bar, minValue, maxValue));
            try {

                // MediaPlayer.create returns null when the file cannot be opened. The result only
                // sets playbackUnavailable, and a player that was created is released at once.
                if (audioEntity.getOutputPath() != null) {
                    probePlayer = MediaPlayer.create(getContext(), Uri.parse(audioEntity.getOutputPath()));
                } else {
                    Toast.makeText(mainActivity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                    mainActivity.onBackPressed();
                }
                if (probePlayer == null) {
                    playbackUnavailable = true;
                } else {
                    playbackUnavailable = false;
                    probePlayer.reset();
                    probePlayer.release();
                    probePlayer = null;
                }
            } catch (Exception e) {
                Toast.makeText(mainActivity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                mainActivity.onBackPressed();

            }

        } else {
            dividerView.setVisibility(View.GONE);
            audioContainer.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            videoThumbView.setVisibility(View.VISIBLE);
            timelineView.setVisibility(View.VISIBLE);
            controllerView.setVisibility(View.VISIBLE);
            // isMp4Source comes from the "extra_mp4_video" argument and decides which format menu
            // and arrays apply.
            videoEntity = getArguments().getParcelable("video_enity");
            isMp4Source = getArguments().getBoolean("extra_mp4_video");
            if (videoEntity != null) {
                // Title comes from getFilePath, artist from getThumbnailPath and album from
                // getOutputPath, the same mapping loadMetadata uses.
                this.artist = videoEntity.getThumbnailPath();
                this.album = videoEntity.getOutputPath();
                this.title = videoEntity.getFilePath();
                toolbar.setTitle(videoEntity.getFilePath());
                setupVideoView();
                setupTimeline();
            } else {
                Toast.makeText(mainActivity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
            }
        }
        // The format and bitrate row is shown only for video.
        if (mode == AUDIO_MODE) {
            Log.e("xxx", "sssss");
            bitrateContainer.setVisibility(View.GONE);
        } else {
            Log.e("xxx", "dddddd");
            bitrateContainer.setVisibility(View.VISIBLE);

        }
        // Audio mode, or a missing video entity, stops here without a default format.
        if (videoEntity == null) {
            return;
        }
        // Defaults match the menus: MP4 starts on stream copy with the bitrate greyed out, other
        // sources on MP3 with the bitrate active. bitrate itself stays null until convertAudio
        // fills in 128k.
        if (isMp4Source) {
            outputExtension = audioExtensions[0];
            formatText.setText("AAC (Copy)");
            bitrateText.setTextColor(Color.GRAY);
            placeholderImage.setImageResource(R.drawable.ic_arrow_drop_50);
        } else {
            outputExtension = audioExtensionsNoCopy[0];
            formatText.setText("MP3");
            bitrateText.setTextColor(Color.WHITE);
            placeholderImage.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
        }

    }

    private void initViews() {
        // Registers saveReceiver on the activity for "SavePath" and "update_data"; onDetach
        // unregisters it. The method then binds every view and routes the play button, the convert
        // button and both spinners to onClick.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SavePath");
        intentFilter.addAction("update_data");
        requireActivity().registerReceiver(saveReceiver, intentFilter);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(null);
        mainActivity = (MainActivity) getActivity();
        savedAudios = new ArrayList<>();
        rangeSeekBar = (RangeSeekBar) findView(R.id.range_seek_bar);
        playPauseButton = (ImageView) findView(R.id.iv_play_pause);
        thumbnailView = (ImageView) findView(R.id.image_thumbnail);
        dividerView = (ImageView) findView(R.id.img_divider);
        formatText = (TextView) findView(R.id.tv_format);
        bitrateText = (TextView) findView(R.id.tv_bitrate);
        videoThumbView = (ImageView) findView(R.id.iv_thumb_video);
        placeholderImage = (ImageView) findView(R.id.iv_bitrate);
        timelineView = (VideoTimelineView) findView(R.id.video_timeline);
        videoView = (VideoViews) findView(R.id.video_view);
        // The same foreground_video view is both the player's dependent view and its controller.
        videoView.setDependentView(findView(R.id.foreground_video));
        controllerView = (VideoControllerView) findView(R.id.foreground_video);
        controllerView.setViewVideoView(videoView);

        convertButton = findView(R.id.convert);
        formatSpinner = findView(R.id.spin_format);
        bitrateSpinner = findView(R.id.spin_bitrate);
        bitrateContainer = findView(R.id.view_set_format_bitrate);
        footerView = findView(R.id.footer);
        audioContainer = (FrameLayout) findView(R.id.viewAudio);
        playPauseButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        formatSpinner.setOnClickListener(this);
        bitrateSpinner.setOnClickListener(this);
    }

    /**
     * Restores title, album and artist from the entity using the mapping initView uses. Cancel in
     * the info dialog calls this, which also drops values that an earlier OK stored.
     */
    private void loadMetadata() {
        if (isAudioSource()) {
            title = audioEntity.getArtist();
            album = audioEntity.getFilePath();
            artist = audioEntity.getAlbum();
        } else {
            title = videoEntity.getFilePath();
            album = videoEntity.getOutputPath();
            artist = videoEntity.getThumbnailPath();
        }
    }

    /**
     * Routes every click in the fragment and its dialogs by view id.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_pause:
                if (playbackUnavailable) {
                    Toast.makeText(mainActivity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                } else {
                    togglePreview();
                }
                break;
            case R.id.spin_format:
                showFormatMenu();
                break;
            case R.id.spin_bitrate:
                // For audio or a non-MP4 video the bitrate menu always opens. For an MP4 video it
                // opens only after a re-encoding format was picked, so it stays closed during
                // stream copy.
                if (videoEntity == null || !isMp4Source) {
                    showBitrateMenu(true);
                } else if (useAacEncoding) {
                    showBitrateMenu(true);
                }
                break;
            case R.id.btn_cancel:
                loadMetadata();
                dialog.dismiss();


                break;
            case R.id.btn_ok:
                onInfoConfirmed();
                break;
            case R.id.convert:
                // A playing preview is released and the video paused before the save dialog opens,
                // so nothing plays during the run.
                if (previewPlayer != null && previewPlayer.isPlaying()) {

                    previewPlayer.stop();
                    previewPlayer.reset();
                    previewPlayer.release();
                    previewPlayer = null;
                    playPauseButton.setImageResource(R.drawable.ic_play_video);

                }
                if (videoView != null) {
                    if (controllerView != null) {

                        videoView.pause();

                        controllerView.onVideoPaused();
                    }
                }

                if (isAudioSource()) {

                    if (audioEntity != null) {
                        showSaveDialog();

                    } else {
                        Toast.makeText(mainActivity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (videoEntity != null) {
                        showSaveDialog();


                    } else {
                        Toast.makeText(mainActivity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                    }

                }
                break;


            case R.id.btn_local_cancel:
                dismissDialog();
                savePath = null;
                break;
            case R.id.btn_local_ok:
                // convertAudio can return early, for example when the name is taken, but the
                // dialog is dismissed anyway and the user has to tap convert again.
                if (fileNameInput != null && !fileNameInput.getText().toString().trim().isEmpty()) {

                    convertAudio();


                    dismissDialog();
                } else {
                    Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens the name dialog with a default name built from a prefix and the current time: AV_ for
     * audio, AC_ for video, for example "AV_14_05_09". When savePath is null, it is set to the
     * fixed Audio folder, and that folder, which convertAudio writes into, is created if missing.
     */
    @SuppressLint("SetTextI18n")
    private void showSaveDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_save_file, null);
        showDialog(dialogView);
        dialogView.findViewById(R.id.btn_local_ok).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_local_cancel).setOnClickListener(this);
        fileNameInput = dialogView.findViewById(R.id.edt_name_file);

        if (isAudioSource()) {

            if (savePath == null) {
                savePath = "/storage/emulated/0/Video2Mp3/Audio/";
                File source = new File("/storage/emulated/0/Video2Mp3/Audio/");
                if (!source.exists()) {
                    source.mkdirs();
                }
            }
            defaultName = "AV_" + new SimpleDateFormat("HH_mm_ss", Locale.US).format(new Date(System.currentTimeMillis()));
            fileNameInput.setText(defaultName);
        } else {
            if (savePath == null) {
                savePath = "/storage/emulated/0/Video2Mp3/Audio/";
                File source = new File("/storage/emulated/0/Video2Mp3/Audio/");
                if (!source.exists()) {
                    source.mkdirs();
                }
            }
            defaultName = "AC_" + new SimpleDateFormat("HH_mm_ss", Locale.US).format(new Date(System.currentTimeMillis()));
            fileNameInput.setText(defaultName);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the call is wrapped and any error is only logged. The preview player is released afterwards.
     */
    @Override
    public void onDetach() {
        try {
            getContext().unregisterReceiver(saveReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (previewPlayer != null) {
            previewPlayer.stop();
            previewPlayer.reset();
            previewPlayer.release();
            previewPlayer = null;
        }
        super.onDetach();

    }

    /**
     * Pauses the video and tells the controller, the same steps the convert button takes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            if (controllerView != null) {
                videoView.pause();
                controllerView.onVideoPaused();
            }
        }
    }

    @Override
    public void onStop() {
        // Only pauses the preview. The player is kept so the next tap resumes it after the
        // fragment stops.
        pausePreview();
        isPreviewing = false;
        super.onStop();
    }
}
