/*
 * Describes one downloaded update: where it was saved, where the checked APK goes and its expected
 * md5, plus whether channel data is carried over.
 */
package com.lanvelor.fnsdk.core.update;

import com.lanvelor.fnsdk.core.util.common.file.FNFileUtils;

/**
 * One update download: where it was saved, the path the checked APK takes and its md5.
 */
public class FNDownloadItem {

    private final String savePath;
    private final String newApk;
    private final String newApkMd5;
    //是否把已安装包的渠道数据拷贝到新包
    public boolean needCoverChannel;

    public FNDownloadItem(String savePath, String newApk, String newApkMd5) {
        this.savePath = savePath;
        this.newApk = newApk;
        this.newApkMd5 = newApkMd5;
    }

    public String getNewApk() {
        return newApk;
    }

    public String getNewApkMd5() {
        return newApkMd5;
    }

    /**
     * Deletes the saved file only if it is a regular file; a null path or a directory is left
     * alone.
     */
    public void delSave() {
        FNFileUtils.deleteFile(savePath);
    }
}
