/*
 * Checks what the update progress view draws at 0, 30 and 100 percent by recording drawRect and
 * drawArc calls on a 300×40 canvas.
 */
package com.lanvelor.fnsdk.core.update.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.*;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {

    @Test
    public void drawsFillUpToPercent() {
        FNUpdateProgress p = new FNUpdateProgress(RuntimeEnvironment.getApplication());
        View v = p.getView();
        v.layout(0, 0, 300, 40);
        final StringBuilder s = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)) {
            public void drawRect(RectF r, Paint q) {
                s.append(" rect ").append(r.left).append('-').append(r.right);
            }

            public void drawArc(RectF r, float a, float sweep, boolean c, Paint q) {
                // Filled arcs are told apart from outline arcs by their Paint style.
                s.append(q.getStyle() == Paint.Style.FILL ? " fill " : " arc ").append(r.left).append('-').append(r.right).append(':').append(sweep);
            }
        };
        String border = " arc 2.0-38.0:180.0 arc 262.0-298.0:180.0";
        for (int percent : new int[]{0, 30, 100}) {
            p.setPercent(percent);
            v.draw(canvas);
        }
        // Each draw starts with two 180° outline arcs, inset 2 px at both ends. From 30% on, a
        // filled left half arc follows, then a rect from 20, the left arc's center. Its right edge
        // is 300 × 30% = 90, while at 100% it stops at 280 and a full 360° fill closes the right
        // end.
        assertEquals(border + border + " fill 2.0-38.0:180.0 rect 20.0-90.0" + border
                + " fill 2.0-38.0:180.0 rect 20.0-280.0 fill 262.0-298.0:360.0", s.toString());
    }
}
