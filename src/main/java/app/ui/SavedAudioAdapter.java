/*
 * Lists saved audio entries, showing each one's name up to its first dot and its formatted
 * duration. The constructor keeps the list it is given as is, while setAudios copies the new
 * entries into a fresh list before redrawing everything. Each holder forwards a tap, a long press
 * or a tap on its more button to SavedAudioListener with the row's adapter position.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.AudioSave;
import com.landaria.videotomp3.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class SavedAudioAdapter extends RecyclerView.Adapter<SavedAudioAdapter.SavedAudioViewHolder> {
    private List<AudioSave> audios;
    private Context context;
    private SavedAudioListener listener;

    public SavedAudioAdapter(Context context, List<AudioSave> audios, SavedAudioListener listener) {
        this.context = context;
        this.audios = audios;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SavedAudioViewHolder holder, int position) {
        AudioSave save = audios.get(position);
        Log.e("xxx", save.getPath());
        // Splitting on literal dots keeps the text before the first dot, so "song.final.mp3" gives
        // "song" and ".mp3" gives an empty name. A name made only of dots, such as "...", splits
        // to an empty array, so the full name is shown.
        String[] nameParts = save.getName().split("\\.");
        String name = "";
        try {
            name = nameParts.length > 0 ? nameParts[0] : save.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.nameSong.setText(name);
        holder.artistName.setText(MediaUtils.formatDuration(save.getDuration()));

    }

    @Override
    public SavedAudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SavedAudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_audio,
                parent,
                false));
    }

    /**
     * Copies the entries, so later edits to the caller's list don't reach the adapter. A null
     * argument throws in addAll.
     */
    public void setAudios(List<AudioSave> savedAudios) {
        this.audios = new ArrayList<>();
        this.audios.addAll(savedAudios);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    //region callback view
    public interface SavedAudioListener {

        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);

    }
    //endregion

    public class SavedAudioViewHolder extends RecyclerView.ViewHolder {
        private TextView nameSong;
        private TextView artistName;
        private ImageView moreButton;

        /**
         * Holds no per-row state. All three callbacks forward getAdapterPosition() to the listener.
         */
        public SavedAudioViewHolder(View itemView) {
            super(itemView);
            nameSong = itemView.findViewById(R.id.name_song);
            artistName = itemView.findViewById(R.id.name_artist);
            moreButton = itemView.findViewById(R.id.iv_more);
            itemView.setOnClickListener(v -> onItemClicked(v));
            itemView.setOnLongClickListener(v -> onItemLongClicked(v));
            moreButton.setOnClickListener(v -> onMoreClicked(v));
        }

        private void onItemClicked(View v) {
            listener.onItemClick(getAdapterPosition());
        }

        /**
         * The boolean from the listener tells Android whether the long press was consumed.
         */
        private boolean onItemLongClicked(View v) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClicked(View v) {
            listener.onMoreClick(getAdapterPosition());
        }
    }
}
