/*
 * Settings are collected by a chain that starts with with and ends with apply, which stores the
 * instance in a static map keyed by activity. Each with call makes a fresh instance, so any value
 * not set stays 0, false or null. A later apply for the same activity replaces the settings stored
 * before it.
 */
package app.main.exit;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.WeakHashMap;

import app.main.ExitDialogHelper;

/**
 * Keeps the exit dialog's settings for an activity, and tells whether that dialog (the fragment
 * tagged ExitDialogHelper.DIALOG_TAG) is showing.
 */
public class DialogUtils {
    /**
     * Weak keys let an entry go once its activity is no longer strongly reachable, so stored
     * settings do not keep a finished activity alive.
     */
    private static final Map<AppCompatActivity, DialogUtils> SETTINGS = new WeakHashMap<>();
    private final AppCompatActivity activity;
    private int style;
    private int position;
    private int size;
    private boolean animated;
    private int layout;
    private ExitListener listener;

    private DialogUtils(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static DialogUtils with(AppCompatActivity activity) {
        return new DialogUtils(activity);
    }

    public static boolean isShowing(AppCompatActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(ExitDialogHelper.DIALOG_TAG);
        // A DialogFragment counts as showing only while its Dialog exists and is showing. Any
        // other fragment under the tag falls back to isVisible, and no fragment at all gives
        // false.
        if (fragment instanceof DialogFragment) {
            Dialog dialog = ((DialogFragment) fragment).getDialog();
            return dialog != null && dialog.isShowing();
        }
        return fragment != null && fragment.isVisible();
    }

    public DialogUtils setStyle(int style) {
        this.style = style;
        return this;
    }

    public DialogUtils setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * Width in percent of the screen.
     */
    public DialogUtils setSize(int size) {
        this.size = size;
        return this;
    }

    public DialogUtils setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public DialogUtils setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public DialogUtils setListener(ExitListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores these settings for the activity.
     */
    public void apply() {
        SETTINGS.put(activity, this);
    }
}
