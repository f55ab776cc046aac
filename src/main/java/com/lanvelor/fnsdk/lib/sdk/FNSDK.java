/*
 * Static holder for the game's activity that SDK code fetches when it needs one.
 */
package com.lanvelor.fnsdk.lib.sdk;

import android.app.Activity;

public class FNSDK {

    /**
     * Null until setActivity is called; each call replaces the previous activity.
     */
    private static Activity activity;

    /**
     * The game hands the SDK its activity here.
     */
    public static void setActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
