/*
 * Lists videos either as grid cards (mode 1) or as compact rows (mode 2), and the mode is fixed at
 * construction. onCreateViewHolder inflates the layout for the mode, the holder looks up only the
 * views that layout carries, and onBindViewHolder fills them on the same split. Mode 2 shows
 * duration plus file size and a more button whose visibility depends on showOptions, while mode 1
 * shows an mm:ss duration. Taps always reach VideoListener, but long presses and more-button taps
 * are wired only in mode 2.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.VideoEnity;
import com.landaria.videotomp3.utils.MediaUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private Context context;
    private List<VideoEnity> videos;
    /**
     * Overwritten on every bind, so it refers only to the row being bound at that moment.
     */
    private VideoEnity currentVideo;
    private VideoListener listener;
    private int viewMode;
    private boolean showOptions;
    /**
     * Keeps only minutes and seconds of an epoch-millisecond value, read in UTC so that no time
     * zone offset shifts them. For example, 3,725,000 shows as 02:05.
     */
    private SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss", Locale.US);

    public VideoAdapter(Context context, List<VideoEnity> videos, VideoListener listener, int viewMode, boolean showOptions) {
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.viewMode = viewMode;
        this.showOptions = showOptions;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        currentVideo = videos.get(position);
        if (viewMode == 2) {
            try {
                // Uses the value from getMimeType() as a file path and puts that file's byte
                // length after the duration, with five spaces between. Any exception is printed
                // and leaves the text as it was.
                holder.artistName.setText(MediaUtils.formatDuration(currentVideo.getDuration()) + "     " + MediaUtils.formatFileSize(new File(currentVideo.getMimeType()).length()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.durationText.setText(durationFormat.format(currentVideo.getDuration()));
        }
        // Only mode 2 rows have the more button.
        if (holder.moreButton != null) {
            if (showOptions) {
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or
                // not options are shown.
                holder.moreButton.setVisibility(View.INVISIBLE);
            }
        }

        holder.nameSong.setText(currentVideo.getFilePath());
        if (currentVideo.getMimeType() != null) {
            // Glide loads a thumbnail from the file at that same path and shows the music icon
            // until the image is ready.
            com.bumptech.glide.Glide.with(context).load(Uri.fromFile(new File(currentVideo.getMimeType())))
                    .centerCrop()
                    .placeholder(R.drawable.ic_music)
                    .into(holder.thumbnail);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // 1 = grid item, 2 = small list item
        if (viewMode == 1) {

            view = inflater.inflate(R.layout.layout_item_video, parent, false);
            // Sets the minimum width to half the parent's measured width, for example 540 px in a
            // 1080 px list. Before the parent has been measured, this value is 0.
            int width = parent.getMeasuredWidth() / 2;
            view.setMinimumWidth(width);

        } else if (viewMode == 2) {
            view = inflater.inflate(R.layout.layout_item_video_small, parent, false);
        }

        // viewMode must be 1 or 2. Any other value leaves view null, which the
        // RecyclerView.ViewHolder constructor rejects.
        return new VideoViewHolder(view);
    }

    public void setVideos(List<VideoEnity> videos) {
        this.videos = new ArrayList<>();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    //region callback view
    public interface VideoListener {

        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);
    }
    //endregion

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView durationText;
        private ImageView thumbnail;
        private TextView nameSong;
        private TextView artistName;
        private ImageView moreButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameSong = itemView.findViewById(R.id.name_song);
            thumbnail = itemView.findViewById(R.id.thumpnail_video);
            artistName = itemView.findViewById(R.id.name_artist);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });

            // This split decides which views are non-null: durationText is found only outside mode
            // 2, the same branch in which onBindViewHolder writes it.
            if (viewMode == 2) {
                moreButton = itemView.findViewById(R.id.iv_more);
                moreButton.setOnClickListener(v -> onMoreClicked(v));
                itemView.setOnLongClickListener(v -> onItemLongClicked(v));
            } else {
                durationText = itemView.findViewById(R.id.duration);
            }
        }

        private void onMoreClicked(View v) {
            listener.onMoreClick(getAdapterPosition());
        }

        private boolean onItemLongClicked(View v) {
            return listener.onItemLongClick(getAdapterPosition());
        }
    }

}
