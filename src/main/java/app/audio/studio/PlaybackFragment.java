/*
 * Plays one saved recording inside a dialog with a play/pause button, a seek bar and labels for
 * elapsed and total time. The AudioSave item arrives as a parcelable argument read in onCreate,
 * and building the dialog calls togglePlayback at once, so audio starts as the dialog appears. The
 * playing flag and whether mediaPlayer is null pick the action on each press. While audio plays,
 * progressUpdater reposts itself every second through handler, and the pause, stop and seek paths
 * remove pending posts before scheduling again.
 */
package app.audio.studio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.utils.MediaUtils;
import com.melnykov.fab.FloatingActionButton;

import java.io.IOException;

public class PlaybackFragment extends DialogFragment {
    private static final String TAG = "PlaybackFragment";
    /**
     * Bundle key shared by newInstance, which stores the AudioSave, and onCreate, which reads it
     * back.
     */
    public static final String RECORDING_ITEM_KEY = "recording_item";

    private AudioSave audioSave;

    /**
     * Built without a Looper, so it posts to the looper of the constructing thread. That thread
     * must be the UI thread because progressUpdater touches views.
     */
    private Handler handler = new Handler();

    /**
     * Null whenever no player exists; togglePlayback creates a new one in that state, and every
     * release path sets it back to null.
     */
    private MediaPlayer mediaPlayer = null;

    private SeekBar seekBar = null;
    private FloatingActionButton playFab = null;
    private TextView currentProgressView = null;
    private TextView playerFilename = null;
    private TextView playerLength = null;

    private CardView cardView;

    private boolean playing = false;

    private Runnable progressUpdater = () -> updateProgress();

    /**
     * One progress tick copies the position in milliseconds to the seek bar and label, then posts
     * the next tick; once mediaPlayer is null the tick does nothing and the loop ends.
     */
    private void updateProgress() {
        if (mediaPlayer != null) {
            int mCurrentPosition = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(mCurrentPosition);
            currentProgressView.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            scheduleProgressUpdate();
        }
    }

    private void onFabClicked(View view) {
        togglePlayback(playing);
    }

    private void onPlaybackComplete(MediaPlayer player) {
        stopPlayback();
    }

    private void startPlayback(MediaPlayer player) {
        mediaPlayer.start();
    }

    /**
     * The argument shadows the field. For example, false with no player goes to startNewPlayback,
     * false with an existing player goes to resumePlayback, and true goes to pausePlayback.
     */
    private void togglePlayback(boolean playing) {
        if (!playing) {
            if (mediaPlayer == null) {
                startNewPlayback();
            } else {
                resumePlayback();
            }
        } else {
            pausePlayback();
        }
    }

    /**
     * The icon reset and tick removal always happen, but the flag clears only if the player was
     * really playing, so onPause with nothing playing just resets the button and stops ticks.
     */
    private void pausePlayback() {
        playFab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playing = false;
        }

    }

    /**
     * Builds and prepares a fresh player, sets the seek bar range to its duration and seeks to pos
     * milliseconds; it does not call start or change playing or the button icon.
     */
    private void startPlaybackAt(int pos) {
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(audioSave.getPath());
            mediaPlayer.prepare();
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.seekTo(pos);
            mediaPlayer.setOnCompletionListener(mediaPlayer -> onPlaybackComplete(mediaPlayer));

        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // Releasing and nulling the failed player returns to the no-player state; the return
            // skips the keep-screen-on flag.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    private void resumePlayback() {
        playFab.setImageResource(R.drawable.ic_pause_black_24dp);
        // Removing any pending tick before posting a new one keeps two update loops from running
        // side by side.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        playing = true;

        scheduleProgressUpdate();
    }

    private void startNewPlayback() {
        playFab.setImageResource(R.drawable.ic_pause_black_24dp);
        try {
            playing = true;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioSave.getPath());
            mediaPlayer.prepare();
            // The range is the duration in milliseconds, the unit that getCurrentPosition and
            // seekTo use.
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.setOnPreparedListener(player -> startPlayback(player));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // The file cannot be played: back to the stopped state, and the user is told.
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
            playFab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            Toast.makeText(getActivity(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
            return;
        }

        scheduleProgressUpdate();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    /**
     * Full teardown used on completion and in onDestroy: it releases the player, nulls the field,
     * shows the bar at its end and copies the total length into the elapsed label.
     */
    private void stopPlayback() {
        playFab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        seekBar.setProgress(seekBar.getMax());
        playing = false;
        currentProgressView.setText(playerLength.getText());

        seekBar.setProgress(seekBar.getMax());

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 1000);
    }

    /**
     * Returns a separate fragment that carries the item in its arguments; the instance it is
     * called on is left unchanged.
     */
    public PlaybackFragment newInstance(AudioSave audioSave) {
        PlaybackFragment f = new PlaybackFragment();
        Bundle b = new Bundle();
        b.putParcelable(RECORDING_ITEM_KEY, audioSave);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments set through newInstance; without them args is null and this line
        // throws a NullPointerException.
        audioSave = args.getParcelable(RECORDING_ITEM_KEY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        requireDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //disable buttons from dialog
        AlertDialog alertDialog = (AlertDialog) requireDialog();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_media_playback, null);

        playerFilename = view.findViewById(R.id.file_name_text_view);
        playerLength = view.findViewById(R.id.file_length_text_view);
        currentProgressView = view.findViewById(R.id.current_progress_text_view);

        cardView = view.findViewById(R.id.card_view);
        cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));


        seekBar = view.findViewById(R.id.seekbar);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser keeps programmatic setProgress calls from updateProgress and
                // stopPlayback from seeking or building a player. With a player, a user move
                // seeks, updates the label at once and restarts the tick cycle one second out.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress);
                    handler.removeCallbacks(progressUpdater);
                    currentProgressView.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    scheduleProgressUpdate();
                } else {
                    // no player yet - create one at the chosen position
                    if (mediaPlayer == null && fromUser) {
                        // With no player yet, a user move builds one positioned at the chosen
                        // millisecond and starts the tick loop.
                        startPlaybackAt(progress);
                        scheduleProgressUpdate();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // Ticks stop while the thumb is held so that updateProgress doesn't pull it
                    // back to the playing position.
                    handler.removeCallbacks(progressUpdater);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    handler.removeCallbacks(progressUpdater);
                    mediaPlayer.seekTo(seekBar.getProgress());
                    currentProgressView.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    scheduleProgressUpdate();
                }

            }
        });

        playFab = view.findViewById(R.id.fab_play);
        playFab.setOnClickListener(view1 -> onFabClicked(view1));

        playerFilename.setText(audioSave.getName());
        playerLength.setText(MediaUtils.formatDuration(audioSave.getDuration()));

        builder.setView(view);

        // request a window without the title

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // On first build playing is false and mediaPlayer is null, so this goes to
        // startNewPlayback and audio starts as the dialog is created.
        togglePlayback(playing);

        return builder.create();
    }
}
