/*
 * Lists the device's audio in a searchable RecyclerView. When an item is tapped, it either
 * converts the item to a temporary WAV and opens RingdroidEditActivity on it, or opens
 * SpeedFragment, depending on the "action" argument. initView registers a receiver for
 * "update_data" broadcasts, starts an AudioLoadTask and builds the toolbar, and each later
 * broadcast starts another load. Loads refill the audios list that the adapter shares. While the
 * last search result is non-empty, tap positions index that result instead. The conversion runs
 * through CutService, whose callback dismisses the progress dialog and launches the editor.
 */
package app.audio.studio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.service.CutService;
import com.landaria.videotomp3.utils.DurationHelper;
import com.landaria.videotomp3.utils.MediaUtils;

import app.ui.AudioAdapter;

import dream.project.com.ringdroid.RingdroidEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends BaseFragment implements AudioAdapter.OnAudioClickListener {
    /**
     * Request codes are passed to the host activity's startActivityForResult, so their results
     * reach the activity rather than this fragment's empty onActivityResult.
     */
    public static final int requestChooseFile = 31;
    public static final int requestEdit = 53;
    private List<AudioEnity> audios;
    private AudioAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ProgressBar progressBar;
    /**
     * Keys for the extras put on the edit intent in runCommand: the converted WAV path, the source
     * path and the source extension.
     */
    public static final String extraFileName = "file_name";
    public static final String extraFileCut = "file_cut";
    public static final String extraExtension = "extension";

    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * Holds the last search result; while it is non-empty, onItemClick2 indexes positions into it
     * instead of audios.
     */
    private List<AudioEnity> filteredAudios = new ArrayList<>();

    private int action = 0; // 0: cut, otherwise: speed
    private String[] supportedExtensions = {".mp3", ".m4a", ".aac"};

    private RecyclerView recyclerView;
    /**
     * Reloads the list whenever an "update_data" broadcast arrives; it is registered in initView
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "update_data":
                    reloadAudios();
                    break;
            }
        }


    };
    private ProgressDialog progressDialog;
    /**
     * Set in openAudio just before runCommand and read later in the conversion callback, so the
     * callback always sees the path from the latest openAudio call.
     */
    private String outputPath;

    private void registerUpdateReceiver() {
        requireActivity().registerReceiver(updateReceiver, new IntentFilter("update_data"));
    }

    // Returns the supported extension of the file name, ".mp3" by default
    private String getExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf(".");
        int i = 0;
        String baseName = fileName.substring(0, dotIndex);
        try {
            // Compares what is left after removing the base name with each supported extension,
            // e.g. "song.m4a" leaves ".m4a", which matches the second entry.
            for (; i < supportedExtensions.length; i++) {
                if (fileName.replace(baseName, "").equals(supportedExtensions[i])) {
                    return supportedExtensions[i];
                }
            }
            return ".mp3";
        } catch (Exception e) {
            e.printStackTrace();
            return ".mp3";
        }
    }

    private void initViews() {
        progressBar = getView().findViewById(R.id.progressbar);
        // Read before setupToolbar runs, because the toolbar title depends on it.
        action = getArguments().getInt("action");

        audios = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the same audios instance that AudioLoadTask clears and refills in place
        // before notifying it.
        adapter = new AudioAdapter(requireActivity().getApplicationContext(), audios, this, false);
        recyclerView.setAdapter(adapter);

        AudioLoadTask audioLoadTask = new AudioLoadTask();
        audioLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Maps a MIME type to a file extension, e.g. "audio/mp4a-latm" gives ".aac". Any unlisted type
     * gives the "unknow" marker that openAudio checks for.
     */
    public String mimeToExtension(String mime) {
        switch (mime) {
            case "audio/raw":
            case "audio/wav":
                return ".wav";
            case "audio/flac":
                return ".flac";
            case "audio/mpeg":
            case "audio/mp3":
                return ".mp3";
            case "audio/mp4a-latm":
                return ".aac";
            default:
                return "unknow";
        }
    }

    public void openAudio(final AudioEnity audioEnity) {
        if (action == 0) {
            String mimeType = DurationHelper.getMimeType(audioEnity.getOutputPath());
            String ext = mimeToExtension(mimeType);
            // A source whose type has no extension mapping is skipped without any message or
            // dialog.
            if (audioEnity.equals("unknow") || ext.equals("unknow")) {
                return;
            }
            Log.e("xxx ddd= ", mimeType);

            // The .temp folder is created on first use and otherwise emptied, so before each
            // conversion it holds nothing but the new WAV.
            final File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video2Mp3/.temp/");
            if (!outFile.exists()) {
                outFile.mkdirs();
            } else {
                for (String s : outFile.list())
                {
                    File temp = new File(outFile,s);
                    temp.delete();
                }
            }

            // The dialog cannot be cancelled by the user; only the CutService callback in
            // runCommand dismisses it.
            progressDialog = ProgressDialog.show(requireContext(), "", getString(R.string.progress_dialog_loading), true);
            progressDialog.setCancelable(false);
            // The temp name is the title (getArtist()) with each '/' made '_', so the WAV stays in
            // .temp; two items with the same title write to the same file.
            String titleAsFileName = audioEnity.getArtist().replace('/', '_');
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video2Mp3/.temp/" + titleAsFileName + ".wav";
            // Arguments: the source after "-i", then the WAV path as output; ext, taken from the
            // source's MIME type, travels along to the editor.
            runCommand(new String[]{"-i", audioEnity.getOutputPath(),  outputPath}, audioEnity, ext);
        } else {
            // Any non-zero action opens SpeedFragment with the item's path under "path_custom"
            // instead of converting it.
            Bundle bundle = new Bundle();
            bundle.putString("path_custom", audioEnity.getOutputPath());
            addFragment(SpeedFragment.newInstance(bundle), R.id.lnMain);
        }
    }


    private void runCommand(String[] cmd, AudioEnity audioEnity, String ext) {
        CutService.executeConversion((code, executeOutput) -> {
            Log.e("xxx executeOutput: ", executeOutput);
            if (code == 0) {
                // The callback can arrive after the fragment has been removed, and requireActivity
                // would throw then, so nothing is launched unless it is still added.
                if (isAdded()) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_EDIT);
                    intent.putExtra(extraFileName, outputPath);
                    // The editor receives the temp WAV path, the original file path and the
                    // original extension.
                    intent.putExtra(extraFileCut, audioEnity.getOutputPath());
                    intent.putExtra(extraExtension, ext);
                    intent.setClassName(getContext().getPackageName(), RingdroidEditActivity.class.getName());
                    requireActivity().startActivityForResult(intent, requestEdit);
                }
            } else if (code != 255) {
                if (isAdded()) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, cmd);

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        if (action == 0) {
            toolbar.setTitle(getString(R.string.audio_cutter));
        } else {
            toolbar.setTitle(getString(R.string.speed_audio));
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Back pops the fragment back stack; the choose-file item is handled in onMenuItemClick.
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.inflateMenu(R.menu.memu_select_audio);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke; returning true marks the change as handled,
                // and submit is left to the default handling.
                filterAudios(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

    }

    private void onBackClick(View view) {
        getFragmentManager().popBackStack();
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_choose_file) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser result goes to the host activity under requestChooseFile. Returning
            // false leaves the menu event unconsumed.
            requireActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_music)), requestChooseFile);
        }
        return false;
    }

    public static AudioFragment newInstance(Bundle arg) {
        AudioFragment audioFragment = new AudioFragment();
        audioFragment.setArguments(arg);
        return audioFragment;
    }

    private void reloadAudios() {
        // Broadcasts can arrive after the fragment is detached, and then no load is started.
        if (isAdded()) {
            AudioLoadTask audioLoadTask = new AudioLoadTask();
            audioLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Loads in the background, then refills the shared audios list in place in onPostExecute on
     * the main thread, where the adapter that holds the same list is notified.
     */
    private class AudioLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread and read in onPostExecute. It stays null if the fragment
         * was not added when the load began.
         */
        private List<AudioEnity> loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            if (isAdded()) {
                loaded = MediaUtils.loadAudioEntities(getContext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()) {
                // A null result keeps the previous list, but the progress bar is still hidden and
                // the adapter notified.
                if (loaded != null) {
                    audios.clear();
                    audios.addAll(loaded);
                }
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void filterAudios(String query) {
        filteredAudios = MediaUtils.filterAudioEntities(audios, query);
        // The adapter is switched to the filtered list, while audios keeps the full set for later
        // searches.
        adapter.setData(filteredAudios, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio, container, false);
    }

    @Override
    public void onDestroy() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when initView never ran. The catch lets onDestroy finish
            // anyway.
            requireActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void initView() {
        // Order matters: initViews reads action and creates the progress bar before setupToolbar
        // uses action for the title.
        registerUpdateReceiver();
        initViews();
        setupToolbar();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {


    }

    @Override
    public void onItemClick2(int pos) {
        if (pos == -1) {
            return;
        }
        if (searchView != null) {
            searchView.clearFocus();
        }

        AudioEnity audioEnity = null;
        // An empty filtered list, whether from no search or from a query with no match, makes
        // positions index the full list. A position past the end of the chosen list is ignored.
        if (filteredAudios != null && filteredAudios.size() > 0) {
            if (pos <= filteredAudios.size() - 1) {
                audioEnity = filteredAudios.get(pos);

            }
        } else {
            if (pos <= audios.size() - 1) {
                audioEnity = audios.get(pos);
            }
        }
        if (audioEnity == null) {
            return;
        }
        openAudio(audioEnity);
    }

    @Override
    public boolean onItemLongClick2(int position) {
        return false;
    }

    @Override
    public void onMoreClick2(int position) {

    }

    public void onAudioPlayed(AudioEnity audioEnity) {

    }

    public void onAudioDeleted(AudioEnity audioEnity) {

    }
}
