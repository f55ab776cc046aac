/*
 * Looks up the path of the installed APK file.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.Context;

public class ApkUtil {

    /**
     * The installed APK's path.
     */
    public static String getSrcApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
