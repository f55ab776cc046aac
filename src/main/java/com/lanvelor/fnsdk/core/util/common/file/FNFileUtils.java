/*
 * File helper whose deleteFile removes only regular files and returns true only when deletion
 * succeeds; null or directories return false.
 */
package com.lanvelor.fnsdk.core.util.common.file;

import java.io.File;

public class FNFileUtils {

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
