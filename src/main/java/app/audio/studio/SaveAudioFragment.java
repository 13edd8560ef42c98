/*
 * Shows a saved audio file with playback controls and with actions to open it, share it or set it
 * as the default ringtone. The AudioEnity comes in as a fragment argument. initView, a
 * BaseFragment override, runs initPlayer, which reads the entity, fills the title, size and time
 * labels, wires the buttons and toolbar, and prepares a MediaPlayer on the output file. Two flags
 * hold the playback state: hasError, set by a failed prepare or by onError, and prepared, set in
 * onPrepared. The play button acts only without an error and once prepared is true, and while
 * playing, progressRunnable reposts itself every second through handler.
 */
package app.audio.studio;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.utils.MediaUtils;
import com.smp.soundtouchandroid.o;
import app.ads.InterstitialManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SaveAudioFragment extends BaseFragment implements
        View.OnClickListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener,
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * Minimum gap in milliseconds between two accepted taps on the open, share and ringtone
     * buttons.
     */
    private static final long CLICK_DEBOUNCE_MS = 200;
    /**
     * Request code for both the write-settings screen and the permission request in setAsRingtone.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 90;
    public static final String KEY_MUSIC_PATH = "key_music_path";
    private static final String KEY_MUSIC_DURATION = "key_music_duration";
    private static final String KEY_BITRATE = "key_bitrate";

    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    /**
     * hasError makes the play button show an error toast instead of playing; prepared gates play,
     * seeking and progressRunnable.
     */
    private boolean hasError = false,
            prepared = false;
    private SeekBar seekBar;
    private ImageView playIcon;
    private TextView titleView;
    private TextView sizeView, timeView, endTimeView;
    private String filePath;
    /**
     * Duration from the entity, used as the seek bar max and the end label and compared with
     * player positions in milliseconds.
     */
    private long durationMs = 0;
    private AudioEnity audioEntity = null;

    /**
     * Progress loop that runs only while prepared and a player exists, and stops without reposting
     * once the fragment is detached. It reposts each second even when paused but changes views
     * only while playing; the '/' suffix lets the elapsed label read as the first half of
     * elapsed/total next to endTimeView.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer != null) {
                if (!isAdded()) return;
                try {
                    if (mediaPlayer.isPlaying()) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        timeView.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()) + "/");
                    }
                    // The repost sits inside the try, so an IllegalArgumentException from the
                    // player ends the loop.
                    handler.postDelayed(this, 1000);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private long lastClickTime = 0;

    private void onNavigationClick(View view) {
        if (!isAdded()) return;
        FragmentActivity fragmentActivity = requireActivity();
        fragmentActivity.getSupportFragmentManager().popBackStack();
        InterstitialManager.show();
    }

    /**
     * Only the home item acts: it restarts MainActivity in a fresh task with everything above it
     * cleared and passes extra_open_home. Returning false in every case reports the click to the
     * toolbar as not consumed.
     */
    private boolean handleMenuItem(MenuItem item) {
        if (!isAdded()) {
            return false;
        }

        if (item.getItemId() == R.id.item_home) {
            Context ctx = requireContext();
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("extra_open_home", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            InterstitialManager.show();
        }
        return false;
    }

    /**
     * Stores the entity under extra_audio_entity, the key initPlayer reads.
     */
    public static SaveAudioFragment newInstance(
            AudioEnity entity) {
        Bundle args = new Bundle();
        args.putParcelable("extra_audio_entity", entity);
        SaveAudioFragment fragment = new SaveAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs permission to write system settings, checked through Settings.System.canWrite from
     * Android M and through the WRITE_SETTINGS grant below it. Without it the user is sent to
     * grant it and nothing is set in this call.
     */
    private void setAsRingtone() {
        if (!isAdded()) {
            return;
        }
        boolean set = false;

        boolean isAllowEdit = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            isAllowEdit = Settings.System.canWrite(requireContext());
        } else {
            int permission = androidx.core.content.ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.WRITE_SETTINGS);
            isAllowEdit = permission == PackageManager.PERMISSION_GRANTED;
        }

        if (isAllowEdit) {
            File outputFile = new File(audioEntity.getOutputPath());

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DURATION, audioEntity.getDuration());
            values.put(MediaStore.MediaColumns.TITLE, audioEntity.getArtist());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, outputFile.length());
            values.put(MediaStore.Audio.Media.ARTIST, "<unknow>");
            values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // The callers keep the save time in ms under size; the media store wants seconds.
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, audioEntity.getSize() / 1000);
            values.put(MediaStore.Audio.Media.DATE_ADDED, audioEntity.getSize() / 1000);

            File file = new File(outputFile.getAbsolutePath());

            // o.j is given the full path; an empty result ends the call with an error toast before
            // any file is touched.
            String ext = o.j(file.getAbsolutePath());
            if (TextUtils.isEmpty(ext)) {
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The temp name keeps the folder and puts ext after temp: for /music/song it becomes
            // /music/temp followed by ext.
            String temp = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(File.separator))
                    + File.separator + "temp" + ext;

            File tempFile = new File(temp);
            // The file is moved aside while the old media-store row for its path is deleted and
            // the new row inserted, then moved back; if this first rename fails nothing has moved
            // and the call returns.
            if (file.renameTo(tempFile)) {
                // Remove file already exit in MediaStore db
                MediaUtils.deleteMediaByPath(requireContext(), audioEntity.getOutputPath());

                Uri newUri = requireContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A null Uri means the insert failed; the ringtone stays unchanged, but the file
                // is still renamed back below.
                if (newUri != null) {
                    try {
                        // Exceptions from setting the default ringtone are only printed, so set
                        // stays false and no success toast appears.
                        RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                        set = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }

            // Runs after both the success branch and the failed-insert branch, restoring the
            // original file name.
            tempFile.renameTo(file);

            if (set) {
                Toast.makeText(getContext(), getString(R.string.default_ringtone_success_message), Toast.LENGTH_SHORT).show();
            }

        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // From M on, write-settings access is granted on a system screen for this package,
                // opened through the activity so that the result goes to the activity.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                requireActivity().startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_SETTINGS},
                        WRITE_SETTINGS_REQUEST_CODE);

            }
        }
    }

    /**
     * Accepts a tap only if more than CLICK_DEBOUNCE_MS has passed since the last accepted one.
     * For example, with the last accepted tap at 1000, a tap at 1150 (gap 150) is rejected and
     * leaves the value at 1000, while one at 1201 (gap 201) is accepted.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > CLICK_DEBOUNCE_MS) {
            lastClickTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called from initView. Reads the entity from the arguments, which must be present or
     * getParcelable throws on null; a missing entity or output path pops this fragment off the
     * back stack and returns before any view is set up.
     */
    public void initPlayer() {
        mediaPlayer = new MediaPlayer();
        Bundle data = getArguments();
        audioEntity = data.getParcelable("extra_audio_entity");
        if (audioEntity == null) {
            requireActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        this.filePath = audioEntity.getOutputPath();
        this.durationMs = audioEntity.getDuration();
        if (this.filePath == null) {
            requireActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        seekBar = (SeekBar) findView(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Because of the (int) cast, durations above Integer.MAX_VALUE milliseconds, about 24.8
        // days, would wrap.
        seekBar.setMax((int) durationMs);

        playIcon = (ImageView) findView(R.id.iv_play);
        titleView = (TextView) findView(R.id.tv_title);
        sizeView = (TextView) findView(R.id.tv_size);
        timeView = (TextView) findView(R.id.tv_time);
        endTimeView = (TextView) findView(R.id.tv_end_time);

        endTimeView.setText(MediaUtils.formatDuration(durationMs));
        titleView.setText(new File(filePath).getName());
        sizeView.setText(MediaUtils.formatFileSize(new File(filePath).length()));

        findView(R.id.iv_play).setOnClickListener(this);
        findView(R.id.iv_open_with).setOnClickListener(this);
        findView(R.id.iv_share).setOnClickListener(this);
        findView(R.id.iv_set_ringtone).setOnClickListener(this);


        // A failed setDataSource or prepare only sets hasError, and the play button then reports
        // the error.
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            hasError = true;
            e.printStackTrace();
        }

        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_audio_saved);
        toolbar.setOnMenuItemClickListener(this::handleMenuItem);

        updateViews();
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    /**
     * EasyPermissions calls this after onRequestPermissionsResult forwards to it; when a
     * permission is permanently denied it opens the app settings dialog with request code 11.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRequestCode(11).build().show();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        File file;
        Intent i;
        switch (v.getId()) {
            case R.id.iv_play:
                if (!isAdded()) return;
                // Checked before prepared so that a broken file shows an error toast instead of
                // the tap doing nothing.
                if (hasError) {
                    Toast.makeText(requireContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!prepared || mediaPlayer == null) {
                    return;
                }

                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        // removeCallbacksAndMessages(null) clears every pending post on this
                        // handler, which stops the progress loop.
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        mediaPlayer.start();
                        playIcon.setImageResource(R.drawable.ic_pause_black_24dp);
                        // post runs the first progress update immediately rather than a second
                        // later.
                        handler.post(progressRunnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_open_with:
                if (!isClickAllowed()) return;
                if (!isAdded()) return;
                file = new File(filePath);
                i = new Intent(Intent.ACTION_VIEW);

                // FileProvider turns the file path into a content Uri under this authority, and
                // the read grant lets the receiving app open it.
                Uri openUri = FileProvider.getUriForFile(requireContext(),
                        "com.example.videotomp3.provider", file);
                i.setDataAndType(openUri, "audio/*");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
                break;
            case R.id.iv_set_ringtone:
                if (!isClickAllowed()) return;
                if (!isAdded()) return;
                setAsRingtone();
                break;
            case R.id.iv_share:
                if (!isClickAllowed()) return;
                if (!isAdded()) return;
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("audio/*");
                file = new File(filePath);

                Uri shareUri = FileProvider.getUriForFile(requireContext(),
                        "com.example.videotomp3.provider", file);
                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                break;
            default:
                break;

        }
    }

    /**
     * Shows the finished state: the play icon, the elapsed label at the full duration and the bar
     * at its end. progressRunnable keeps reposting but changes nothing, because the player is no
     * longer playing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        timeView.setText(MediaUtils.formatDuration(durationMs) + "/");
        seekBar.setProgress(seekBar.getMax());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,
                                  int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when prepared; an IllegalStateException from the player is printed and
        // ignored.
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.seekTo(seekBar.getProgress());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_audio, container, false);
    }

    /**
     * Stops and releases the player before the superclass teardown and nulls the field, so the
     * progress loop and the click handlers see no player.
     */
    @Override
    public void onDestroy() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Marks the player as broken for the play button. Returning false tells MediaPlayer the error
     * was not handled, so it also calls onCompletion, which resets the icon and the bar.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hasError = true;
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    /**
     * Forwards the result to EasyPermissions, which calls the granted or denied callbacks on this
     * fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void initView() {
        initPlayer();
        updateViews();
    }

    private void updateViews() {

    }
}
