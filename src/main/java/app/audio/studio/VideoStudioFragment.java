/*
 * Lists the device's stored videos in a RecyclerView and lets the user open, share, rename,
 * inspect or delete them. The adapter callbacks save the tapped position in selectedIndex, and
 * onMoreClick also saves selectedItem. The single-item actions later read their item from that
 * saved state, so a position must be chosen before any menu or dialog button can act. Actions that
 * change files also update the MediaStore or delete through MediaUtils, send an "update_data"
 * broadcast and reload the list. Every button of the bottom sheet and the dialogs goes to the one
 * onClick switch, which can dismiss the bottom sheet and the alert dialog because both are kept in
 * fields.
 */
package app.audio.studio;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.VideoEnity;
import com.landaria.videotomp3.utils.MediaUtils;

import app.ui.VideoAdapter;

import java.io.File;
import java.util.ArrayList;

public class VideoStudioFragment extends BaseFragment implements VideoAdapter.VideoListener, View.OnClickListener {
    /**
     * renameItem keeps an extension only if it is one of these. Any other suffix becomes ".mp4",
     * and the match is case-sensitive, so ".MP3" also becomes ".mp4".
     */
    private String[] audioExtensions = new String[]{".mp3", ".wav", ".m4a", ".aac", ".ogv"};
    /**
     * The adapter is built with this list instance, so reloads clear and refill it in place rather
     * than assigning a new list.
     */
    private ArrayList<VideoEnity> items = new ArrayList();
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private EditText nameInput;
    private TextView localAudioLabel;
    /**
     * Holds the latest item menu from showItemMenu. It stays null until the first menu opens.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Stays 0 until a click callback sets it.
     */
    private int selectedIndex;
    /**
     * dialog holds the latest dialog from showDialog, which onClick dismisses for the rename and
     * detail buttons.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * Only onMoreClick sets this field. showDetails reads it, and showDetails is reached from the
     * menu that onMoreClick opens.
     */
    private VideoEnity selectedItem;

    private VideoEnity getSelectedItem() {
        return items.get(selectedIndex);
    }

    /**
     * Deletes every listed item, both through MediaUtils and as the file at the path held in
     * getMimeType(), then tells listeners and reloads.
     */
    private void deleteAll(DialogInterface dialog, int which) {
        for (VideoEnity itm : items) {
            MediaUtils.deleteMediaByPath(getContext(), itm.getMimeType());
            new File(itm.getMimeType()).delete();
        }
        Toast.makeText(getContext(), getString(R.string.delete_all_success), Toast.LENGTH_SHORT).show();
        getContext().sendBroadcast(new Intent("update_data"));
        // The list is reloaded only after the loop, because reloadItems clears items and would
        // break the for-each iteration.
        reloadItems();
        dialog.dismiss();
    }

    /**
     * Deletes the item at selectedIndex. The bottom sheet is dismissed only if one exists, because
     * a long click can reach here before any menu was ever opened.
     */
    private void deleteSelected(DialogInterface dialog, int which) {
        VideoEnity itm = items.get(selectedIndex);
        MediaUtils.deleteMediaByPath(getContext(), itm.getMimeType());
        new File(itm.getMimeType()).delete();
        Toast.makeText(getContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        reloadItems();
        getContext().sendBroadcast(new Intent("update_data"));
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        dialog.dismiss();
    }

    private void openFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.landaria.videotomp3.provider",
                    new File(getSelectedItem().getMimeType()));
        } else {
            uri = Uri.fromFile(new File(getSelectedItem().getMimeType()));
        }
        intent.setDataAndType(uri, "video/*");
        // Lets the receiving viewer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }


    /**
     * Finds the MediaStore video row whose DATA column equals the item's current path, then sets
     * its TITLE to the typed name and its DATA to the new path.
     */
    private void updateMediaRecord(String name, String extension, VideoEnity itm) {
        ContentResolver contentResolver = getContext().getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = {itm.getMimeType()};
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, name);
        // The old file name is cut from the path and the new name and extension are appended, for
        // example "/a/b/clip.mp4" with "x" and ".mp4" gives "/a/b/x.mp4".
        String filename = itm.getMimeType().replace(new File(itm.getMimeType()).getName(), "") + name + extension;
        values.put(MediaStore.Video.Media.DATA, filename);
        contentResolver.update(uri, values, selection, selectionArgs);
        cursor.close();
    }

    /**
     * Returns false when the source or its parent directory is missing, and otherwise returns the
     * result of renameTo.
     */
    private boolean moveFile(File source, File target) {
        if (!source.getParentFile().exists()) {
            return false;
        }
        if (!source.exists()) {
            return false;
        }
        return source.renameTo(target);
    }

    /**
     * Keeps nameInput so that renameItem can read the typed name when btnYes reaches onClick.
     * showDialog stores the shown dialog in the dialog field.
     */
    private void showRenameDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_rename, null);
        showDialog(v);
        nameInput = v.findViewById(R.id.edtRename);
        v.findViewById(R.id.btnYes).setOnClickListener(this);
        v.findViewById(R.id.btnNo).setOnClickListener(this);
    }

    /**
     * Builds its content or file URI the same way as openFile and offers it as EXTRA_STREAM in an
     * ACTION_SEND chooser.
     */
    private void shareFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.landaria.videotomp3.provider",
                    new File(getSelectedItem().getMimeType()));
        } else {
            uri = Uri.fromFile(new File(getSelectedItem().getMimeType()));
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sendIntent, "Share audio to.."));
    }

    /**
     * Creates a new BottomSheetDialog each time and overwrites the field, so onClick dismisses the
     * newest sheet. The title shows the item's getFilePath() value.
     */
    private void showItemMenu(int pos) {
        View v = getLayoutInflater().inflate(R.layout.dialog_bottom_video, null);
        TextView txtTitle = v.findViewById(R.id.btn_title);
        txtTitle.setText(items.get(pos).getFilePath());

        v.findViewById(R.id.btn_share).setOnClickListener(this);
        v.findViewById(R.id.btn_delete).setOnClickListener(this);
        v.findViewById(R.id.btn_detail).setOnClickListener(this);
        v.findViewById(R.id.btn_rename).setOnClickListener(this);
        v.findViewById(R.id.btn_open_file).setOnClickListener(this);
        bottomSheet = new BottomSheetDialog(getContext());
        bottomSheet.setContentView(v);
        bottomSheet.show();
    }

    /**
     * adapter is only created in initView, so this must not run before initView.
     */
    private void reloadItems() {
        items.clear();
        items.addAll(MediaUtils.loadVideoEntities(getContext()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false, changing nothing, when the file could not be moved.
     */
    private boolean renameFile(File f, File newfile, String extension, VideoEnity item) {
        // The file is moved before the MediaStore row is updated. The row is still found by the
        // item's old path.
        if (!moveFile(f, newfile)) {
            return false;
        }
        updateMediaRecord(nameInput.getText().toString().trim(), extension, item);
        getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.parse("file://" + newfile.getPath())));
        return true;
    }

    private void renameItem(VideoEnity itm) {
        boolean fileExisting = false;
        String extension = null;
        // A name that is empty after trimming is rejected before any file is touched.
        if (nameInput.getText().toString().trim().equals("")) {
            Toast.makeText(getContext(), getResources().getString(R.string.input_name_record_again), Toast.LENGTH_SHORT).show();
            return;
        } else {
            extension = getExtension(itm.getMimeType());
        }

        File f = new File(itm.getMimeType());
        // The target is always the fixed Video2Mp3/Video folder, whatever folder the source is in.
        // The source's extension is kept. A name is taken when that target file already exists.
        File newfile = new File(Environment.getExternalStorageDirectory() + "/Video2Mp3/Video/" +
                nameInput.getText().toString().trim() + extension);
        // If the target file already exists, the rename is refused and nothing is moved or
        // overwritten.
        fileExisting = newfile.exists();
        if (!fileExisting) {
            if (renameFile(f, newfile, extension, itm)) {
                reloadItems();
                Toast.makeText(getContext(), getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getContext(), getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The caller looks up views in v after this call, which works because v is already inflated
     * before the dialog is shown.
     */
    private void showDialog(View v) {
        dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setView(v);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void confirmDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.sure_delete_all));
        // deleteAll receives this confirmation dialog and dismisses it when it finishes.
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
            deleteAll(dialog, which);
        });
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void confirmDeleteSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.sure_delete_audio));
        // deleteSelected receives this confirmation dialog and dismisses it after deleting.
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            deleteSelected(dialog, which);
        });
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    @SuppressLint("SetTextI18n")
    private void showDetails() {
        View v = getLayoutInflater().inflate(R.layout.dialog_detail, null);
        showDialog(v);
        TextView txtTitle = v.findViewById(R.id.tvTitle);
        TextView txtPath = v.findViewById(R.id.tvFilePath);
        TextView txtDuaration = v.findViewById(R.id.tvDuaration);
        TextView txtSize = v.findViewById(R.id.tvSize);
        v.findViewById(R.id.btn_yes_detail).setOnClickListener(this);

        txtTitle.setText(getResources().getString(R.string.title_audio) + ": " + selectedItem.getFilePath());
        txtPath.setText(getResources().getString(R.string.path) + ": " + selectedItem.getMimeType());
        txtDuaration.setText(getResources().getString(R.string.duration) + ": " + MediaUtils.formatDuration(selectedItem.getDuration()));
        txtSize.setText(getResources().getString(R.string.size) + ": " + MediaUtils.formatFileSize(new File(selectedItem.getMimeType()).length()));
    }

    // Returns the file's extension if it is one of the known ones, otherwise ".mp4".
    private String getExtension(String str) {
        // The path must contain a dot, because with none lastIndexOf gives -1 and substring
        // throws. For "/v/clip.mp3", temp is "/v/clip", the remaining ".mp3" matches, and ".mp3"
        // is returned.
        int i = str.lastIndexOf(".");
        String temp = str.substring(0, i);
        for (int j = 0; j < audioExtensions.length; j++) {
            if (str.replace(temp, "").equals(audioExtensions[j])) {
                return audioExtensions[j];
            }
        }
        return ".mp4";
    }


    @Override
    public void onItemClick(int pos) {
        // A position of -1 is ignored, so selectedIndex never holds it.
        if (pos == -1) {
            return;
        }
        this.selectedIndex = pos;
        openFile();
    }

    @Override
    public void onMoreClick(int pos) {
        if (pos == -1) {
            return;
        }
        this.selectedIndex = pos;
        selectedItem = items.get(pos);
        showItemMenu(pos);
    }

    @Override
    public boolean onItemLongClick(int pos) {
        if (pos == -1) {
            return true;
        }
        this.selectedIndex = pos;
        confirmDeleteSelected();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Ids from the bottom sheet, the rename dialog and the detail dialog all share this
        // switch, because each of those views uses this fragment as its listener.
        switch (v.getId()) {
            case R.id.btn_share:
                // The sheet is closed before the chooser launches.
                bottomSheet.dismiss();
                shareFile();
                break;
            case R.id.btn_delete:
                confirmDeleteSelected();
                break;

            case R.id.btn_detail:
                // The detail dialog is shown first and the sheet is closed afterwards.
                showDetails();
                bottomSheet.dismiss();
                break;

            case R.id.btn_rename:
                showRenameDialog();
                bottomSheet.dismiss();
                break;
            case R.id.btn_open_file:
                openFile();
                bottomSheet.dismiss();
                break;

            case R.id.btnYes:
                // The rename uses the item at selectedIndex. The "update_data" broadcast and both
                // dismissals happen whether the rename succeeded or not.
                renameItem(items.get(selectedIndex));
                getContext().sendBroadcast(new Intent("update_data"));
                bottomSheet.dismiss();
                dialog.dismiss();
                break;

            case R.id.btnNo:
                dialog.dismiss();
                break;

            case R.id.btn_yes_detail:
                dialog.dismiss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle data) {
        // Only inflates the layout. View lookup and list setup happen in initView through
        // findView.
        return inflater.inflate(R.layout.fragment_audio_studio, container, false);
    }

    @Override
    public void initView() {
        // Returns early when the fragment is not attached, because requireContext would throw
        // IllegalStateException there.
        if (!isAdded()) return;
        items.clear();
        items.addAll(MediaUtils.loadVideoEntities(requireContext()));
        adapter = new VideoAdapter(requireContext(), items, this, 2, true);
        recyclerView = (RecyclerView) findView(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        String label = getString(R.string.title_local);
        localAudioLabel = (TextView) findView(R.id.tv_local_audio);
        // Shows the same fixed folder that renameItem uses as its target.
        localAudioLabel.setText(label + ": " + "/storage/emulated/0/Video2Mp3/Video/");
    }
}
