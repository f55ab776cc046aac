/*
 * Runnable that shows a short Toast through the shared GameLogUtil.toast field.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the text as a short Toast, cancelling the one that GameLogUtil showed before.
 */
class ShowToastRunnable implements Runnable {

    private final Activity activity;
    private final String text;

    ShowToastRunnable(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Cancelling the earlier toast makes a new message replace it at once instead of queueing
        // behind it.
        if (GameLogUtil.toast != null) {
            GameLogUtil.toast.cancel();
        }
        // Must run on the UI thread, since the toast is created and shown here.
        GameLogUtil.toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        GameLogUtil.toast.show();
    }
}
