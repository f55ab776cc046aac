/*
 * An eager singleton with no state, which turns file paths into shareable content URIs.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FNImagePicker {

    private static final FNImagePicker instance = new FNImagePicker();

    private FNImagePicker() {
    }

    public static FNImagePicker getInstance() {
        return instance;
    }

    /**
     * A content:// uri for a file in the app's private storage, from the manifest's FileProvider.
     */
    public Uri getFileUri(Activity activity, String path) {
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared in the manifest; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
    }
}
