/*
 * Shows a single-choice list of audio format names with a radio icon on each row. The flag given
 * at construction picks either the four-entry list or the two-entry basic list. getItemCount and
 * onBindViewHolder read the same flag, so positions stay inside the chosen array. A tap only
 * reports the row's position to FormatListener, and the check moves only when the caller passes a
 * position back through setSelectedPosition.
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

public class AudioFormatAdapter extends RecyclerView.Adapter<AudioFormatAdapter.FormatViewHolder> {
    private Context context;
    private FormatListener listener;
    private String[] formats = new String[]{"mp3", "wav", "m4a", "aac"};
    private String[] basicFormats = new String[]{"mp3", "wav"};
    /**
     * Starts at 0, so the first format shows as checked until setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    private boolean useBasicFormats;

    public AudioFormatAdapter(FormatListener listener, boolean basic, Context context) {
        this.listener = listener;
        this.useBasicFormats = basic;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull FormatViewHolder holder, int position) {
        if (useBasicFormats) {
            holder.formatText.setText(basicFormats[position]);
            holder.stateIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        } else {
            holder.formatText.setText(formats[position]);
            holder.stateIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        // Both branches set the icon and the text color because holders are reused. Without the
        // white reset, a recycled row would keep the accent color of a row that was selected
        // before.
        if (selectedPosition == position) {
            holder.stateIcon.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
            holder.formatText.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.stateIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            holder.formatText.setTextColor(Color.WHITE);
        }
    }

    @NonNull
    @Override
    public FormatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_format, parent, false);
        return new FormatViewHolder(view);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row so the old checked row clears and the new one fills. A position past
        // the list, such as 3 with the basic list, leaves no row checked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (useBasicFormats) {
            return basicFormats.length;
        } else {
            return formats.length;
        }
    }

    //region callback view
    public interface FormatListener {

        void onFormatSelected(int position);

    }
    //endregion

    public class FormatViewHolder extends RecyclerView.ViewHolder {
        private ImageView stateIcon;
        private TextView formatText;

        public FormatViewHolder(View itemView) {
            super(itemView);
            stateIcon = itemView.findViewById(R.id.iv_state);
            formatText = itemView.findViewById(R.id.tv_format);
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        private void onItemClicked(View v) {
            listener.onFormatSelected(getAdapterPosition());
        }
    }
}
