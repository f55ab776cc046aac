/*
 * Contract for a share channel: init and release it with an activity, list and check supported
 * platforms, supply their icons and names, and share an item with the result reported to
 * FNShareListener.
 */
package com.lanvelor.fnsdk.core.share;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

public interface FNShareApi {

    boolean checkShare(String shareType);

    Bitmap getIcon(String platform);

    String getName(String platform);

    List<String> getSurportList();

    void init(Activity activity);

    boolean isSurport(String platform);

    void release(Activity activity);

    void share(Activity activity, String channel, FNShareItem shareItem, FNShareListener listener);
}
