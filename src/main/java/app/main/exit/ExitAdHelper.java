/*
 * The helper is built in two steps: the Builder gathers the exit ad page settings from chained
 * setters, and build copies them into final fields. A built helper therefore never changes, and
 * fields that were never set stay null, false or 0.
 */
package app.main.exit;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the settings of the exit ad page that its builder was given.
 */
public class ExitAdHelper {
    private final AppCompatActivity activity;
    private final String adUnitId;
    private final boolean showBanner;
    private final int layout;
    private final boolean fullscreen;
    private final OnExitListener onExitListener;

    /**
     * It has a single method, so a lambda can serve as the listener.
     */
    public interface OnExitListener {
        void onExit();
    }

    private ExitAdHelper(Builder builder) {
        activity = builder.activity;
        adUnitId = builder.adUnitId;
        showBanner = builder.showBanner;
        layout = builder.layout;
        fullscreen = builder.fullscreen;
        onExitListener = builder.onExitListener;
    }

    public static class Builder {
        private final AppCompatActivity activity;
        private String adUnitId;
        private boolean showBanner;
        private int layout;
        private boolean fullscreen;
        private OnExitListener onExitListener;

        /**
         * The activity is the one value fixed at construction; every other setting is optional.
         */
        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setShowBanner(boolean showBanner) {
            this.showBanner = showBanner;
            return this;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        public Builder setOnExitListener(OnExitListener onExitListener) {
            this.onExitListener = onExitListener;
            return this;
        }

        /**
         * Each call makes a new helper from the builder's current values. One builder can
         * therefore yield several helpers, and later setter calls do not touch helpers already
         * built.
         */
        public ExitAdHelper build() {
            return new ExitAdHelper(this);
        }
    }
}
