/*
 * Checks a downloaded APK in the background, optionally carries channel data over from the
 * installed source APK, moves the file to its final name and reports the outcome to a listener.
 * doInBackground hands off to checkDownloadedApk, where each failed step sets a message and breaks
 * out to one failure report at the end. Only a successful rename leaves early with a success
 * report. Both reports are posted to a main-looper Handler, so listener calls happen on the UI
 * thread. Each report carries the milliseconds since construction.
 */
package com.lanvelor.fnsdk.core.update.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.lanvelor.fnsdk.core.CommentHnadler;
import com.lanvelor.fnsdk.core.FNApkExDatTool;
import com.lanvelor.fnsdk.core.FNApkExDatToolV2;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.core.update.AbsUpdateModel;
import com.lanvelor.fnsdk.core.update.FNDownloadItem;
import com.lanvelor.fnsdk.core.util.ApkUtil;
import com.lanvelor.fnsdk.core.util.common.file.FNFileUtils;

import java.io.File;
import java.io.IOException;

public class CheckDownloadApkSuccessTask extends AsyncTask<String, Integer, String> {
    CheckApkTaskListener listener;
    private Context context;
    private Handler handler;
    String apkPath;
    private FNDownloadItem downloadItem;
    /**
     * Set in the constructor, so the reported time also covers any wait before the task starts
     * running.
     */
    long startTime;
    private AbsUpdateModel updateModel;

    public CheckDownloadApkSuccessTask(Context context, AbsUpdateModel updateModel, FNDownloadItem downloadItem, String apkPath, CheckApkTaskListener listener) {
        this.listener = listener;
        this.context = context;
        this.updateModel = updateModel;
        this.downloadItem = downloadItem;
        this.apkPath = apkPath;
        // Bound to the main looper so that listener callbacks run on the UI thread, whichever
        // thread does the checking.
        this.handler = new Handler(Looper.getMainLooper());
        this.startTime = System.currentTimeMillis();
    }

    protected String checkDownloadedApk(String... params) {
        // This default is reported whenever a later break does not overwrite it: a missing or
        // short expected MD5, or a checksum mismatch.
        String msg = "下载文件校验失败，为了您的下载安全，请您重新下载。";

        // The do-while(false) block lets every failed check break straight to notifyCheckFail
        // below.
        do {
            if (this.context == null) {
                msg = "下载文件异常，！";
                break;
            }

            File file = new File(this.apkPath);
            if (!file.exists()) {
                msg = "下载文件不存在，！";
                break;
            }

            String newApk = downloadItem.getNewApk();
            String newApkMd5 = downloadItem.getNewApkMd5();
            // A null expected MD5, or one of 10 characters or fewer, fails with the default
            // message and leaves the file in place.
            if (newApkMd5 == null || newApkMd5.length() <= 10) {
                break;
            }

            // Only type 0 compares checksums; other types go straight to channel handling.
            if (this.updateModel.type == 0) {
                String md5 = SsjjFNUtility.md5(file);
                // The computed hash is trimmed and compared case-insensitively; a null or blank
                // hash counts as a mismatch, and the saved download is deleted.
                if (md5 == null || md5.trim().length() == 0 || !newApkMd5.equalsIgnoreCase(md5.trim())) {
                    //不成功，删除文件
                    downloadItem.delSave();
                    break;
                }
            }

            // This result is only logged; the channel branch below queries the signing scheme
            // again.
            String checkSign = "是v2签名吗?：" + FNApkExDatToolV2.isV2Sign(apkPath);
            LogUtil.i(checkSign);
            //拷贝渠道数据
            if (downloadItem.needCoverChannel) {
                boolean success = false;
                //获取src src的apk中是否有channel信息
                FNApkExDatTool.FNApkExDat srcDat = FNApkExDatTool.getApkExDat(ApkUtil.getSrcApkPath(context));
                // Any Throwable from the writers is caught and leaves success false, which gives
                // the processing-failure message.
                try {
                    if (srcDat != null && srcDat.hasExtData()) {
                        //临时渠道数据
                        LogUtil.i("src apkexDat:" + srcDat.data);

                        // The writer is chosen by what isV2Sign reports: a v2 target gets the v2
                        // block writer, a v1 target from a v2 source gets FNApkExDatTool, and two
                        // v1 packages get a ZIP comment copy.
                        if (FNApkExDatToolV2.isV2Sign(apkPath)) {
                            success = FNApkExDatToolV2.writeApkExDatChannelV2Sign(file, srcDat.data);
                        }
                        //目标包是v1签名，src包是v2签名时
                        else if (FNApkExDatToolV2.isV2Sign(ApkUtil.getSrcApkPath(context))) {

                            success = FNApkExDatTool.writeFNApkExDat(file, srcDat.data);
                        }
                        //源包 和 目标包，都是v1签名的情况下：仍然使用copycommit
                        else
                            success = copyComment(ApkUtil.getSrcApkPath(context), apkPath);
                    } else {
                        // With no extra data in the source, a v2 target is passed to parseSrcApk
                        // as both input and output, and a v1 target gets the source comment
                        // copied.
                        LogUtil.i("src apkexDat: is null");
                        //目标包是v2签名时 使用只去除channel info方法
                        if (FNApkExDatToolV2.isV2Sign(apkPath)) {
                            success = FNApkExDatToolV2.parseSrcApk(apkPath, apkPath);
                        }
                        //源包和目标包都是v1签名时使用copycomment方法
                        else
                            success = copyComment(ApkUtil.getSrcApkPath(context), apkPath);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                LogUtil.i("cover channel is ok ?" + success);
                if (!success) {
                    msg = "下载文件处理失败，为了您的安全，请您重新下载";
                    break;
                }
            }

            // renameTo returns false instead of throwing, so the result must be checked below.
            boolean renamed = file.renameTo(new File(newApk));
            LogUtil.i("rename to: " + newApk + " -> " + renamed);

            // After a successful rename this path no longer exists. After a failed one, this
            // removes the downloaded file, so a retry must download it again.
            FNFileUtils.deleteFile(apkPath);

            if (renamed) {
                notifySuccess(newApk, System.currentTimeMillis() - this.startTime);
                // The return value is always empty; the result reaches callers only through the
                // listener.
                return "";
            } else {
                msg = "下载文件重命名失败，请重试下载。";
                break;
            }
        } while (false);
        notifyCheckFail(msg, System.currentTimeMillis() - this.startTime);

        return "";
    }

    private void notifySuccess(final String result, final long time) {
        this.handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onSuccess(result, time);
                }
            }
        });
    }

    private void notifyCheckFail(final String msg, final long time) {
        this.handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    // This task always passes null as the update key.
                    listener.onCheckFail(msg, time, null);
                }
            }
        });
    }

    /**
     * Copies the ZIP comment of curApk onto desApk. A source with no comment writes an empty one,
     * which clears whatever comment desApk had. Only IOException is caught here; other exceptions
     * reach the caller's Throwable catch.
     */
    private boolean copyComment(String curApk, String desApk) {
        boolean success = false;
        File curApkFile = null;
        File desApkFile = null;
        try {
            LogUtil.i("Update comment");
            curApkFile = new File(curApk);
            desApkFile = new File(desApk);
            byte[] data = CommentHnadler.readComment(curApkFile);
            if (data == null) {
                data = new byte[0];
            }
            CommentHnadler.updateComment(desApkFile, data);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected String doInBackground(String... strs) {
        // Runs on the worker thread. There is no onPostExecute, because results go out through the
        // handler instead.
        return this.checkDownloadedApk(strs);
    }

    public interface CheckApkTaskListener {
        void onCheckFail(String errMsg, long time, String updateKey);

        void onSuccess(String apkPath, long time);
    }
}
