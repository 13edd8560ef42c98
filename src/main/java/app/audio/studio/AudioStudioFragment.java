/*
 * Lists the saved audio files in a RecyclerView and handles the actions on them. A tap opens
 * playback, a long press asks to delete, and the bottom options sheet offers share, delete,
 * details, rename, open in another app and set as ringtone. The item callbacks store the chosen
 * index in position, and every later action reads audioList at that index, so the index must be
 * set before any dialog or sheet button fires. Deletes and renames change both disk and
 * MediaStore, then the list is reloaded from MediaUtils and an update_data broadcast is sent.
 */
package app.audio.studio;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.utils.MediaUtils;

import app.ui.AudioAdapter;
import app.ui.SavedAudioAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioStudioFragment extends BaseFragment implements
        AudioAdapter.OnAudioClickListener, SavedAudioAdapter.SavedAudioListener, View.OnClickListener {

    private SavedAudioAdapter audioAdapter;
    /**
     * Backing list for the adapter. initView and reloadAudioList refill this same object in place
     * with clear and addAll rather than replacing it.
     */
    private ArrayList<AudioSave> audioList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView localPathView;
    /**
     * The most recent dialog built by showDialogView. The rename No and Yes buttons and the
     * details OK button all dismiss this one field.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Index into audioList of the item last tapped, long-pressed or opened through its menu.
     * Delete, rename, open, share and ringtone all read it.
     */
    private int position;
    /**
     * Set by showRenameDialog and read by confirmRename and renameAudioFile for the typed name.
     */
    private EditText renameInput;
    /**
     * Set only by onMoreClick, and read by showDetailDialog.
     */
    private AudioSave selectedAudio;
    /**
     * Bottom sheet from showOptionsSheet, which stays null until the first sheet is shown.
     */
    private BottomSheetDialog optionsSheet;

    /**
     * Positive action of the delete-all dialog. For each listed item it removes the media entry
     * through MediaUtils and then the file. It then shows one toast, broadcasts update_data and
     * reloads the list, so what remains afterwards is whatever loadSavedAudios still finds.
     */
    private void deleteAllAudio(DialogInterface dialog, int which) {
        Iterator<AudioSave> it = audioList.iterator();
        while (it.hasNext()) {
            AudioSave audioSave = it.next();
            MediaUtils.deleteMediaByPath(getContext(), audioSave.getPath());
            new File(audioSave.getPath()).delete();
        }
        Toast.makeText(getContext(), getString(R.string.delete_all_success), 0).show();
        getContext().sendBroadcast(new Intent("update_data"));
        reloadAudioList();
        dialog.dismiss();
    }

    /**
     * Deletes the item at position, in the same steps deleteAllAudio uses for each entry. Any
     * exception, such as an index outside audioList, skips the toast, reload and broadcast, but
     * the sheet and the confirm dialog are still dismissed.
     */
    private void deleteSelectedAudio(DialogInterface dialog, int which) {
        try {
            AudioSave audioSave = audioList.get(position);
            MediaUtils.deleteMediaByPath(getContext(), audioSave.getPath());
            new File(audioSave.getPath()).delete();
            Toast.makeText(getContext(), getString(R.string.delete_success), 0).show();
            reloadAudioList();
            getContext().sendBroadcast(new Intent("update_data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // optionsSheet is still null when delete is reached by a long press before any options
        // sheet was shown, which is why it is checked.
        AppCompatDialog sheet = this.optionsSheet;
        if (sheet != null) {
            sheet.dismiss();
        }
        dialog.dismiss();
    }

    /**
     * Opens the current item in an external player. From API 24 on, a FileProvider content URI is
     * used because file URIs may not be passed to other apps there. Flag 1 is
     * FLAG_GRANT_READ_URI_PERMISSION, so the receiver can read that URI. Failures, such as no
     * matching app, are only logged.
     */
    private void openAudioFile() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getContext(), "com.landaria.videotomp3.provider", new File(getCurrentAudio().getPath())) : Uri.fromFile(new File(getCurrentAudio().getPath())), "audio/*");
            intent.addFlags(1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the MediaStore row matched by the old path in _data to the new title and path. The
     * new path is the old path with the file name removed, followed by newName and extension:
     * /a/Audio/old.mp3 with track and .mp3 gives /a/Audio/track.mp3. The update count is only
     * logged, and any exception is swallowed.
     */
    private void renameAudioInMediaStore(String newName, String extension, AudioSave audioSave) {
        try {
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{audioSave.getPath()}, null);
            ContentValues values = new ContentValues();
            values.put("title", newName);
            values.put("_data", audioSave.getPath().replace(new File(audioSave.getPath()).getName(), "") + newName + extension);
            Log.e("xxx", "loaddddddddddd\u0111 rename " + resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data = ?", new String[]{audioSave.getPath()}));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the parent directory and the file both exist and File.renameTo succeeds. In
     * every other case nothing is renamed.
     */
    private boolean renameFile(File file, File newFile) {
        if (file.getParentFile().exists() && file.exists() && file.renameTo(newFile)) {
            return true;
        }
        return false;
    }

    /**
     * Shows the rename dialog through showDialogView, which stores it in alertDialog, and routes
     * its Yes and No buttons to onClick, where Yes runs confirmRename.
     */
    private void showRenameDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_rename, null);
        showDialogView(dialogView);
        renameInput = dialogView.findViewById(R.id.edtRename);
        dialogView.findViewById(R.id.btnYes).setOnClickListener(this);
        dialogView.findViewById(R.id.btnNo).setOnClickListener(this);
    }

    /**
     * Sets the item at position as the default ringtone. If writing system settings is not
     * allowed, it only requests that permission and does not change the ringtone.
     */
    private void setAsRingtone() {
        if (!isAdded()) {
            return;
        }
        // From API 23 on, WRITE_SETTINGS is granted through the system settings screen
        boolean canWriteSettings = Build.VERSION.SDK_INT >= 23
                ? Settings.System.canWrite(getContext())
                : androidx.core.content.ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_SETTINGS") == 0;
        if (!canWriteSettings) {
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                // The request goes through the host activity, so the result with request code 323
                // is delivered there rather than to this fragment.
                getActivity().startActivityForResult(intent, 323);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_SETTINGS"}, 323);
            }
        } else {
            // Builds a fresh MediaStore row for the file with is_ringtone set, the file's current
            // size and the stored duration.
            AudioSave audioSave = audioList.get(this.position);
            File file = new File(audioSave.getPath());
            Log.e("xxx", "record__" + audioSave.getPath() + "___file___" + file.getAbsolutePath());
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", audioSave.getName());
            values.put("_size", file.length());
            values.put("duration", audioSave.getDuration());
            values.put("mime_type", "audio/*");
            values.put("artist", "<unknow>");
            values.put("is_ringtone", Boolean.TRUE);
            // Called with the same path right before the insert, so the new row is added only
            // after MediaUtils has dealt with that path.
            MediaUtils.deleteMediaByPath(getContext(), audioSave.getPath());
            Uri newUri = getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null URI means the insert failed. Otherwise newUri is what both the scan broadcast
            // and the default ringtone point to. Type 1 is RingtoneManager.TYPE_RINGTONE, and an
            // exception from setting it is only logged, so the success toast still shows.
            if (newUri != null) {
                getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", newUri));
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), 1, newUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getContext(), getString(R.string.set_ring_tone_success), 0).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.set_ring_tone_failed), 0).show();
            }
        }
        // Reached on every branch, the permission request included.
        this.optionsSheet.dismiss();
    }

    private void shareAudio() {
        Uri outputFileUri;
        new Intent().setAction("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= 24) {
            outputFileUri = FileProvider.getUriForFile(getContext(), "com.landaria.videotomp3.provider", new File(getCurrentAudio().getPath()));
        } else {
            outputFileUri = Uri.fromFile(new File(getCurrentAudio().getPath()));
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.setType("audio/*");
        shareIntent.putExtra("android.intent.extra.STREAM", outputFileUri);
        startActivity(Intent.createChooser(shareIntent, "Share audio to.."));
    }

    /**
     * Inflates a new sheet on each call and replaces optionsSheet with it. All six buttons go to
     * onClick, which uses the position field rather than this parameter, so the field must already
     * be set, as onMoreClick does.
     */
    private void showOptionsSheet(int position) {
        View optionsView = getLayoutInflater().inflate(R.layout.dialog_option_bottom, null);
        ((TextView) optionsView.findViewById(R.id.btn_title)).setText(audioList.get(position).getName());
        optionsView.findViewById(R.id.btn_share).setOnClickListener(this);
        optionsView.findViewById(R.id.btn_delete).setOnClickListener(this);
        optionsView.findViewById(R.id.btn_detail).setOnClickListener(this);
        optionsView.findViewById(R.id.btn_rename).setOnClickListener(this);
        optionsView.findViewById(R.id.btn_open_file).setOnClickListener(this);
        optionsView.findViewById(R.id.btn_set_ring_tone).setOnClickListener(this);

        optionsSheet = new BottomSheetDialog(getContext());
        optionsSheet.setContentView(optionsView);
        optionsSheet.show();
    }

    /**
     * Reloads from storage instead of editing the list in memory, so the rows match what
     * loadSavedAudios returns after a change.
     */
    private void reloadAudioList() {
        audioList.clear();
        audioList.addAll(MediaUtils.loadSavedAudios(getContext()));
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Order matters here. The MediaStore row is found by the old path, which the row still holds
     * after the disk rename, and only then is the new path announced to the scanner. Returns false,
     * changing nothing, when the file could not be renamed.
     */
    private boolean renameAudioFile(File originalFile, File newFile, String extension, AudioSave audioSave) {
        if (!renameFile(originalFile, newFile)) {
            return false;
        }
        renameAudioInMediaStore(renameInput.getText().toString().trim(), extension, audioSave);
        getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + newFile.getPath())));
        return true;
    }

    /**
     * Renames audioSave to the trimmed typed name. The target always lies in the fixed Audio
     * folder under external storage, whatever folder the file was in. Empty input gets a prompt
     * and nothing else happens.
     */
    private void confirmRename(AudioSave audioSave) {
        // Keeps the original extension, whichever it is
        String extension = ".aac";
        String renameText = renameInput.getText().toString().trim();
        if (renameText.equals("")) {
            Toast.makeText(getContext(), getResources().getString(R.string.input_name_record_again), 0).show();
            return;
        } else {
            File audioFile = new File(audioSave.getPath());
            // Matching is by substring anywhere in the name, checked in this order. For example,
            // clip.flac matches none of them, so the text from its last dot, .flac, becomes the
            // extension, while a name containing .aac keeps the default.
            if (audioFile.getName().contains(".mp3")) {
                extension = ".mp3";
            } else if (audioFile.getName().contains(".m4a")) {
                extension = ".m4a";
            } else if (audioFile.getName().contains(".ogg")) {
                extension = ".ogg";
            } else if (audioFile.getName().contains(".wav")) {
                extension = ".wav";
            } else if (!audioFile.getName().contains(".aac")) {
                extension = audioFile.getName().substring(audioFile.getName().lastIndexOf("."));
            }
        }
        // The duplicate check runs against all saved audios freshly loaded from storage, not
        // against audioList.
        List<AudioSave> savedAudios = new ArrayList<>();
        savedAudios.clear();
        boolean found = false;
        savedAudios.addAll(MediaUtils.loadSavedAudios(getContext()));
        for (AudioSave audio : savedAudios) {
            // A name is taken when a saved file has exactly that name.
            if (audio.getName().equals(renameInput.getText().toString().trim())) {
                found = true;
            }
        }
        File originalFile = new File(audioSave.getPath());
        File newAudioFile = new File(Environment.getExternalStorageDirectory() + "/Video2Mp3/Audio/" + renameInput.getText().toString().trim() + extension);
        // So is one whose target file is already there, which renameTo would replace.
        found = found || newAudioFile.exists();
        // On success the list reloads. When renameFile fails, disk and MediaStore stay unchanged
        // and the error toast is shown.
        if (!found) {
            if (renameAudioFile(originalFile, newAudioFile, extension, audioSave)) {
                reloadAudioList();
                Toast.makeText(getContext(), getString(R.string.rename_success), 0).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.error), 0).show();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.same_name_file), 0).show();
        }
    }

    /**
     * Creates and shows a dialog with the given view, overwriting alertDialog and
     * alertDialogBuilder each time.
     */
    private void showDialogView(View dialogView) {
        alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setView(dialogView);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Yes deletes every listed audio, and No only closes the dialog.
     */
    private void showDeleteAllConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.sure_delete_all));
        builder.setPositiveButton(getResources().getString(R.string.yes), (DialogInterface.OnClickListener) (dialog, which) -> deleteAllAudio(dialog, which));
        builder.setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Confirms deleting the item at position. It is reached from a long press or from the sheet's
     * delete button.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.sure_delete_audio));
        builder.setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) (dialog, which) -> deleteSelectedAudio(dialog, which));
        builder.setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Fills the details dialog from selectedAudio, formatting duration and size through
     * MediaUtils. Its OK button reaches the btn_yes_detail case in onClick.
     */
    @SuppressLint("SetTextI18n")
    private void showDetailDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_detail, null);
        showDialogView(dialogView);
        TextView titleView = dialogView.findViewById(R.id.tvTitle);
        TextView pathView = dialogView.findViewById(R.id.tvFilePath);
        TextView durationView = dialogView.findViewById(R.id.tvDuaration);
        TextView sizeView = dialogView.findViewById(R.id.tvSize);
        dialogView.findViewById(R.id.btn_yes_detail).setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.title_audio) + ": " + selectedAudio.getName());
        pathView.setText(getResources().getString(R.string.path) + ": " + selectedAudio.getPath());
        durationView.setText(getResources().getString(R.string.duration) + ": " + MediaUtils.formatDuration(selectedAudio.getDuration()));
        sizeView.setText(getResources().getString(R.string.size) + ": " + MediaUtils.formatFileSize(selectedAudio.getFileSize()));
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException when position is outside audioList.
     */
    private AudioSave getCurrentAudio() {
        return audioList.get(position);
    }

    /**
     * A position of -1 is RecyclerView.NO_POSITION and is ignored, as is a tap while the fragment
     * is not added. Otherwise the item is opened in a playback dialog through the host's fragment
     * manager, which needs the context to be a FragmentActivity.
     */
    @Override
    public void onItemClick(int position) {
        if (!isAdded() || position == -1) {
            return;
        }
        this.position = position;
        new PlaybackFragment().newInstance(audioList.get(position)).show(((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction(), "dialog_playback");
    }

    /**
     * The second-list callbacks here have no effect. onItemLongClick2 still reports the long press
     * as handled by returning true.
     */
    @Override
    public void onItemClick2(int position) {

    }

    /**
     * Selects the item and asks whether to delete it. Returning true marks the long press as
     * handled.
     */
    @Override
    public boolean onItemLongClick(int position) {
        this.position = position;
        showDeleteConfirm();
        return true;
    }

    @Override
    public boolean onItemLongClick2(int position) {
        return true;
    }

    @Override
    public void onMoreClick2(int position) {

    }

    /**
     * Sets both position and selectedAudio before showing the sheet, because the sheet's buttons
     * read them.
     */
    @Override
    public void onMoreClick(int position) {
        this.position = position;
        selectedAudio = audioList.get(this.position);
        showOptionsSheet(position);
    }

    /**
     * Shared handler for the options sheet and the dialogs. Each case works on position and on the
     * current alertDialog or optionsSheet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNo:
                alertDialog.dismiss();
                break;
            // update_data is broadcast and both the sheet and the dialog close whatever
            // confirmRename decided, including after an empty, duplicate or failed rename.
            case R.id.btnYes:
                confirmRename(audioList.get(position));
                getContext().sendBroadcast(new Intent("update_data"));
                optionsSheet.dismiss();
                alertDialog.dismiss();
                return;
            case R.id.btn_delete:
                // Leaves the sheet open; deleteSelectedAudio closes it once the delete is
                // confirmed.
                showDeleteConfirm();
                break;
            case R.id.btn_detail:
                showDetailDialog();
                optionsSheet.dismiss();
                break;
            case R.id.btn_open_file:
                // Same steps as openAudioFile, but without its exception handling.
                AudioSave audioSave = audioList.get(position);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(requireContext(), "com.landaria.videotomp3.provider", new File(audioSave.getPath())) : Uri.fromFile(new File(audioSave.getPath())), "audio/*");
                intent.addFlags(1);
                startActivity(intent);
                optionsSheet.dismiss();
                break;
            case R.id.btn_rename:
                showRenameDialog();
                optionsSheet.dismiss();
                break;
            // setAsRingtone dismisses the sheet itself.
            case R.id.btn_set_ring_tone:
                setAsRingtone();
                break;
            case R.id.btn_share:
                // The sheet closes before the chooser starts.
                optionsSheet.dismiss();
                shareAudio();
                break;
            case R.id.btn_yes_detail:
                alertDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_studio, container, false);
    }

    /**
     * Loads the saved audios and wires the RecyclerView with a vertical LinearLayoutManager, with
     * this fragment as the adapter's listener. The path label is a fixed string, not read from the
     * files.
     */
    @Override
    public void initView() {
        audioList.clear();
        audioList.addAll(MediaUtils.loadSavedAudios(getContext()));
        audioAdapter = new SavedAudioAdapter(getContext(), audioList, this);
        recyclerView = (RecyclerView) findView(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(audioAdapter);
        String title = getString(R.string.title_local);
        localPathView = (TextView) findView(R.id.tv_local_audio);
        localPathView.setText(title + ": /storage/emulated/0/Video2Mp3/Audio/");
    }
}
