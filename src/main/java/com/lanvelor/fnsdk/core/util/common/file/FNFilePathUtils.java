/*
 * Checks whether a file path lies inside one of the app's own storage directories.
 */
package com.lanvelor.fnsdk.core.util.common.file;

import android.content.Context;

import java.io.File;

public class FNFilePathUtils {

    /**
     * True for a path inside the app's own data dir or its external files or cache dir.
     */
    public static boolean isPrivatePath(Context context, String path) {
        try {
            // Canonical paths resolve ".." and symbolic links, so "dataDir/../x" is not counted as
            // inside.
            String target = new File(path).getCanonicalPath();
            File[] dirs = {new File(context.getApplicationInfo().dataDir), context.getExternalFilesDir(null),
                    context.getExternalCacheDir()};
            for (File dir : dirs) {
                // The separator is appended so that a sibling such as "/data/app.x2" does not
                // match "/data/app.x", and the directory itself is not counted as inside it.
                if (dir != null && target.startsWith(dir.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Any error, a null path included, gives false.
        return false;
    }
}
