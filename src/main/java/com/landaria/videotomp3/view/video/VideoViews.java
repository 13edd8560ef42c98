/*
 * Wraps a VideoView so its owner hears the playing position about every 200 ms, each pause and the
 * end of playback. start begins a self-reposting progress tick on the main looper, and pause or
 * completion removes it. The same calls select the dependent view while playing and deselect it
 * otherwise, which the controller view uses to hide or show its play sign. The handleListener flag
 * silences progress, pause and completion reports without stopping playback.
 */
package com.landaria.videotomp3.view.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * A VideoView that tells its MediaListener the playing position, pauses and the end. The
 * dependent view (the controller drawn over the video) is selected while the video plays.
 */
public class VideoViews extends VideoView {

    public interface MediaListener {
        void onProgress(long position);

        void onPause();

        void onCompletion();
    }

    private static final int PROGRESS_INTERVAL_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaListener mediaListener;
    /**
     * Also checked by the progress tick and the completion listener, so when false no report of
     * any kind reaches the listener.
     */
    private boolean handleListener = true;
    private View dependentView;

    /**
     * Reposts itself only while isPlaying is true, so the chain ends by itself one tick after
     * playback stops even if no callback is removed.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (handleListener && mediaListener != null) {
                    mediaListener.onProgress(getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public VideoViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Completion clears the pending tick and the selection before reporting, so the listener
        // sees the stopped state.
        setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTick);
            setDependentSelected(false);
            if (handleListener && mediaListener != null) {
                mediaListener.onCompletion();
            }
        });
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * While false, start and pause are not reported to the listener.
     */
    public void setHandleListener(boolean handleListener) {
        this.handleListener = handleListener;
    }

    public void setDependentView(View dependentView) {
        this.dependentView = dependentView;
    }

    @Override
    public void start() {
        super.start();
        setDependentSelected(true);
        // Removing first keeps a second start call from running two tick chains at once.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    @Override
    public void pause() {
        super.pause();
        handler.removeCallbacks(progressTick);
        // Deselecting makes the controller view draw its play sign again.
        setDependentSelected(false);
        if (handleListener && mediaListener != null) {
            mediaListener.onPause();
        }
    }

    private void setDependentSelected(boolean playing) {
        if (dependentView != null) {
            dependentView.setSelected(playing);
        }
    }
}
