package com.landaria.videotomp3.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the video: a tap plays or pauses it, and a play sign shows while it is paused.
 */
public class VideoControllerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path playSign = new Path();
    private VideoViews videoView;

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(200, 255, 255, 255));
        setOnClickListener(v -> toggle());
    }

    public void setViewVideoView(VideoViews videoView) {
        this.videoView = videoView;
    }

    /**
     * The video was paused by someone else; show the paused state.
     */
    public void onVideoPaused() {
        setSelected(false);
    }

    private void toggle() {
        if (videoView == null) {
            return;
        }
        // The video view selects its dependent view, this one, while it plays.
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected()) {
            return;
        }
        float size = Math.min(getWidth(), getHeight()) / 6f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        playSign.reset();
        playSign.moveTo(cx - size / 2, cy - size / 2);
        playSign.lineTo(cx + size / 2, cy);
        playSign.lineTo(cx - size / 2, cy + size / 2);
        playSign.close();
        canvas.drawPath(playSign, paint);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}
