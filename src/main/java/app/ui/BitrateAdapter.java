/*
 * Shows a single-choice list of bitrate labels: five entries, or a three-entry set when the
 * compact flag is set. Counting and binding both branch on that flag, so a position is an index
 * into whichever array is active. A tap reports the adapter position to BitrateListener. The check
 * mark moves only after the caller hands a position back through setSelectedPosition, which
 * redraws every row.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.videotomp3.R;

public class BitrateAdapter extends RecyclerView.Adapter<BitrateAdapter.BitrateViewHolder> {
    private String[] bitrates = new String[]{"128kbps", "160kbps", "192kbps", "256kbps", "320kbps"};
    /**
     * The same index means different rates in the two arrays: 1 is 160kbps in the full list but
     * 192kbps in the compact one, so callers must read a position together with isCompact().
     */
    private String[] compactBitrates = new String[]{"128kbps", "192kbps", "256kbps"};
    private Context context;
    private boolean compact = false;
    private boolean enabled;
    /**
     * Defaults to 0, so the first label is checked until a position is set.
     */
    private int selectedPosition;
    private int defaultPosition = 3;
    private BitrateListener listener;

    public BitrateAdapter(BitrateListener listener, boolean enabled, Context context, boolean compact) {
        this.context = context;
        this.listener = listener;
        this.enabled = enabled;
        this.compact = compact;
    }

    public boolean isCompact() {
        return compact;
    }

    @Override
    public void onBindViewHolder(@NonNull BitrateViewHolder holder, int position) {
        // Each branch sets text, color and icon together, so a recycled holder never keeps the
        // styling of the row it showed before.
        if (compact) {
            if (selectedPosition == position) {
                holder.formatText.setText(compactBitrates[position]);
                holder.formatText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.stateIcon.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
            } else {
                holder.formatText.setText(compactBitrates[position]);
                holder.formatText.setTextColor(Color.WHITE);
                holder.stateIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            }
        } else {
            if (selectedPosition == position) {
                holder.formatText.setText(bitrates[position]);
                holder.formatText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.stateIcon.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
            } else {
                holder.formatText.setText(bitrates[position]);
                holder.formatText.setTextColor(Color.WHITE);
                holder.stateIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            }
        }
    }

    @NonNull
    @Override
    public BitrateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_format, parent, false);
        return new BitrateViewHolder(view);
    }

    /**
     * Either value of byFormat stores the position and redraws all rows. In compact mode a value
     * of 3 or more matches no row, so nothing shows as checked.
     */
    public void setSelectedPosition(int selectedPosition, boolean byFormat) {
        if (byFormat) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        } else {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (compact) {
            return compactBitrates.length;
        } else {
            return bitrates.length;
        }
    }


    public interface BitrateListener {
        void onBitrateSelected(int position);
    }

    public class BitrateViewHolder extends RecyclerView.ViewHolder {
        private ImageView stateIcon;
        private TextView formatText;

        public BitrateViewHolder(View itemView) {
            super(itemView);
            stateIcon = itemView.findViewById(R.id.iv_state);
            formatText = itemView.findViewById(R.id.tv_format);
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        private void onItemClicked(View v) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the holder is not
            // bound to a position, and that value is passed on unchanged.
            listener.onBitrateSelected(getAdapterPosition());
        }
    }
}
