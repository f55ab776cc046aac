/*
 * Helpers for fetching a file over HTTP. download copies the body on a new thread, deletes the
 * file on failure and posts the result to the main looper. A single static ProgressDialog is shown
 * on the UI thread, replacing any earlier one, and md5 hashes text for use as a key.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownUtil {

    public interface DownloadCallback {

        void onSuccess(File file);

        void onFail(String reason);
    }

    /**
     * At most one dialog is tracked; showing a new one first dismisses the one before it.
     */
    private static ProgressDialog progressDialog;

    public static boolean isUrl(String path) {
        return path != null && (path.regionMatches(true, 0, "http://", 0, 7) || path.regionMatches(true, 0, "https://", 0, 8));
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return SsjjFNUtility.toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // When hashing fails the result is the decimal hashCode rather than 32 hex digits, so
            // callers get a string of a different form.
            return String.valueOf(text.hashCode());
        }
    }

    public static void showProgress(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // Indeterminate and not cancelable, so only dismissProgress removes it.
                progressDialog = ProgressDialog.show(activity, null, msg, true, false);
            }
        });
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Downloads off the UI thread into path, then calls back on the UI thread.
     */
    public static void download(final String url, final String path, final DownloadCallback callback) {
        // Bound to the main looper whatever thread calls download, so both callbacks always run on
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                String reason = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // 15 s to connect and 30 s for each read; a stalled transfer ends in onFail.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200, including redirects and 206, counts as a failure.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        reason = "download failed, http " + conn.getResponseCode();
                    } else {
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    reason = "download failed, " + e;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Removes a partly written file after any failure. A file that was already at path
                // is deleted as well.
                if (reason != null) {
                    file.delete();
                }
                // Copied into a final variable so the posted Runnable can read it.
                final String failReason = reason;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failReason == null) {
                            callback.onSuccess(file);
                        } else {
                            callback.onFail(failReason);
                        }
                    }
                });
            }
        }).start();
    }
}
