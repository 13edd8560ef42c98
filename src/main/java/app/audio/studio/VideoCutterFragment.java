/*
 * Lets the user cut a section out of a video. initView reads a video entity from the arguments,
 * binds the views and connects a timeline whose drag seeks the video view. The done menu item
 * opens a save dialog whose OK button calls startConvert. startConvert turns the timeline's left
 * and right progress into a start and length in seconds and runs an ffmpeg stream copy through
 * CutService into a fixed folder. Progress reports feed a horizontal progress dialog, and on
 * success onConvertFinished adds or updates the result in the media store. A separate MediaPlayer
 * preview, toggled by the play/pause button, plays audioEntity's output path starting from the
 * range seek bar's selected minimum.
 */
package app.audio.studio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.LogMessage;
import com.landaria.videotomp3.R;
import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.custom.RangeSeekBar;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.model.VideoEnity;
import com.landaria.videotomp3.service.CutService;
import com.landaria.videotomp3.utils.MediaUtils;
import com.landaria.videotomp3.utils.PrefsManager;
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

public class VideoCutterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Name proposed in the save dialog; once generated it is kept, so reopening the dialog shows
     * the same name.
     */
    String recordName = null;
    private Toolbar toolbar;
    private AudioEnity audioEntity = null;
    private VideoViews videoView;
    private VideoTimelineView timelineView;
    private VideoControllerView controllerView;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private ImageView playPauseButton;
    private ImageView dividerView;
    private ImageView bitrateIcon;
    private ImageView thumbView;
    private RangeSeekBar rangeSeekBar;
    /**
     * Path of the cut file; set in startConvert and read by saveToMediaStore and deleteOutput.
     */
    public String outputPath = null;
    public String title;
    public String fileName;
    public String artist;
    private VideoEnity videoEntity = null;
    private MainActivity activity;
    private TextView bitrateText;
    private EditText nameEdit;
    private List<AudioSave> savedAudios;
    private String[] audioExtensions = {".mp3", ".wav", ".m4a", ".aac", ".ogv"};
    private View footer;
    private com.arthenica.mobileffmpeg.d_2 ffmpegTask;
    /**
     * Preview player; null until togglePreview creates it, and null again after stopPreview or
     * onDetach releases it.
     */
    private MediaPlayer player = null;
    private MediaPlayer previewPlayer = null;
    private boolean loadFailed = false;
    private String pendingPath = null;
    /**
     * Whether the preview is meant to be playing; each press of the play/pause button sends
     * togglePreview into the branch this flag selects.
     */
    private boolean previewing = false;
    private String[] videoExtensions = {".mp4", ".mkv", ".flv", ".avi", ".wmv", ".flac", ".amr", ".msv", ".wma", ".wv", ".8svx", ".opus", ".m4b", ".m4p"};
    public String[] ffmpegArgs;
    boolean converting = false;
    private ProgressDialog progressDialog;
    /**
     * Length of the cut in whole seconds, computed in startConvert and passed with each progress
     * report to MediaUtils.getEncodingProgress.
     */
    public int cutLength=0;



    /**
     * Each call replaces the builder and the dialog field, so later dismiss calls close only the
     * most recently shown dialog.
     */
    private void showDialog(View view) {
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.show();
    }
    /**
     * Shows the save dialog and makes this fragment the listener for its OK and cancel buttons.
     * When no local_save_file preference exists, the output folder is created if missing. The
     * first call names the record from the clock, so a call at 14:05:09 gives VC_14_05_09; later
     * calls refill the edit box with that same name. Always returns true.
     */
    @SuppressLint("SetTextI18n")



    private boolean showSaveDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_save_file, null);
        showDialog(view);
        view.findViewById(R.id.btn_local_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_local_cancel).setOnClickListener(this);
        nameEdit = view.findViewById(R.id.edt_name_file);
        String path = PrefsManager.getInstance().getWithDefault("local_save_file", String.class, null);
         String name;
        if (path == null) {
            File videoDir = new File("/storage/emulated/0/Video2Mp3/Video/");
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
        }
        if (this.recordName == null) {
            name = "VC_" + new SimpleDateFormat("HH_mm_ss", Locale.US).format(new Date(System.currentTimeMillis()));
            this.recordName = name;
            nameEdit.setText(name);
        } else {
            nameEdit.setText(this.recordName);
        }
        return true;
    }


    private void runFfmpeg(String[] args){
        // The callback receives the return code and output and passes both to onConvertFinished.
        CutService.executeConversion((returnCode, output) -> {
            onConvertFinished(returnCode, output);
        }, args);
    }

    // Returns the file's extension when it is a known one, otherwise ".mp4".
    private String getExtension(String fileName) {
        try {
            // The extension is what remains after removing the base name. For clip.mkv the base is
            // clip and the remainder .mkv matches the list. For clip.mov the remainder .mov is not
            // listed, so .mp4 is returned. A name without a dot makes lastIndexOf return -1,
            // substring throws, and the catch returns .mp4.
            String baseName = fileName.substring(0, fileName.lastIndexOf("."));
            for (int i = 0; i < videoExtensions.length; i++) {
                if (fileName.replace(baseName, "").equals(videoExtensions[i])) {
                    return videoExtensions[i];
                }
            }
            return ".mp4";
        } catch (Exception e) {
            e.printStackTrace();
            return ".mp4";
        }
    }
    private void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
        toolbar.inflateMenu(R.menu.menu_done);
        // The done item pauses any running preview before opening the save dialog.
        toolbar.getMenu().findItem(R.id.item_done).setOnMenuItemClickListener(this::onDoneClicked);
    }

    private void setupTimeline() {
        timelineView.reset();
        timelineView.setVideoPath(videoEntity.getMimeType());
        // Dragging the timeline pauses playback and tells the controller, then seeks the video to
        // the reported time cast to int.
        timelineView.setOnProgressChangeListener(new VideoTimelineView.ProgressChangeListener() {
            @Override
            public void onProgressChanged(boolean pressed, long time, long length) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    controllerView.onVideoPaused();
                }
                videoView.seekTo((int) time);
            }

        });
    }

    private void setupVideoView() {
        videoView.setVideoPath(videoEntity.getMimeType());
        videoView.setMediaListener(new VideoViews.MediaListener() {
            @Override
            public void onCompletion() {}

            @Override
            public void onProgress(long pos) {}

            @Override
            public void onPause() {}

        });

        // onVideoPrepared leaves the video paused once it is ready.
        videoView.setOnPreparedListener(this::onVideoPrepared);

    }

    private void bindViews() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(null);
        // The host is cast to MainActivity, so a different host makes this throw
        // ClassCastException.
        activity = (MainActivity) getActivity();
        savedAudios = new ArrayList<>();
        rangeSeekBar = (RangeSeekBar) findView(R.id.range_seek_bar);
        playPauseButton = (ImageView) findView(R.id.iv_play_pause);
        dividerView = (ImageView) findView(R.id.img_divider);
        bitrateText = (TextView) findView(R.id.tv_bitrate);
        thumbView = (ImageView) findView(R.id.iv_thumb_video);
        bitrateIcon = (ImageView) findView(R.id.iv_bitrate);
        timelineView = (VideoTimelineView) findView(R.id.video_timeline);
        videoView = (VideoViews) findView(R.id.video_view);
        // The same foreground_video view serves as the video view's dependent view and as the
        // controller, and the controller holds a reference back to the video view.
        videoView.setDependentView(findView(R.id.foreground_video));
        controllerView = (VideoControllerView) findView(R.id.foreground_video);
        controllerView.setViewVideoView(videoView);
        footer = findView(R.id.footer);
        playPauseButton.setOnClickListener(this);
    }

    private boolean hasAudio() {
        return this.audioEntity != null;
    }

    private void onCancelConvert(DialogInterface dialog, int which) {
        deleteOutput();
    }
    /**
     * Ignores a null report or one whose b() is null, and skips updates once the fragment is
     * detached. Only results from 1 to 100 reach the dialog. A zero or out-of-range value from
     * getEncodingProgress, or an exception from it, leaves the bar where it was.
     */
    private void onProgress(LogMessage stats) {
        if (stats != null) {
            if (stats.b() == null) {
                return;
            }
            if (isAdded()) {
                try {
                    int progress = MediaUtils.getEncodingProgress(stats.b(), cutLength);
                    if ((progress > 0) && (progress <= 100)) {
                        progressDialog.setProgress(progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    // Return code 0 means success, 255 a cancelled run.
    private void onConvertFinished(int returnCode, String output) {

        // Every branch checks isAdded first, because getString needs an attached fragment and the
        // callback can arrive after the fragment is gone. On success the file is registered with
        // the media store and the bar is filled and closed. Any code other than 0 and 255 clears
        // the converting flag, closes the dialog and shows a failure toast.
        if (returnCode == 0) {
            if (isAdded()) {
                Toast.makeText(getContext(), getString(R.string.complete_convert), Toast.LENGTH_SHORT).show();
                saveToMediaStore(getContext());
                try {
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (returnCode == 255) {
            // cancelled by the user: nothing to report
        } else {
            if (isAdded()) {
                converting = false;
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(requireContext(), getString(R.string.cannot_convert_this_file), Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void onNavigateBack(View view) {
        // getFragmentManager can return null when the fragment is not attached, so it is checked
        // before popping the back stack.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private boolean onDoneClicked(MenuItem item) {
        pausePreview();
           showSaveDialog();
        return true;
    }

    private void onVideoPrepared(MediaPlayer mp) {
        // The listener switch is off while start and pause run back to back and is turned on again
        // afterwards, so the video ends prepared but paused.
        videoView.setHandleListener(false);
        videoView.start();
        videoView.pause();
        videoView.setHandleListener(true);
    }



    private void onPreviewPrepared(MediaPlayer mp) {
        player.start();
    }

    private void onPreviewCompleted(MediaPlayer mp) {
        stopPreview();
    }

    private void pausePreview() {
        if (player != null) {
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.ic_play_video);
            player.pause();
        }
    }

    private void togglePreview() {
        // Three cases. Not previewing with no player builds a new player, not previewing with an
        // existing player resumes it, and previewing pauses it.
        if (!previewing) {
            if (player == null) {
                // prepare runs synchronously, so the player is ready when seekTo moves it to the
                // range seek bar's selected minimum. An IOException from setDataSource or prepare
                // shows a toast but leaves the new player object in the field.
                try {
                    playPauseButton.setImageResource(R.drawable.ic_pause_video);
                    player = new MediaPlayer();
                    player.setDataSource(audioEntity.getOutputPath());
                    player.prepare();
                    player.setOnPreparedListener(this::onPreviewPrepared);
                    player.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
                } catch (IOException e) {
                    Toast.makeText(activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                }

                // If the position already equals the bar's absolute maximum, the player is torn
                // down at once and the field is reset to null.
                if (player != null && player.getCurrentPosition() == (Integer) rangeSeekBar.getAbsoluteMaxValue()) {
                    previewing = false;
                    playPauseButton.setImageResource(R.drawable.ic_pause_video);
                    player.stop();
                    player.reset();
                    player.release();
                    player = null;
                }
                if (player != null) {
                    player.setOnCompletionListener(this::onPreviewCompleted);
                }
                previewing = true;

            } else {
                previewing = true;
                resumePreview();
            }
        } else {
            previewing = false;
            playPauseButton.clearAnimation();
            pausePreview();
        }
    }

    private void resumePreview() {
        playPauseButton.setImageResource(R.drawable.ic_pause_video);
        if (player != null) {
            player.start();
        }
    }



    /**
     * Reached from the completion listener, which togglePreview attaches only to an existing
     * player, so player is non-null here. The button goes back to the play icon and the player is
     * released.
     */
    private void stopPreview() {
        previewing = false;
        playPauseButton.setImageResource(R.drawable.ic_play_video);
        player.stop();
        player.reset();
        player.release();
        player = null;
    }

    private boolean saveToMediaStore(Context context) {
        try {
            // Nothing is written when the cut file is missing, and any exception also gives false.
            File file = new File(outputPath);
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.MIME_TYPE, "video/*");
                values.put(MediaStore.Audio.Media.TITLE, nameEdit.getText().toString().trim());
                values.put(MediaStore.Audio.Media.ARTIST, "<Unknow>");
                values.put(MediaStore.Audio.Media.DATA, outputPath);
                values.put(MediaStore.Audio.Media.DURATION, MediaUtils.getFileDuration(context, outputPath));
                // The media store keeps these dates in seconds.
                long now = System.currentTimeMillis() / 1000;
                values.put(MediaStore.Audio.Media.DATE_ADDED, now);
                values.put(MediaStore.Audio.Media.DATE_MODIFIED, now);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = null;
                // Looks for a row with this file path so that a repeated save updates it instead
                // of inserting a duplicate.
                Cursor cursor = resolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Audio.AudioColumns.DATA + " = ?",
                        new String[]{outputPath},
                        null
                );
                if (cursor != null && cursor.getCount() > 0) {
                    resolver.update(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values,
                            MediaStore.Audio.AudioColumns.DATA + " = ?",
                            new String[]{outputPath}
                    );
                } else {
                    uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    // Below API 29 a scan broadcast is also sent for the inserted uri.
                    if (Build.VERSION.SDK_INT < 29) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                return false;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Copies three fields from the audio entity when one is set. Otherwise it uses the video
     * entity with the same getters initView uses.
     */
    private void loadFields() {
        if (hasAudio()) {
            this.title = audioEntity.getArtist();
            this.artist = audioEntity.getFilePath();
            this.fileName = audioEntity.getAlbum();
        } else {
            this.title = this.videoEntity.getFilePath();
            this.artist = this.videoEntity.getOutputPath();
            this.fileName = this.videoEntity.getThumbnailPath();
        }
    }
    private void deleteOutput() {
        com.arthenica.mobileffmpeg.d_2.a();
        try {
            // new File throws NullPointerException while outputPath is still null, such as a
            // cancel before startConvert set it; the catch handles that case.
            new File(outputPath).delete();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    private void startConvert(){
        // A new progress dialog replaces the one from bindViews each time. Because it cannot be
        // cancelled by the back button, its cancel button is the only way out, and that button
        // deletes the output through onCancelConvert.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    onCancelConvert(dialog, which);
                });
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.convert_is_running)+"...");
        progressDialog.setCancelable(false);
        MainActivity.launchCount = 0;
        // A blank name leaves the save dialog open and shows a toast; nothing is converted.
        if(nameEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(),getString(R.string.input_name_record_again), Toast.LENGTH_SHORT).show();
        }
        else{
            dialog.dismiss();
            // The extension comes from the source through getExtension, so the cut keeps a listed
            // container or falls back to .mp4.
            outputPath = "/storage/emulated/0/Video2Mp3/Video/" +nameEdit.getText().toString().trim() +getExtension(videoEntity.getMimeType());
            if(title==null){
              title=nameEdit.getText().toString().trim();
            }
            // Each end is its progress fraction times the video length, divided by 1000 and
            // rounded. With a length of 60000, left 0.25 and right 0.75 give cutFrom 15 and cutTo
            // 45, so cutLength is 30.
            int cutFrom = Math.round((timelineView.getLeftProgress() * (float) timelineView.getVideoLength()) / 1000f);
            int cutTo = Math.round((timelineView.getRightProgress() * (float) timelineView.getVideoLength()) / 1000f);
            cutLength = (cutTo - cutFrom);
            // When both ends round to the same number the length is 0, and a toast is shown
            // instead of running ffmpeg.
            if(cutLength!=0) {
                // -ss and -t give the start and the duration in seconds, and -c copy copies the
                // streams without re-encoding, so the output keeps the source's codecs.
                ffmpegArgs = new String[]{"-i", videoEntity.getMimeType(),
                        "-ss", "" + cutFrom,
                        "-t", String.valueOf(cutLength),
                        "-c", "copy",
                        outputPath};
                progressDialog.show();
                runFfmpeg(ffmpegArgs);
            }
            else {
                Toast.makeText(getContext(),getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void registerProgress(){
        // Hands onProgress to Config.c; onDetach passes null to the same method.
        Config.c(this::onProgress);
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void onClick(View v) {
        // btn_cancel reloads the text fields and closes the dialog. The two local buttons belong
        // to the save dialog. iv_play_pause shows a toast when loadFailed is set and otherwise
        // toggles the preview.
        switch (v.getId()) {
            case R.id.btn_cancel:
                loadFields();
                dialog.dismiss();
                break;
            case R.id.btn_local_ok:
                startConvert();
                break;
            case R.id.btn_local_cancel:
               dialog.dismiss();

                break;
            case R.id.iv_play_pause:
                if (this.loadFailed) {
                    Toast.makeText(this.activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    togglePreview();
                    return;
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cutter, container, false);
    }

    /**
     * Exceptions from stopping the player are caught, so super.onDetach always runs. The progress
     * callback registered in initView is cleared, so the static config drops this fragment.
     */
    @Override
    public void onDetach() {
        Config.c(null);
        try {
            if (player != null) {
                player.stop();
                player.reset();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The views stay null until initView binds them, so the guard covers a pause before that.
        // The controller is notified so its state matches the paused video.
        if (videoView != null && controllerView != null) {
            videoView.pause();
            controllerView.onVideoPaused();
        }

    }

    @Override
    public void onStop() {
        // Pausing here stops the preview while the fragment is not visible; pausePreview does
        // nothing when no player exists.
        pausePreview();
        super.onStop();
    }

    @Override
    public void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SavePath");
        intentFilter.addAction("update_data");
        setupToolbar();
        bindViews();
        dividerView.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.VISIBLE);
        timelineView.setVisibility(View.VISIBLE);
        controllerView.setVisibility(View.VISIBLE);
        // Arguments must be supplied by whoever creates the fragment, with the video entity stored
        // under the key video_enity.
        videoEntity = getArguments().getParcelable("video_enity");
        if (videoEntity != null) {
            fileName = videoEntity.getThumbnailPath();
            artist = videoEntity.getOutputPath();
            title = videoEntity.getFilePath();
            toolbar.setTitle(videoEntity.getFilePath());
            setupVideoView();
            setupTimeline();
            registerProgress();
        } else {
            // activity was set in bindViews just above, so the toast has a context even when no
            // entity was passed.
            Toast.makeText(activity, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
