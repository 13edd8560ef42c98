/*
 * Wraps an AlertDialog built once from a layout that has a percentage label, an "n/100" label, a
 * linear progress indicator and a cancel view. setProgress writes the same value to all three
 * displays. show and dismiss check isShowing, so repeated calls do nothing. Cancel taps go to
 * whichever listener is stored at that moment.
 */
package app.audio.studio;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.landaria.videotomp3.R;

public class ConvertProgressDialog {
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private TextView percentText, progressText;
    private LinearProgressIndicator progressBar;
    private CancelListener cancelListener;
    /**
     * Called when the cancel view is tapped. The tap itself does not close the dialog, so closing
     * it is up to the listener.
     */
    public interface CancelListener {
        void onCancel();
    }

    public ConvertProgressDialog(Context context, CancelListener cancelListener) {
        builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_convert, null);
        percentText = view.findViewById(R.id.text_percent);
        progressText = view.findViewById(R.id.text_progress);
        progressBar = view.findViewById(R.id.progressbar);
        this.cancelListener = cancelListener;
        // Reads the field, so a listener set later through setCancelListener is the one told.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v->{
            if (this.cancelListener!=null) {
                this.cancelListener.onCancel();
            }
        });
        builder.setView(view);
        dialog = builder.create();
    }
    public void dismiss() {
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * Replaces the stored listener. Passing null makes cancel taps do nothing. Returns this so
     * calls can be chained.
     */
    public ConvertProgressDialog setCancelListener(CancelListener listener) {
        cancelListener = listener;
        return this;
    }
    /**
     * For example, 42 shows "42%", "42/100" and sets the bar to 42. The value is not clamped to 0
     * to 100.
     */
    public void setProgress(int progress) {
        if (percentText!=null) {
            percentText.setText(progress+"%");
        }
        if (progressText!=null) {
            progressText.setText(progress+"/100");
        }
        if (progressBar!=null) {
            progressBar.setProgress(progress);
        }
    }
    public void show() {
        if (dialog!=null && !dialog.isShowing()) dialog.show();
    }
}
