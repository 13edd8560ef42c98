/*
 * Base class for an animated indicator drawable. Subclasses supply their animators through
 * createAnimators and paint each frame in drawIndicator, using one shared anti-aliased fill paint.
 * start builds the animators once, attaches any listener registered with setUpdateListener, and
 * starts them. stop removes every update listener and ends the animators that have started. Bounds
 * changes are copied into the protected bounds rect, which the center and size getters read.
 */
package com.landaria.videotomp3.custom;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IndicatorDrawable extends Drawable implements Animatable {

    /**
     * Shared zero-size rect used until the first bounds change, so the size and center getters
     * return 0 before layout; setBoundsRect replaces this rect rather than editing it.
     */
    private static final Rect EMPTY_BOUNDS = new Rect();

    private ArrayList<ValueAnimator> animators;
    /**
     * This is a separate flag so that createAnimators runs once, even when it returns null.
     */
    private boolean animatorsCreated;

    /**
     * Listeners are kept here, keyed by animator, because stop strips them from the animators;
     * startAnimators attaches them again on each start, so register them before calling start.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener>();

    private int alpha = 255;

    protected Rect bounds = EMPTY_BOUNDS;
    private Paint paint = new Paint();

    public IndicatorDrawable() {
        // -1 is 0xFFFFFFFF, which is opaque white; it stays the color until setColor is called.
        paint.setColor(-1);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void ensureAnimators() {
        if (!animatorsCreated) {
            animators = createAnimators();
            animatorsCreated = true;
        }
    }

    // Only the first animator is checked.
    private boolean isAnyAnimatorStarted() {
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    private void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator != null && animator.isStarted()) {
                    // The listeners are removed first, so the final value that end() jumps to is
                    // not delivered to them.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    public void setUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        updateListeners.put(animator, updateListener);
    }

    @Override
    public void draw(Canvas canvas) {
        drawIndicator(canvas, paint);
    }

    public int getCenterX() {
        return bounds.centerX();
    }

    public int getCenterY() {
        return bounds.centerY();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public float getExactCenterX() {
        return bounds.exactCenterX();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * False before the first start(), when there are no animators yet.
     */
    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            // The first animator decides the result; an empty list gives false.
            return animator.isRunning();
        }
        return false;
    }

    public float getExactCenterY() {
        return bounds.exactCenterY();
    }

    public int getColor() {
        return paint.getColor();
    }

    public Rect getBoundsRect() {
        return bounds;
    }

    public int getHeight() {
        return bounds.height();
    }

    public int getWidth() {
        return bounds.width();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Copies the new bounds into a fresh Rect, which drawIndicator and the getters read.
        updateBounds(bounds);
    }

    public void redraw() {
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setBoundsRect(int left, int top, int right, int bottom) {
        this.bounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void start() {
        ensureAnimators();

        // createAnimators may return null; start then does nothing, and later calls also do
        // nothing because the flag is already set.
        if (animators == null) {
            return;
        }

        // Prevents restarting animators that are already started and attaching their listeners a
        // second time.
        if (isAnyAnimatorStarted()) {
            return;
        }

        startAnimators();
        // Requests the first draw, so the indicator appears without waiting for another
        // invalidation.
        invalidateSelf();
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    public void updateBounds(Rect bounds) {
        setBoundsRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Draws the indicator onto the canvas with the shared paint.
     */
    public abstract void drawIndicator(Canvas canvas, Paint paint);

    /**
     * Creates the animators that drive the indicator's animation.
     */
    public abstract ArrayList<ValueAnimator> createAnimators();
}
