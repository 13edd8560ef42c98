/*
 * Both thumbs are kept as fractions of the range and turned into values only when read, so
 * setRangeValues resets the selection to the full range. onDraw and the touch code share one
 * mapping between fractions and x positions, inset by a thumb radius on each side. A press picks a
 * thumb, and the moves and the release drag it. The listener hears only the final values, on
 * release.
 */
package com.landaria.videotomp3.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Values come
 * back in the number type of the range's minimum, so a range set as (0, 5000L) gives Integers.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private static final int THUMB_RADIUS_DP = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is set from the class of the minimum passed to setRangeValues. toValue gives a Long
     * only for Long; any other type gives an Integer.
     */
    private Class<? extends Number> valueType = Integer.class;
    private double absoluteMin = 0;
    private double absoluteMax = 100;
    /** Selected values as fractions 0..1 of the range. */
    private double normalizedMin = 0;
    private double normalizedMax = 1;
    private boolean draggingMin;
    private boolean dragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeValues(T min, T max) {
        valueType = min.getClass();
        absoluteMin = min.doubleValue();
        absoluteMax = max.doubleValue();
        normalizedMin = 0;
        normalizedMax = 1;
        invalidate();
    }

    public T getAbsoluteMaxValue() {
        return toValue(absoluteMax);
    }

    public T getSelectedMinValue() {
        // Example: a range of 0 to 5000 with normalizedMin 0.25 gives 0 + 0.25 × 5000 = 1250.
        return toValue(absoluteMin + normalizedMin * (absoluteMax - absoluteMin));
    }

    public T getSelectedMaxValue() {
        return toValue(absoluteMin + normalizedMax * (absoluteMax - absoluteMin));
    }

    public void setSelectedMinValue(T value) {
        // Clamping against the other thumb keeps min at or below max. A value outside the range is
        // clamped to 0 or 1 by normalize.
        normalizedMin = Math.min(normalize(value.doubleValue()), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(normalize(value.doubleValue()), normalizedMin);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double normalize(double value) {
        // An empty range would divide by zero, so every value maps to the left end.
        if (absoluteMax == absoluteMin) {
            return 0;
        }
        return Math.max(0, Math.min(1, (value - absoluteMin) / (absoluteMax - absoluteMin)));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        if (valueType == Long.class) return (T) Long.valueOf(Math.round(value));
        return (T) Integer.valueOf((int) Math.round(value));
    }

    private float thumbRadius() {
        return THUMB_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    private float xOf(double normalized) {
        float pad = thumbRadius();
        // Example: at density 2 the radius is 20 px. With a width of 440 the usable track is 400,
        // so 0.5 maps to x = 220, and the thumbs never draw past the edges.
        return (float) (pad + normalized * (getWidth() - 2 * pad));
    }

    private double normalizedAt(float x) {
        float pad = thumbRadius();
        float usable = getWidth() - 2 * pad;
        // This is the inverse of xOf. A view no wider than two thumb radii, including a width of 0
        // before layout, maps every touch to 0.
        return usable <= 0 ? 0 : Math.max(0, Math.min(1, (x - pad) / usable));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three thumb radii (30 dp) leave room for the thumbs, and resolveSize lets the parent's
        // spec override that height.
        int height = (int) (thumbRadius() * 3);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius() / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), cy, xOf(1), cy, paint);
        paint.setColor(Color.rgb(63, 81, 181));
        canvas.drawLine(xOf(normalizedMin), cy, xOf(normalizedMax), cy, paint);
        paint.setColor(Color.rgb(255, 64, 129));
        canvas.drawCircle(xOf(normalizedMin), cy, thumbRadius(), paint);
        canvas.drawCircle(xOf(normalizedMax), cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double at = normalizedAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; on a tie the one that can move that way.
                double toMin = Math.abs(at - normalizedMin);
                double toMax = Math.abs(at - normalizedMax);
                // When both thumbs sit at one spot, a touch left of them takes the min thumb and
                // any other touch takes the max, so the chosen thumb can follow the finger.
                draggingMin = toMin < toMax || (toMin == toMax && at < normalizedMin);
                dragging = true;
                moveTo(at);
                // This stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) moveTo(at);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveTo(at);
                    dragging = false;
                    if (listener != null) {
                        // Only the release reports, so the listener does not fire while the thumb
                        // moves.
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the thumb where the last move left it and reports
                // nothing.
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(double at) {
        if (draggingMin) {
            // Thumbs can meet but never cross: the moved thumb stops at the other one.
            normalizedMin = Math.min(at, normalizedMax);
        } else {
            normalizedMax = Math.max(at, normalizedMin);
        }
        invalidate();
    }
}
