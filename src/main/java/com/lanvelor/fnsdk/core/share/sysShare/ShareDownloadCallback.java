/*
 * Download callback for the system share: it stores the downloaded file's local path on the share
 * item and then shares it through FNSysShareImpl, or reports the failure to the listener.
 */
package com.lanvelor.fnsdk.core.share.sysShare;

import android.app.Activity;

import com.lanvelor.fnsdk.core.DownUtil;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;

import java.io.File;

/**
 * Shares the remote image or video once DownUtil has downloaded it.
 */
class ShareDownloadCallback implements DownUtil.DownloadCallback {

    private final FNSysShareImpl shareImpl;
    private final FNShareItem shareItem;
    private final Activity activity;
    private final String channel;
    private final FNShareListener listener;
    private final String url;

    ShareDownloadCallback(FNSysShareImpl shareImpl, FNShareItem shareItem, Activity activity, String channel,
                          FNShareListener listener, String url) {
        this.shareImpl = shareImpl;
        this.shareItem = shareItem;
        this.activity = activity;
        this.channel = channel;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onSuccess(File file) {
        // The progress is dismissed first on both paths so it never stays up after the download
        // ends.
        DownUtil.dismissProgress();
        LogUtil.i("share download ok: " + url + " -> " + file);
        // Only a "video" type, in any letter case, fills videoPath; every other type, null
        // included, fills imagePath.
        if ("video".equalsIgnoreCase(shareItem.shareType)) {
            shareItem.videoPath = file.getAbsolutePath();
        } else {
            shareItem.imagePath = file.getAbsolutePath();
        }
        // The share continues with the local path in place of the remote one.
        shareImpl.shareWithIntent(activity, channel, shareItem, listener);
    }

    @Override
    public void onFail(String reason) {
        DownUtil.dismissProgress();
        LogUtil.e("share download failed: " + url + ", " + reason);
        // Without a listener, a failure is only logged.
        if (listener != null) {
            listener.onFail(shareItem, reason);
        }
    }
}
