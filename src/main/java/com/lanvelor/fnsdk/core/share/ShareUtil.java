/*
 * Loads share platform icons from the app's bundled assets.
 */
package com.lanvelor.fnsdk.core.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ShareUtil {

    /**
     * The platform's icon, shipped as assets/fn_share/&lt;platform&gt;.png; null when there is none.
     */
    public static Bitmap getShareIcon(Context context, String platform) {
        // Try-with-resources closes the asset stream; a missing asset throws and yields null, and
        // undecodable data also leaves a null bitmap.
        try (InputStream in = context.getAssets().open("fn_share/" + platform + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
