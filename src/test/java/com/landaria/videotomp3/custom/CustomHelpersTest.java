/*
 * Checks two custom helpers under Robolectric. One test shows that dp and px conversion scales by
 * the configured density bucket even when the physical dpi says otherwise. The other shows that an
 * indicator drawable reports it is not running until something starts it.
 */
package com.landaria.videotomp3.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomHelpersTest {
    @Test
    @Config(qualifiers = "xhdpi")
    public void dpFollowTheDensityBucketNotThePhysicalDpi() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At xhdpi the density is 2.0, while 400 dpi would mean 2.5. So 10 dp gives 20 px only if
        // the conversion ignores xdpi; scaling by xdpi would give 25.
        metrics.xdpi = 400;
        assertEquals(20, DensityUtil.dpToPx(context, 10));
        assertEquals(10, DensityUtil.pxToDp(context, 20));
    }

    @Test
    public void anIndicatorNeverStartedIsNotRunning() {
        // The subclass draws nothing and offers one animator, so the only state checked is the
        // drawable's own running flag before any start call.
        IndicatorDrawable indicator = new IndicatorDrawable() {
            @Override
            public void drawIndicator(Canvas canvas, Paint paint) {
            }

            @Override
            public ArrayList<ValueAnimator> createAnimators() {
                return new ArrayList<>(List.of(ValueAnimator.ofFloat(0, 1)));
            }
        };
        assertFalse(indicator.isRunning());
    }
}
