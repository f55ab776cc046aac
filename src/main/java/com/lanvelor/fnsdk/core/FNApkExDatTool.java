/*
 * getApkExDat chooses its source by whether the signing block holds a v2 signature pair. It reads
 * the channel pair in that case and the zip comment otherwise. writeFNApkExDat always writes the
 * zip comment, whatever the APK's signing.
 */
package com.lanvelor.fnsdk.core;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The channel data that an APK carries: in its APK Signing Block when it is v2-signed, else as
 * its zip comment (UTF-8 text).
 */
public class FNApkExDatTool {

    public static class FNApkExDat {

        public String data;

        /**
         * Both null and empty data count as none; from a v2 APK, data is null when there is no
         * channel pair.
         */
        public boolean hasExtData() {
            return data != null && data.length() > 0;
        }
    }

    /**
     * null when the file can't be read as a zip.
     */
    public static FNApkExDat getApkExDat(String apkPath) {
        try {
            FNApkExDat dat = new FNApkExDat();
            if (FNApkExDatToolV2.isV2Sign(apkPath)) {
                dat.data = FNApkExDatToolV2.readApkExDatV2(apkPath);
            } else {
                dat.data = new String(CommentHnadler.readComment(new File(apkPath)), StandardCharsets.UTF_8);
            }
            return dat;
        } catch (Exception e) {
            LogUtil.e("getApkExDat: " + e);
            return null;
        }
    }

    /**
     * Returns false when the file is not a zip or the text is over 65535 bytes; the error is
     * logged.
     */
    public static boolean writeFNApkExDat(File file, String data) {
        try {
            CommentHnadler.updateComment(file, data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtil.e("writeFNApkExDat: " + e);
            return false;
        }
    }
}
