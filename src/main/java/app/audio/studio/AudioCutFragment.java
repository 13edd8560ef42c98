/*
 * Lets the user select a time range of an audio entity on a RangeSeekBar, preview that range with
 * a MediaPlayer, choose an output extension and bitrate, and open a save dialog with a timestamped
 * default name. newInstance stores the entity and extension in the arguments, and initView reads
 * them back, binds the views and sets the range to the whole track. Playback is lazy:
 * togglePlayback creates the player, and playbackChecker polls through handler every 500 ms to
 * stop it at the selected end. Changing the range releases the player. Conversion results go to
 * onConversionResult, which registers the output file in MediaStore.
 */
package app.audio.studio;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.LogMessage;
import com.bumptech.glide.Glide;
import com.landaria.videotomp3.R;
import com.landaria.videotomp3.custom.RangeSeekBar;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.service.CutService;
import com.landaria.videotomp3.utils.FfmpegParser;

import app.ui.AudioFormatAdapter;
import app.ui.BitrateAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AudioCutFragment extends BaseFragment implements AudioFormatAdapter.FormatListener, BitrateAdapter.BitrateListener, SeekBar.OnSeekBarChangeListener {
    private String fileExtension;
    private String tempFilePath;
    private AudioFormatAdapter formatAdapter;
    private BitrateAdapter bitrateAdapter;
    private RecyclerView bitrateList;
    private TextView titleInputFormat, inputFormatView, bitrateLabel, artistView, songView;
    private ImageView thumbView, playButton;
    private RangeSeekBar rangeSeekBar;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private EditText fileNameInput;
    /**
     * Indexed by the position that BitrateAdapter reports, so positions 0 to 4 map to these values
     * in order.
     */
    private String[] bitrates = new String[]{"128k", "160k", "192k", "256k", "320k"};
    /**
     * Fixed to Locale.US so the default file name always uses ASCII digits, whatever the device
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private ProgressDialog progressDialog;
    private String selectedExtension = ".mp3";
    /**
     * Indexed by the position that AudioFormatAdapter reports, so only positions 0 to 3 are valid.
     */
    private String[] extensions = new String[]{".mp3", ".wav", ".m4a", ".aac"};
    private com.arthenica.mobileffmpeg.d_2 executionId;
    private AudioEnity audioEntity;
    private String selectedBitrate = "128k";
    private MediaPlayer mediaPlayer;
    private boolean isBusy = false;
    /**
     * Created lazily by schedulePlaybackCheck on the calling thread's looper, and shared by the
     * checker and every method that clears pending callbacks.
     */
    private Handler handler;
    private TextView placeholderText;
    private boolean cancelled = false;

    /**
     * Polls the player position, which is in milliseconds, against the selected maximum, which is
     * in the same unit because startPlayback seeks to the selected minimum directly.
     */
    private Runnable playbackChecker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            int currentTime = mediaPlayer.getCurrentPosition();
            if (currentTime >= (Integer) rangeSeekBar.getSelectedMaxValue()) {
                // After stopPlayback sets mediaPlayer to null, the repost that follows runs once
                // more, hits the null check and returns without reposting, which ends the loop.
                handler.removeCallbacksAndMessages(null);
                stopPlayback();
            }
            //ScheduleCheckProgress again
            handler.postDelayed(this, 500);
        }
    };
    /**
     * Set by startConversion and read as the divisor in updateProgress.
     */
    private long totalDuration = 0;

    /**
     * Sets cancelled before the teardown, deletes any partial output at tempFilePath, and nulls
     * progressDialog so that later updateProgress and onConversionResult calls skip the dialog.
     */
    private void cancelConversion() {
        cancelled = true;
        com.arthenica.mobileffmpeg.d_2.a();
        if (tempFilePath != null) {
            File file = new File(tempFilePath);
            file.delete();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The player is moved only when the user releases the thumb, not on every progress change. The
     * call does nothing while no player exists.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo(seekBar.getProgress());
    }

    private void validateFileName(final int duration, final int startTime) {
        // The dialog is dismissed before the name is checked, so an empty or rejected name closes
        // it and shows only a toast.
        dialog.dismiss();
        String fileName = fileNameInput.getText().toString().trim();
        if (fileName.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.cannot_empty_name), Toast.LENGTH_SHORT).show();
        } else {
            if (FfmpegParser.hasInvalidChar(fileName)) {
                Toast.makeText(getContext(), getString(R.string.please_dont_input_special_character), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showDialog(View view) {
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The range values are milliseconds and are cut to whole seconds. For example, min 15500 and
     * max 62300 give start_time 15 and duration 62 - 15 = 47. A span such as 1200 to 1900 gives 1
     * - 1 = 0 and is rejected here, even though the player would accept it.
     */
    private void showSaveDialog() {
        int media_end_time = Integer.parseInt("" + rangeSeekBar.getSelectedMaxValue());
        int media_start_time = Integer.parseInt("" + rangeSeekBar.getSelectedMinValue());
        final int start_time = media_start_time / 1000;
        final int duration = media_end_time / 1000 - start_time;
        if (duration <= 0) {
            Toast.makeText(getContext(), getString(R.string.msg_music_duration_equal_0), Toast.LENGTH_SHORT).show();
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_save_file, null);
        showDialog(view);
        view.findViewById(R.id.btn_local_ok).setOnClickListener(v -> onConfirmSave(duration, start_time, v));
        view.findViewById(R.id.btn_local_cancel).setOnClickListener(v -> onSaveCancel(v));
        fileNameInput = view.findViewById(R.id.edt_name_file);
        // Default name is "AC_" followed by the yyyyMMdd_HHmmss timestamp. The cursor is then
        // moved to the end so typing appends to it.
        fileNameInput.setText("AC_" + (dateFormat.format(System.currentTimeMillis())));
        fileNameInput.setSelection(fileNameInput.getText().length());
        // Keeps the preview from playing behind the dialog. The player is paused, not released, so
        // its position is kept.
        pausePlayback();
    }

    private void startConversion(String[] cmd, final String outputPath, final String name, final int duration) {
        Log.e("xxx", "cccccccccccccc");
        // updateProgress measures the elapsed seconds against this run's length in seconds.
        totalDuration = duration;
        // The lambda captures outputPath, name and duration, so each run's result is handled with
        // its own values and not with fields that a later run could overwrite.
        CutService.executeConversion((returnCode, executeOutput) -> onConversionResult(outputPath, name, duration, returnCode, executeOutput), cmd);
    }

    private void setupListeners() {
        playButton.setOnClickListener(v -> onPlayButtonClick(v));
        // Setting even an empty listener makes the view clickable, so taps on it are consumed
        // there.
        findView(R.id.view_seekbar).setOnClickListener(v -> {
        });
    }

    private void showProgressDialog() {
        // Clears the flag a previous cancelConversion may have left, so the new run starts
        // uncancelled.
        cancelled = false;
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.show();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle(getString(R.string.audio_cutter));
        String currentTimeStamp = dateFormat.format(System.currentTimeMillis());
        toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
        toolbar.inflateMenu(R.menu.menu_done);
        // Returning true marks the click as handled. The actual save flow starts in
        // showSaveDialog.
        toolbar.getMenu().findItem(R.id.item_done).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSaveDialog();
                return true;
            }
        });
    }

    private void onConfirmSave(int duration, int start_time, View v) {
        validateFileName(duration, start_time);
    }

    private void onSaveCancel(View v) {
        dialog.dismiss();
    }

    /**
     * Null input or a null statistics.b() is ignored, and any parsing failure is caught and
     * printed, so a bad update never reaches the caller.
     */
    private void updateProgress(LogMessage statistics) {
        if (statistics == null || statistics.b() == null) {
            return;
        }
        try {
            int elapsedSeconds = (int) FfmpegParser.getElapsedSeconds(statistics.b(), audioEntity.getDuration());
            if (progressDialog != null) {
                // For example, 30 elapsed seconds of a 120-second run give 100 * 30 / 120 = 25.
                // Values of 0 or below are skipped, so the bar never moves back to zero.
                float progress = 100F * ((float) elapsedSeconds / (float) totalDuration);
                if (progress > 0) {
                    progressDialog.setProgress((int) progress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onConversionResult(String outputPath, String name, int duration, int returnCode, String executeOutput) {
        Log.e("xxx executeOutput: ", executeOutput);
        // 0 means success; 255 is returned for a cancelled run and shows no error
        if (returnCode == 0) {
            // duration is in seconds here. MediaStore stores milliseconds, so 47 becomes 47000.
            saveToMediaStore(getContext(), outputPath, name, duration * 1000);
            try {
                if (progressDialog != null) {
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (returnCode != 255) {
            // The toast and dismissal run only while the fragment is attached, because getString
            // and getContext need a host.
            if (isAdded()) {
                Toast.makeText(getContext(), getString(R.string.can_not_convert), Toast.LENGTH_SHORT).show();
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onPlayButtonClick(View v) {
        togglePlayback();
    }

    private void onNavigateBack(View v) {
        getFragmentManager().popBackStack();
    }

    /**
     * Only warns on an empty span and does not block it. Any existing player is released, so the
     * next play tap rebuilds it and starts from the new minimum.
     */
    private void onRangeChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
        long startSecond = minValue.longValue();
        long endSecond = maxValue.longValue();
        if (endSecond - startSecond <= 0) {
            Toast.makeText(requireContext(), getString(R.string.msg_music_duration_equal_0), Toast.LENGTH_SHORT).show();
        }
        if (mediaPlayer == null) {
            return;
        }
        // Pending checks are cleared before the player is torn down so no queued run uses the old
        // player.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        playButton.setImageResource(R.drawable.ic_play_video);
    }

    private void onPrepared(MediaPlayer mp) {
        startPlayback();
    }

    private void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    /**
     * The fragment is popped only while attached. Returning false tells MediaPlayer the error was
     * not handled, which makes it call the completion listener, and that runs stopPlayback.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        if (isAdded()) {
            requireActivity().getSupportFragmentManager().popBackStack();
            Toast toast = Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT);
            toast.show();
        }
        return false;
    }

    /**
     * The keys "audio_entity" and "extension" must match the ones initView reads.
     */
    public static AudioCutFragment newInstance(AudioEnity audioEnity, String extension) {
        AudioCutFragment fragment = new AudioCutFragment();
        Bundle args = new Bundle();
        args.putParcelable("audio_entity", audioEnity);
        args.putString("extension", extension);
        fragment.setArguments(args);
        return fragment;
    }

    private void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_video);
        }
    }

    /**
     * A range with no length is refused before any player work. On the first tap a player is
     * created, synchronously prepared from the entity's output path, given its listeners, and the
     * method returns. Later taps switch between pause and start and swap the icon to match.
     */
    private void togglePlayback() {
        long startSecond = rangeSeekBar.getSelectedMinValue().longValue();
        long endSecond = rangeSeekBar.getSelectedMaxValue().longValue();
        if (endSecond - startSecond <= 0) {
            Toast.makeText(requireContext(), getString(R.string.msg_music_duration_equal_0), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            playButton.setImageResource(R.drawable.ic_pause_video);
            try {
                mediaPlayer.setDataSource(audioEntity.getOutputPath());
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));
                mediaPlayer.setOnCompletionListener(mp -> onCompletion(mp));
                mediaPlayer.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
            } catch (IOException e) {
                // A file that cannot be opened closes this screen, but only while the fragment is
                // still attached.
                if (isAdded()) {
                    requireActivity().getSupportFragmentManager().popBackStack();
                    Toast toast = Toast.makeText(getContext(), getString(R.string.can_not_play_this_file),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    e.printStackTrace();
                }
            }
            return;
        }
        // Exceptions from an invalid player state are caught and printed, not thrown.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_play_video);
            } else {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause_video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback is started first and then moved to the selected minimum. A start of 0 needs no
     * seek. The checker is scheduled last so it sees the running player.
     */
    private void startPlayback() {
        mediaPlayer.start();
        int start_time = (Integer) rangeSeekBar.getSelectedMinValue();
        Log.e("xxx", "start " + start_time);
        if (start_time > 0) {
            mediaPlayer.seekTo(start_time);
        }
        schedulePlaybackCheck();
    }

    /**
     * Releases the player fully and nulls it, so togglePlayback builds a new one next time and
     * playbackChecker stops at its null check.
     */
    private void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        playButton.setImageResource(R.drawable.ic_play_video);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Each call posts another run. Callers clear pending callbacks first where duplicates matter.
     */
    private void schedulePlaybackCheck() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(playbackChecker, 500);

    }

    /**
     * Returns false only when no file exists at outputPath. Otherwise the file's row is updated or
     * created, and true is returned.
     */
    private boolean saveToMediaStore(Context context, String outputPath, String fileName, long duration) {
        String mime = "*";
        if (outputPath.contains(".wav")) {
            mime = "x-wav";
        }
        File inputFile = new File(outputPath);
        if (inputFile.exists()) {
            ContentValues content = new ContentValues();
            content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/" + mime);
            content.put(MediaStore.Audio.Media.TITLE, fileName);
            content.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
            content.put(MediaStore.Audio.Media.ALBUM, "<unknown>");
            content.put(MediaStore.Audio.Media.IS_MUSIC, true);
            content.put(MediaStore.Audio.Media.DATA, outputPath);
            content.put(MediaStore.Audio.Media.DURATION, duration);
            // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
            content.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

            ContentResolver contentResolver = context.getContentResolver();
            // The lookup matches on the exact file path in DATA, so an existing entry is updated
            // in place instead of duplicated.
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "= ?",
                    new String[]{outputPath}, null);
            if (cursor != null && cursor.getCount() > 0) {
                Uri muri = MediaStore.Audio.Media.getContentUriForPath(outputPath);
                contentResolver.update(muri, content, MediaStore.Audio.Media.DATA + "= ?",
                        new String[]{outputPath});
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                Uri newUri = contentResolver.insert(
                        MediaStore.Audio.Media.getContentUriForPath(outputPath), content);
                Uri contentUri = Uri.fromFile(new File(outputPath));
                // The scan broadcast is sent only before Android Q, and only on the insert branch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Passes Config.c a lambda that forwards each value to updateProgress. onDestroy passes null
     * to the same method.
     */
    public void setupStatisticsCallback() {
        Config.c(newStatistics -> {
            updateProgress(newStatistics);
        });
    }

    @Override
    public void onFormatSelected(int index) {
        formatAdapter.setSelectedPosition(index);
        // The adapter highlight and the stored extension are updated together, so they stay in
        // step.
        selectedExtension = extensions[index];
    }

    @Override
    public void onBitrateSelected(int index) {
        // As with formats, the highlight and selectedBitrate change together. The index must lie
        // within bitrates.
        bitrateAdapter.setSelectedPosition(index, true);
        selectedBitrate = bitrates[index];
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cut, container, false);
        return view;
    }

    /**
     * Also clears the statistics callback from initView, so the static config drops this fragment.
     */
    @Override
    public void onDestroy() {
        // Releasing the player also removes pending checks, so no poll runs after the fragment is
        // gone.
        stopPlayback();
        Config.c(null);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Only pauses, so coming back keeps the player and its position.
        pausePlayback();
        super.onStop();
    }

    /**
     * Reads the arguments written by newInstance, then builds the adapters and views and installs
     * the toolbar, listeners and statistics callback.
     */
    @Override
    public void initView() {
        if (getArguments() != null) {
            audioEntity = getArguments().getParcelable("audio_entity");
            fileExtension = getArguments().getString("extension");
        } else {
            getFragmentManager().popBackStack();
        }
        formatAdapter = new AudioFormatAdapter(this, false, getContext());
        bitrateAdapter = new BitrateAdapter(this, true, getContext(), false);
        bitrateList = (RecyclerView) findView(R.id.rv_bitrate);
        bitrateList.setHasFixedSize(true);
        // A three-column grid lays the five bitrate options out in two rows.
        bitrateList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        bitrateList.setAdapter(bitrateAdapter);
        titleInputFormat = (TextView) findView(R.id.tv_title_input_format);
        inputFormatView = (TextView) findView(R.id.tv_input_format);
        bitrateLabel = (TextView) findView(R.id.tv_bitrate);
        playButton = (ImageView) findView(R.id.iv_play);
        thumbView = (ImageView) findView(R.id.iv_thumb_music);
        artistView = (TextView) findView(R.id.tv_artist);
        songView = (TextView) findView(R.id.tv_song);
        rangeSeekBar = (RangeSeekBar) findView(R.id.seekbar);
        // The range runs from 0 to the entity's duration, and the whole track starts out selected.
        rangeSeekBar.setRangeValues(0, audioEntity.getDuration());
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(audioEntity.getDuration());
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> onRangeChanged(bar, minValue, maxValue));
        titleInputFormat.setText(getString(R.string.input_format) + ":");
        // The input format shown is derived from the output path of the entity, not from the
        // extension argument.
        inputFormatView.setText(FfmpegParser.getFileExtension(audioEntity.getOutputPath()));
        bitrateLabel.setText(getString(R.string.bitrate) + ":");
        songView.setText(audioEntity.getArtist());
        artistView.setText(audioEntity.getAlbum());
        Glide.with(getContext()).load(audioEntity.getThumbnailPath())
                .into(thumbView);
        setupToolbar();
        setupListeners();
        setupStatisticsCallback();
    }
}
