package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.utils.MediaUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows either AudioEnity or AudioSave rows. showSaved picks which list drives binding and the
 * item count.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
    private List<AudioEnity> audios;
    private Context context;
    private OnAudioClickListener listener;
    private AudioEnity currentAudio;
    /**
     * Treats the value as epoch milliseconds in UTC, so no time zone offset shifts it, and keeps
     * only minutes and seconds. For example, 3,725,000 shows as 02:05.
     */
    private SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss", Locale.US);

    /**
     * Stays true for the saved-audio constructor, so that path always reads savedAudios.
     */
    private boolean showSaved = true;
    private List<AudioSave> savedAudios;


    /**
     * False selects the audios list, and savedAudios stays null.
     */
    public AudioAdapter(Context context, List<AudioEnity> audios, OnAudioClickListener listener, boolean showSaved) {
        this.context = context;
        this.audios = audios;
        this.listener = listener;
        this.showSaved = showSaved;
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * audios stays null here, so only the saved-list path may run.
     */
    public AudioAdapter(Context context, List<AudioSave> savedAudios, OnAudioClickListener listener) {
        this.context = context;
        this.savedAudios = savedAudios;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // Must test the same flag as getItemCount(), so that position indexes the list whose size was
        // reported.
        if (!showSaved) {
            currentAudio = audios.get(position);
            holder.nameSong.setText(currentAudio.getArtist());
            holder.artistName.setText(durationFormat.format(currentAudio.getDuration()));
            // AudioEnity rows never show the more button.
            holder.moreButton.setVisibility(View.GONE);

            com.bumptech.glide.Glide.with(context).load(audios.get(position).getThumbnailPath())
                    .centerCrop()
                    .placeholder(R.drawable.ic_music)
                    .into(holder.thumbnail);

        } else {

            AudioSave audioSave = savedAudios.get(position);
            holder.nameSong.setText(audioSave.getName());
            holder.artistName.setText(MediaUtils.formatDuration(audioSave.getDuration()));
            holder.thumbnail.setVisibility(View.VISIBLE);

            holder.thumbnail.setImageResource(R.drawable.ic_play_arrow_black_24dp);

        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_audio,
                parent,
                false));
    }


    /**
     * Replaces one list per call. A non-null audios wins and savedAudios is ignored. If audios is
     * null, savedAudios must be non-null. Both are copied into fresh lists, so later edits by the
     * caller don't show here.
     */
    public void setData(List<AudioEnity> audios, List<AudioSave> savedAudios) {
        if (audios != null) {
            this.audios = new ArrayList<>();
            this.audios.addAll(audios);
        } else {
            this.savedAudios = new ArrayList<>();
            this.savedAudios.addAll(savedAudios);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Throws if the list chosen by showSaved was never set.
        if (!showSaved) {
            return audios.size();
        } else {
            return savedAudios.size();
        }
    }

    public interface OnAudioClickListener {

        void onItemClick2(int position);

        boolean onItemLongClick2(int position);

        void onMoreClick2(int position);
    }

    /**
     * Views are looked up once per holder. Every click forwards getAdapterPosition() to the matching listener
     * method.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameSong;
        private TextView artistName;
        private ImageView moreButton;

        public AudioViewHolder(View itemView) {
            super(itemView);
            nameSong = itemView.findViewById(R.id.name_song);
            artistName = itemView.findViewById(R.id.name_artist);
            thumbnail = itemView.findViewById(R.id.image_audio);
            moreButton = itemView.findViewById(R.id.iv_more);

            itemView.setOnClickListener(v -> onItemClicked(v));
            itemView.setOnLongClickListener(v -> onItemLongClicked(v));
            moreButton.setOnClickListener(v -> onMoreClicked(v));
        }

        private void onItemClicked(View v) {
            // Both branches make the same call, so showSaved does not change click handling.
            if (!showSaved) {
                listener.onItemClick2(getAdapterPosition());
            } else {
                listener.onItemClick2(getAdapterPosition());
            }
        }

        /**
         * The listener's boolean decides whether the long click is consumed.
         */
        private boolean onItemLongClicked(View v) {
            return listener.onItemLongClick2(getAdapterPosition());
        }

        private void onMoreClicked(View v) {
            listener.onMoreClick2(getAdapterPosition());
        }
    }
}
