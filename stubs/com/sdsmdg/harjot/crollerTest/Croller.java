package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the Croller dial widget, which is not served: a seek bar over min..max that reports
 * start (a), change (c) and stop (b) to its listener. The look setters take the colours it can
 * show; the dial-only ones (widths, offset, label) have nothing to draw here.
 */
public class Croller extends SeekBar {
    private a listener;

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.c(Croller.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.a(Croller.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.b(Croller.this);
            }
        });
    }

    public void setOnCrollerChangeListener(a listener) {
        this.listener = listener;
    }

    public void setProgressPrimaryColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setProgressSecondaryColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setIndicatorColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setBackCircleColor(int color) {
    }

    public void setMainCircleColor(int color) {
    }

    public void setLabelColor(int color) {
    }

    public void setLabel(String label) {
    }

    public void setIndicatorWidth(float width) {
    }

    public void setProgressPrimaryStrokeWidth(float width) {
    }

    public void setProgressSecondaryStrokeWidth(float width) {
    }

    public void setStartOffset(int offset) {
    }

    public void setIsContinuous(boolean continuous) {
    }
}
