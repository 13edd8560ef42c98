/*
 * Shows the given frame layout when the native ad loader reports a loaded ad, and collapses it
 * with GONE so it takes no space when loading fails with any error code.
 */
package app.audio.studio;

import android.view.View;
import android.widget.FrameLayout;

import app.ads.NativeAdLoader;

class FrameVisibilityListener implements NativeAdLoader.Listener {
    final SaveAudioFragment fragment;
    final FrameLayout layout;

    FrameVisibilityListener(SaveAudioFragment fragment, FrameLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onAdFailed(int errorCode) {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        layout.setVisibility(View.VISIBLE);
    }
}
