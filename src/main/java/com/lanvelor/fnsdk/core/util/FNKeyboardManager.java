/*
 * Tracks whether the soft keyboard is shown, and how tall it is, for one activity at a time and
 * reports changes to a listener. Each set or remove call increments callbackId under the lock and
 * posts its work to the UI thread with that id. Work whose id is no longer current does nothing,
 * so only the latest request takes effect. attach clears the previous registration, then hooks a
 * global layout listener and posts an initial check. checkKeyboardState measures the keyboard, and
 * dispatchState forwards only changes.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

public class FNKeyboardManager {

    /**
     * All tracking state lives in this one instance, so a new registration replaces the previous
     * activity and listener.
     */
    private final static FNKeyboardManager instance = new FNKeyboardManager();

    private Activity activity;
    private View decorView;
    private SsjjFNListener listener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Generation counter: posted attach or reset work carries the value it was issued with and is
     * dropped if a later call has moved it on.
     */
    private int callbackId;
    /**
     * While false, the next measured state is reported even if it matches the defaults (hidden,
     * 0), so each attach produces at least one callback.
     */
    private boolean notified;
    private boolean keyboardVisible;
    private int keyboardHeight;

    private FNKeyboardManager() {
    }

    private void registerLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardState();
            }
        };
        // Kept in a field so reset can remove this exact listener later.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // report the initial state once the view is laid out
        decorView.post(new Runnable() {
            @Override
            public void run() {
                checkKeyboardState();
            }
        });
    }

    /**
     * Resets only if no later set or remove has happened since this request was issued.
     */
    private synchronized void resetIfCurrent(int id) {
        if (id != callbackId) {
            return;
        }

        reset();
    }

    final void attach(Activity activity, SsjjFNListener listener, int id) {
        synchronized (this) {
            if (id != this.callbackId) {
                return;
            }

            // Detaches the earlier activity's layout listener before the fields are replaced.
            reset();
            // The window is looked up again because it may have changed since the request was
            // validated.
            View decorView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
            if (decorView == null) {
                reportError(listener, "decor view is null");
                return;
            }

            this.activity = activity;
            this.decorView = decorView;
            this.listener = listener;
            this.notified = false;
            registerLayoutListener();
        }
    }

    private synchronized void onWindowInsets(WindowInsets insets) {
        boolean visible = insets.isVisible(WindowInsets.Type.ime());
        // A hidden keyboard is reported with height 0; otherwise the height is the bottom IME
        // inset.
        int height = visible ? insets.getInsets(WindowInsets.Type.ime()).bottom : 0;
        dispatchState(visible, height);
    }

    private static void reportError(SsjjFNListener listener, String msg) {
        if (listener != null) {
            listener.onCallback(1, msg, new SsjjFNParams());
        }
    }

    private void dispatchState(boolean visible, int height) {
        // Repeated identical states are suppressed once a first state has been reported.
        if (notified && keyboardVisible == visible && keyboardHeight == height) {
            return;
        }

        notified = true;
        keyboardVisible = visible;
        keyboardHeight = height;
        notifyListener(listener, visible, height);
    }

    private void reset() {
        if (decorView != null && layoutListener != null) {
            ViewTreeObserver observer = decorView.getViewTreeObserver();
            // Removing from an observer that is no longer alive throws IllegalStateException,
            // hence the check.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
        }

        this.activity = null;
        this.decorView = null;
        this.listener = null;
        this.layoutListener = null;
        this.notified = false;
        this.keyboardVisible = false;
        this.keyboardHeight = 0;
    }

    static void notifyListener(SsjjFNListener listener, boolean isShow, int heightPixels) {
        if (listener == null) {
            return;
        }

        SsjjFNParams params = new SsjjFNParams();
        params.put("isShow", String.valueOf(isShow));
        // Height is forced to 0 whenever the keyboard is reported hidden.
        params.put("heightPixels", String.valueOf(isShow ? heightPixels : 0));
        listener.onCallback(0, "keyboard state changed", params);
    }

    /**
     * Called from the layout listener and the posted runnable; it does nothing after reset has
     * cleared decorView.
     */
    final synchronized void checkKeyboardState() {
        if (decorView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets == null) {
                return;
            }
            onWindowInsets(insets);
            return;
        }

        Rect visibleRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleRect);
        // Before API 30, the keyboard height is inferred from how much of the decor view lies
        // below the visible frame. Gaps up to 100 dp, such as system bars, count as hidden; at
        // density 3 the threshold is (int)(300 + 0.5) = 300 px.
        int heightDiff = decorView.getHeight() - visibleRect.bottom;
        int heightPixels = heightDiff > 0 ? heightDiff : 0;
        int thresholdPx = (int) (100 * decorView.getResources().getDisplayMetrics().density + 0.5f);
        boolean visible = heightPixels > thresholdPx;
        dispatchState(visible, visible ? heightPixels : 0);
    }

    public static FNKeyboardManager getInstance() {
        return instance;
    }

    /**
     * Incrementing the id also cancels any attach still waiting to run. The reset runs on the
     * attached activity's UI thread, or on the main looper if nothing is attached.
     */
    public void removeCallbackKeyboardChange(final SsjjFNListener listener) {
        final int id;
        Activity currentActivity;
        synchronized (this) {
            currentActivity = activity;
            id = ++callbackId;
        }

        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetIfCurrent(id);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resetIfCurrent(id);
                }
            });
        }
    }

    /**
     * Validation happens synchronously and reports each problem with code 1; the decor view is
     * checked again inside attach.
     */
    public void setCallbackKeyboardChange(final Activity activity, final SsjjFNListener listener) {
        if (activity == null) {
            reportError(listener, "activity is null");
            return;
        }

        if (activity.isDestroyed()) {
            reportError(listener, "activity is destroyed");
            return;
        }

        View decorView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (decorView == null) {
            reportError(listener, "decor view is null");
            return;
        }

        final int id;
        synchronized (this) {
            // If another set or remove happens before the runnable runs, this attach becomes a
            // no-op.
            id = ++callbackId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attach(activity, listener, id);
            }
        });
    }
}
