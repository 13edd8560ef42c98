/*
 * Draws a two-handle range selector over a video's length and keeps both handles as fractions from
 * 0 to 1. A touch picks the nearer handle on ACTION_DOWN and then drags only that handle until
 * ACTION_UP or ACTION_CANCEL. Each move clamps the handle so the left one never passes the right
 * one, redraws, and converts the handle's fraction to milliseconds using the length read in
 * setVideoPath. reset returns both handles to the full range and the length to 0, so a later
 * setVideoPath is needed before times mean anything.
 */
package com.landaria.videotomp3.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.landaria.videotomp3.utils.DurationHelper;

/**
 * The video's time line with two handles: the left and right progress (0..1 of the video's
 * length) select the range to use. Moving a handle reports its time to the listener.
 */
public class VideoTimelineView extends View {

    public interface ProgressChangeListener {
        /**
         * pressed is true while the handle is held; time is the moved handle's time in ms.
         */
        void onProgressChanged(boolean pressed, long time, long length);
    }

    /**
     * Scaled by the display density in handleWidth, so a density of 2 gives 24 px on each side of
     * the track.
     */
    private static final int HANDLE_WIDTH_DP = 12;

    private final Paint paint = new Paint();
    private float leftProgress = 0;
    private float rightProgress = 1;
    private long videoLength;
    /**
     * Null while no drag is in progress, which is how ACTION_MOVE and ACTION_UP tell whether a
     * handle is held; true means the left handle, false the right.
     */
    private Boolean movingLeft;
    private ProgressChangeListener listener;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        leftProgress = 0;
        rightProgress = 1;
        videoLength = 0;
        movingLeft = null;
        invalidate();
    }

    /**
     * Reads the video's length in milliseconds; it stays 0 when the file cannot be read.
     */
    public void setVideoPath(String path) {
        videoLength = DurationHelper.getDuration(getContext(), path);
        invalidate();
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public long getVideoLength() {
        return videoLength;
    }

    private float handleWidth() {
        return HANDLE_WIDTH_DP * getResources().getDisplayMetrics().density;
    }

    /**
     * Maps a touch x to a fraction of the track between the two handle strips, clamped to 0..1.
     * Example: width 300 px at density 1 gives handles of 12 px and a usable track of 276, so x =
     * 150 gives (150 - 12) / 276 = 0.5. A view too narrow for both handles always gives 0.
     */
    private float progressAt(float x) {
        float usable = getWidth() - 2 * handleWidth();
        return usable <= 0 ? 0 : Math.max(0, Math.min(1, (x - handleWidth()) / usable));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float usable = getWidth() - 2 * handleWidth();
        // The left handle is drawn just left of this x and the right handle just right of its x,
        // so the selected band between them stays visible even when both fractions are equal.
        float left = handleWidth() + leftProgress * usable;
        float right = handleWidth() + rightProgress * usable;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(handleWidth(), 0, getWidth() - handleWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(197, 202, 233));
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setColor(Color.rgb(255, 193, 7));
        canvas.drawRect(left - handleWidth(), 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + handleWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float at = progressAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On a tie the left handle is chosen. With both handles at 0.5, a press at 0.5
                // therefore grabs the left one, which move then keeps at or below 0.5.
                movingLeft = Math.abs(at - leftProgress) <= Math.abs(at - rightProgress);
                // Stops a scrolling parent from taking over the gesture while a handle is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                move(at, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (movingLeft != null) move(at, true);
                return true;
            case MotionEvent.ACTION_UP:
                // The final move reports pressed = false so the listener knows the drag ended at
                // this time.
                if (movingLeft != null) move(at, false);
                movingLeft = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                movingLeft = null;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The time reported is progress times videoLength, truncated to a long: at 0.25 of a 60000 ms
     * video it is 15000. With videoLength still 0, every report gives time 0.
     */
    private void move(float at, boolean pressed) {
        float progress;
        if (movingLeft) {
            leftProgress = progress = Math.min(at, rightProgress);
        } else {
            rightProgress = progress = Math.max(at, leftProgress);
        }
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(pressed, (long) (progress * videoLength), videoLength);
        }
    }
}
