/*
 * Holds the paints, padding and percent for the update progress bar; ProgressView reads these
 * package-private fields to draw, and setPercent triggers a redraw.
 */
package com.lanvelor.fnsdk.core.update.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

/**
 * The download progress bar: ProgressView draws it from these values.
 */
public class FNUpdateProgress {

    float padding;
    final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //0 到 100
    int percent;
    private final ProgressView progressView;

    public FNUpdateProgress(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Two density-independent pixels; for example density 3 gives a 6 px border, also used as
        // the padding.
        padding = 2 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(padding);
        borderPaint.setColor(0xff9e9e9e);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xff2e7d32);
        progressView = new ProgressView(this, context);
    }

    public View getView() {
        return progressView;
    }

    public void setPercent(int percent) {
        // Clamped to 0..100; for example 120 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        // postInvalidate can be called from a non-UI thread, such as one reporting download
        // progress.
        progressView.postInvalidate();
    }
}
