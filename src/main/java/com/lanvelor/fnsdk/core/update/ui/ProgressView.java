package com.lanvelor.fnsdk.core.update.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

class ProgressView extends View {

    final FNUpdateProgress updateProgress;

    ProgressView(FNUpdateProgress progress, Context context) {
        super(context);
        this.updateProgress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xffffffff);

        int x = getWidth();
        int y = getHeight();

        canvas.drawArc(new RectF(updateProgress.padding, updateProgress.padding, y - updateProgress.padding, y
                - updateProgress.padding), 90, 180, false, updateProgress.borderPaint);
        canvas.drawLine(y / 2.0f, updateProgress.padding, x - y / 2.0f, updateProgress.padding, updateProgress.borderPaint);
        canvas.drawLine(y / 2.0f, y - updateProgress.padding, x - y / 2.0f, y
                - updateProgress.padding, updateProgress.borderPaint);
        canvas.drawArc(new RectF(x - y + updateProgress.padding, updateProgress.padding, x
                - updateProgress.padding, y - updateProgress.padding), 270, 180, false, updateProgress.borderPaint);
        if (updateProgress.percent <= 0) {
            return;
        }
        float offset = x / 100.0f * updateProgress.percent;

        if (offset <= y / 2.0f) {
            float offsetX = y / 2.0f - offset;
            double end_ax = Math.abs(offsetX);
            double at = Math
                    .sqrt(((y / 2.0f * y / 2.0f) - (end_ax * end_ax)));
            double aa = (Math.acos(((y / 2.0f * y / 2.0f + end_ax * end_ax - at
                    * at)
                    / (y / 2.0f * 2.0f * end_ax))));
            double o = (aa / Math.PI * 180);

            canvas.drawArc(
                    new RectF(updateProgress.padding, updateProgress.padding, y - updateProgress.padding, y
                            - updateProgress.padding), (float) (180 - o),
                    (float) (o + o), false, updateProgress.fillPaint);
        } else if (offset > y / 2.0f && offset <= x - y / 2.0f) {

            canvas.drawArc(new RectF(updateProgress.padding, updateProgress.padding, y - updateProgress.padding, y
                    - updateProgress.padding), 90, 180, false, updateProgress.fillPaint);
            canvas.drawRect(
                    new RectF(y / 2.0f, updateProgress.padding, offset, y - updateProgress.padding),
                    updateProgress.fillPaint);
        } else if (offset > x - y / 2.0f) {
            canvas.drawArc(new RectF(updateProgress.padding, updateProgress.padding, y - updateProgress.padding, y
                    - updateProgress.padding), 90, 180, false, updateProgress.fillPaint);
            canvas.drawRect(
                    new RectF(y / 2.0f, updateProgress.padding, x - y / 2.0f, y
                            - updateProgress.padding), updateProgress.fillPaint);
            offset = y / 2.0f - (x - offset);
            double end_ax = Math.abs(offset);
            double at = Math
                    .sqrt((y / 2.0f * y / 2.0f - end_ax * end_ax));
            double aa = (Math.acos(((y / 2.0f * y / 2.0f + end_ax * end_ax - at
                    * at)
                    / (y / 2.0f * 2.0f * end_ax))));
            double o = (aa / Math.PI * 180);

            canvas.drawArc(new RectF(x - y + updateProgress.padding, updateProgress.padding, x
                    - updateProgress.padding, y - updateProgress.padding),
                    (float) (o), (float) (360 - o - o), false,
                    updateProgress.fillPaint);
        }

    }
}
