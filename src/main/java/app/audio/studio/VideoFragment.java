/*
 * Lists the device's videos in a searchable RecyclerView. When one is tapped, it runs a CutService
 * command with "-i", parses the text output for stream details and opens ConvertFragment or
 * VideoCutterFragment. The "extra_video_tool" argument sets mode, which picks both the toolbar
 * title and the fragment to open. initView builds the toolbar, then starts a VideoLoadTask that
 * refills the videos list shared with the adapter. A search replaces filteredVideos, which tap
 * positions index while it is non-empty.
 */
package app.audio.studio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.VideoEnity;
import com.landaria.videotomp3.service.CutService;
import com.landaria.videotomp3.utils.FfmpegOutputParser;
import com.landaria.videotomp3.utils.FfmpegParser;
import com.landaria.videotomp3.utils.MediaUtils;

import app.ui.VideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment implements VideoAdapter.VideoListener {
    public static final int requestChooseVideo = 41;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private List<VideoEnity> videos;
    private Toolbar toolbar;
    private SearchView searchView;

    private List<VideoEnity> filteredVideos = new ArrayList<>();

    /**
     * Mode values compared against mode and the "extra_video_tool" argument; modeMp3 is the value
     * passed to the adapter.
     */
    public static int modeConvert = 1;
    public static int modeCut = 0;
    public static final int modeMp3 = 2;

    private int mode = modeCut;
    private ProgressBar progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void initView() {
        // Defaults to modeCut when the argument is absent. It is read before setupToolbar because
        // the title depends on it.
        mode = getArguments().getInt("extra_video_tool", modeCut);
        setupToolbar();
        progressBar = getView().findViewById(R.id.progressbar);
        videos = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter holds the same videos instance that VideoLoadTask clears and refills in
        // place.
        adapter = new VideoAdapter(requireActivity().getApplicationContext(), videos, this, modeMp3, false);

        recyclerView.setAdapter(adapter);
        VideoLoadTask videoLoadTask = new VideoLoadTask();
        videoLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.setTitle(getString(mode == modeCut ? R.string.video_cutter : R.string.video_to_mp3));
        toolbar.inflateMenu(R.menu.memu_select_audio);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filterVideos(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    private void onBackClick(View view) {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_choose_file && isAdded()) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser result goes to the host activity under requestChooseVideo.
            requireActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), requestChooseVideo);
        }
        return false;
    }


    public void openVideo(final VideoEnity videoItem) {
        // The command is "-i" followed by whatever getMimeType returns for the item; the stream
        // details are then read from CutService's output text.
        String[] command = {"-i", videoItem.getMimeType()};
        runCommand(command, videoItem, mode);
    }

    private void runCommand(String[] cmd, VideoEnity videoEnity, int typeTool) {
        CutService.executeConversion((code, executeOutput) -> {
            handleCutResult(typeTool, videoEnity, code, executeOutput);
        }, cmd);
    }

    private void handleCutResult(int typeTool, VideoEnity videoEnity, int code, String executeOutput) {
        // Only a code other than 0 and 255 leads to parsing the output and opening a tool; codes 0
        // and 255 end here with no action.
        if (code != 0 && code != 255) {
            if (isAdded()) {
                // Flags taken from the output: no audio stream found, an AAC audio codec, a VP9
                // video codec and an H.263 stream. The last three are passed on to
                // ConvertFragment.
                boolean isNoAudio = FfmpegParser.findAudioStream(executeOutput).isEmpty();
                boolean isMp4Video = FfmpegParser.findAudioCodec(executeOutput).toLowerCase().contains("aac");
                boolean isVp9Video = FfmpegParser.findVideoCodec(executeOutput).contains("vp9");
                boolean is3gpVideo = FfmpegParser.findH263Stream(executeOutput).contains("h263");

                // A video without an audio stream is refused in convert mode only; in cut mode it
                // still continues below.
                if (isNoAudio && typeTool == VideoFragment.modeConvert) {
                    Toast.makeText(requireContext(), getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                } else {
                    String videoExtraInfo = "";
                    // Each helper pulls one field from the output text by regex. The video bitrate
                    // uses the second "kb/s" match and the audio bitrate the last one, since the
                    // text holds several bitrates.
                    String videoMimeType = FfmpegOutputParser.findFirstMatch(executeOutput, "Video: ([\\w]+)");
                    String videoSize = FfmpegOutputParser.findFirstMatch(executeOutput, ", ([\\d]+)x([\\d]+)");
                    String videoBitrate = FfmpegOutputParser.findSecondMatch(executeOutput, "([\\w]+) kb/s");
                    String videoFps = FfmpegOutputParser.findFirstMatch(executeOutput, "kb/s, ([\\d]+) fps");
                    String audioMimeType = FfmpegOutputParser.findFirstMatch(executeOutput, "Audio: ([\\w]+)");
                    String audioSampleRate = FfmpegOutputParser.findFirstMatch(executeOutput, " ([\\d]+) Hz");
                    String audioBitrate = FfmpegOutputParser.findLastMatch(executeOutput, ", ([\\w]+) kb/s");
                    String audioStereo = FfmpegOutputParser.findFirstMatch(executeOutput, "Hz, ([\\w]+),");

                    // Output without a recognisable "Video:" codec is treated as unconvertible,
                    // and nothing is opened.
                    if (TextUtils.isEmpty(videoMimeType)) {
                        Toast.makeText(requireContext(), getString(R.string.cannot_convert_this_file), Toast.LENGTH_SHORT).show();
                    } else {
                        videoExtraInfo += videoMimeType;
                        // The summary lines are added only when a size was found. For example,
                        // h264, 1280x720, 2000, 30, aac, 44100, stereo and 128 give "h264,
                        // 1280x720, 2000, 30" and then "aac, 44100, stereo, 128" on the next line,
                        // with leftover commas, "kb/s," and "Hz" stripped.
                        if (!TextUtils.isEmpty(videoSize)) {
                            videoExtraInfo += ", " + videoSize.replace(", ", "");
                            videoExtraInfo += TextUtils.isEmpty(videoBitrate) ? "" : ", " + videoBitrate;
                            videoExtraInfo += TextUtils.isEmpty(videoFps) ? "" : (", " + videoFps.replace("kb/s,", ""));
                            videoExtraInfo += "\n";
                            videoExtraInfo += audioMimeType + (TextUtils.isEmpty(audioSampleRate) ? "" : (", " + audioSampleRate));
                            videoExtraInfo += TextUtils.isEmpty(audioStereo) ? "" : (", " + audioStereo.replace(",", "").replace("Hz", ""));
                            videoExtraInfo += TextUtils.isEmpty(audioBitrate) ? "" : (", " + audioBitrate.replace(",", ""));
                        }

                        // Uses the fragment's mode field rather than typeTool; both come from the
                        // same value in openVideo.
                        if (mode == modeConvert) {
                            Fragment fragment = new ConvertFragment();
                            final Bundle bundle = new Bundle();
                            bundle.putInt("audio", ConvertFragment.VIDEO_MODE);
                            bundle.putString("extra_info", videoExtraInfo);
                            bundle.putBoolean("extra_mp4_video", isMp4Video);
                            bundle.putBoolean("extra_3gp_video", is3gpVideo);
                            bundle.putBoolean("extra_vp9_stream", isVp9Video);
                            bundle.putParcelable("video_enity", videoEnity);
                            fragment.setArguments(bundle);
                            addFragment(fragment, R.id.lnMain);
                        } else {
                            // Cut mode opens VideoCutterFragment with only the mode marker and the
                            // video, without the parsed summary or codec flags.
                            Fragment fragment = new VideoCutterFragment();
                            final Bundle bundle = new Bundle();
                            bundle.putInt("audio", ConvertFragment.VIDEO_MODE);
                            bundle.putParcelable("video_enity", videoEnity);
                            fragment.setArguments(bundle);
                            addFragment(fragment, R.id.lnMain);
                        }

                    }
                }
            }
        }
    }

    private void filterVideos(String query) {
        // The adapter is switched to the filtered list, while videos keeps the full set for later
        // searches.
        filteredVideos = MediaUtils.filterVideoEntities(videos, query);
        adapter.setVideos(filteredVideos);
    }

    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public void onItemClick(int pos) {
        if (pos == -1) {
            return;
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
        VideoEnity videoItem = null;
        // An empty filtered list, whether from no search or from a query with no match, makes
        // positions index the full list. A position past the end of the chosen list is ignored.
        if (filteredVideos != null && filteredVideos.size() > 0) {
            if (pos <= filteredVideos.size() - 1) {
                videoItem = filteredVideos.get(pos);
            }
        } else {
            if (pos <= videos.size() - 1) {
                videoItem = videos.get(pos);
            }
        }
        if (videoItem == null) {
            return;
        }
        openVideo(videoItem);
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning true consumes the long click, so nothing further handles it.
        return true;
    }

    @Override
    public void onDestroy() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onDestroy();
    }

    private class VideoLoadTask extends AsyncTask<Void, Void, Void> {
        private List<VideoEnity> loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            // Checked so requireContext below does not throw once the fragment is detached. The
            // list the adapter holds is only refilled in onPostExecute, on the main thread.
            if (isAdded()) {
                loaded = MediaUtils.loadVideoEntitiesWithDuration(requireContext());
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
                    videos.clear();
                    videos.addAll(loaded);
                }
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background load starts, so the bar shows for the
            // whole load.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
