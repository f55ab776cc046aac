/*
 * Draws a pill-shaped progress bar: two half-circle caps joined by straight edges, filled from the
 * left in proportion to a percentage. Padding, paints and percent are read from the owning
 * FNUpdateProgress on every draw, so a new value appears only after the view is redrawn. The fill
 * has three stages: a circular segment inside the left cap, then the full left cap plus a growing
 * rectangle, then the middle plus a segment of the right cap.
 */
package com.lanvelor.fnsdk.core.update.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

class ProgressView extends View {

    /**
     * Supplies padding, percent, borderPaint and fillPaint; this view only reads them.
     */
    final FNUpdateProgress updateProgress;

    ProgressView(FNUpdateProgress progress, Context context) {
        super(context);
        this.updateProgress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xffffffff);

        int width = getWidth();
        int height = getHeight();

        // Left cap: Android angles run clockwise from three o'clock, so starting at 90 (bottom)
        // and sweeping 180 passes through the left edge to the top.
        canvas.drawArc(new RectF(updateProgress.padding, updateProgress.padding, height - updateProgress.padding, height
                - updateProgress.padding), 90, 180, false, updateProgress.borderPaint);
        // The straight edges run between the centres of the two caps, at x = height/2 and x =
        // width - height/2.
        canvas.drawLine(height / 2.0f, updateProgress.padding, width - height / 2.0f, updateProgress.padding, updateProgress.borderPaint);
        canvas.drawLine(height / 2.0f, height - updateProgress.padding, width - height / 2.0f, height
                - updateProgress.padding, updateProgress.borderPaint);
        // Right cap: from 270 (top), sweeping 180 through the right edge down to the bottom.
        canvas.drawArc(new RectF(width - height + updateProgress.padding, updateProgress.padding, width
                - updateProgress.padding, height - updateProgress.padding), 270, 180, false, updateProgress.borderPaint);
        // At 0 or below, only the outline is drawn.
        if (updateProgress.percent <= 0) {
            return;
        }
        // Maps percent across the whole width: width 400 at 25 percent gives 100 px.
        float offset = width / 100.0f * updateProgress.percent;

        // Fill inside the left cap. distance is how far the fill edge lies from the cap centre.
        // The law of cosines with halfChord reduces to acos(distance / r). With height 40 (r = 20)
        // and offset 10, distance is 10 and the angle is 60°, so the arc runs from 120° across
        // 120° through the leftmost point. Because the arc has no centre, a filling paint covers
        // only the segment cut off by the chord.
        if (offset <= height / 2.0f) {
            float offsetX = height / 2.0f - offset;
            double distance = Math.abs(offsetX);
            double halfChord = Math
                    .sqrt(height / 2.0f * height / 2.0f - distance * distance);
            double angle = Math.acos((height / 2.0f * height / 2.0f + distance * distance - halfChord
                    * halfChord)
                    / (height / 2.0f * 2.0f * distance));
            double degrees = angle / Math.PI * 180;

            canvas.drawArc(
                    new RectF(updateProgress.padding, updateProgress.padding, height - updateProgress.padding, height
                            - updateProgress.padding), (float) (180 - degrees),
                    (float) (degrees + degrees), false, updateProgress.fillPaint);
        } else if (offset > height / 2.0f && offset <= width - height / 2.0f) {

            // In the middle stage, the left cap is full and a rectangle extends from its centre to
            // the fill edge.
            canvas.drawArc(new RectF(updateProgress.padding, updateProgress.padding, height - updateProgress.padding, height
                    - updateProgress.padding), 90, 180, false, updateProgress.fillPaint);
            canvas.drawRect(
                    new RectF(height / 2.0f, updateProgress.padding, offset, height - updateProgress.padding),
                    updateProgress.fillPaint);
        } else if (offset > width - height / 2.0f) {
            canvas.drawArc(new RectF(updateProgress.padding, updateProgress.padding, height - updateProgress.padding, height
                    - updateProgress.padding), 90, 180, false, updateProgress.fillPaint);
            canvas.drawRect(
                    new RectF(height / 2.0f, updateProgress.padding, width - height / 2.0f, height
                            - updateProgress.padding), updateProgress.fillPaint);
            // offset becomes how far the fill edge lies past the right cap's centre. With width
            // 400, height 40 and percent 97.5, the fill edge is at 390, which gives 20 - 10 = 10
            // and an angle of 60°. The arc then runs from 60° across 240° around the left side,
            // leaving unfilled only the segment right of the chord.
            offset = height / 2.0f - (width - offset);
            double distance = Math.abs(offset);
            double halfChord = Math
                    .sqrt(height / 2.0f * height / 2.0f - distance * distance);
            double angle = Math.acos((height / 2.0f * height / 2.0f + distance * distance - halfChord
                    * halfChord)
                    / (height / 2.0f * 2.0f * distance));
            double degrees = angle / Math.PI * 180;

            canvas.drawArc(new RectF(width - height + updateProgress.padding, updateProgress.padding, width
                    - updateProgress.padding, height - updateProgress.padding),
                    (float) degrees, (float) (360 - degrees - degrees), false,
                    updateProgress.fillPaint);
        }

    }
}
