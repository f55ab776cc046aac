/*
 * Singleton that shows a web page inside a Dialog on top of an activity. The page URL and
 * behaviour come from a WebViewConfig: full screen or 80% dialog, navigation-bar hiding, what the
 * back key does, and whether the screen is locked to portrait while the page is open. It also
 * reads the customer-service link from EnvConfig. showWebViewByUrl is the entry point; it switches
 * to the UI thread and only then builds the views.
 */
package com.lanvelor.fnsdk.core.commonweb.policy;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvelor.common.fn.web.policy.WebViewConfig;
import com.lanvelor.fnsdk.core.EnvConfig;

public class FNPolicyManager {

    //合规配置里客服链接的键
    public static final String KEY_KEFU_URL = "sy_sdk_kefu_url";

    private static final FNPolicyManager instance = new FNPolicyManager();

    private FNPolicyManager() {
    }

    public static FNPolicyManager getInstance() {
        return instance;
    }

    /**
     * The customer-service link of the compliance configuration; empty when it holds none.
     */
    public String getKefuUrl() {
        // A missing key yields "" rather than null, so callers can test with isEmpty.
        String url = EnvConfig.getConfig(KEY_KEFU_URL);
        return url == null ? "" : url;
    }

    public void showWebViewByUrl(final Activity activity, final WebViewConfig config) {
        // Views and dialogs must be created on the UI thread, so callers may invoke this from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(activity, config);
            }
        });
    }

    private void showDialog(final Activity activity, final WebViewConfig config) {
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        // Full-screen theme when notDialogMode is set, otherwise the framework dialog theme.
        int style = config.notDialogMode ? android.R.style.Theme_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog;
        final Dialog dialog = new Dialog(activity, style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        // Not cancelable, so back and outside touches do not close it on their own; the key
        // listener below decides instead.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (config.notDialogMode) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // 80% of each screen dimension; for example 1080x1920 becomes 864x1536.
            window.setLayout(width * 4 / 5, height * 4 / 5);
        }
        if (!config.showNavigationBar) {
            // Sticky immersive mode lets a swipe show the navigation bar briefly before it hides
            // again.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Keys other than back fall through to default handling.
                    return false;
                }
                // Only the key-up acts, but the key-down is consumed too, so the default back
                // handling never runs.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Going back in page history takes priority over closing; with both flags off,
                    // back does nothing at all.
                    if (config.needBackPressedBack && webView.canGoBack()) {
                        webView.goBack();
                    } else if (config.needBackPressedClose) {
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });

        if (!config.followAppScreenOrientation) {
            // Captured before the change so that dismissing restores exactly what the activity had
            // requested.
            final int orientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    activity.setRequestedOrientation(orientation);
                }
            });
        }

        // Loading starts before the dialog is shown.
        webView.loadUrl(config.url);
        dialog.show();
    }
}
