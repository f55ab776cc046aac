/*
 * Holds process-wide switches for debug logging and debug toasts. They are switched on by marker
 * files under external storage, by launch intent extras, or by init parameters. The check methods
 * only ever turn a switch on; openGameLog and openToast can also turn one off. log writes to
 * Logcat only while logging is on, and showToast posts a ShowToastRunnable to an activity's UI
 * thread.
 */
package com.lanvelor.fnsdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;

import java.io.File;

public class GameLogUtil {

    /**
     * Static, so the state is shared by every caller in the process until changed explicitly.
     */
    private static boolean gameLogOpen = false;
    private static boolean toastOpen = false;

    static Toast toast;

    public static void checkFile() {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();

            // The mere existence of each marker file under the external storage root turns on its
            // switch. Any Throwable is printed and leaves the switches unchanged.
            File file = new File(path + SsjjFNUtility.dd(""));
            if (file.exists()) {
                openGameLog(true);
                log("show log file");
            }
            file = new File(path + SsjjFNUtility.dd(""));
            if (file.exists()) {
                openToast(true);
                log("show toast file");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static void checkIntent(Activity activity) {
        if(activity == null){
            return;
        }

        try {
            Intent intent = activity.getIntent();
            boolean showLog = false;
            boolean showToast = false;

            // The extra may be a String or a boolean. getStringExtra returns null for a boolean
            // extra, which falls through to getBooleanExtra. As a string, only "true" in any case
            // enables the switch; "1" does not.
            if (intent != null && intent.hasExtra("fnShowLog")) {
                String fnShowLogValue = intent.getStringExtra("fnShowLog");
                if (TextUtils.isEmpty(fnShowLogValue)) {
                    showLog = intent.getBooleanExtra("fnShowLog", false);
                } else {
                    showLog = fnShowLogValue.equalsIgnoreCase("true");
                }
            }
            if (showLog) {
                openGameLog(true);
                log("show log launch");
            }

            if (intent != null && intent.hasExtra("fnToastLog")) {
                String fnToastLogValue = intent.getStringExtra("fnToastLog");
                if (TextUtils.isEmpty(fnToastLogValue)) {
                    showToast = intent.getBooleanExtra("fnToastLog", false);
                } else {
                    showToast = fnToastLogValue.equalsIgnoreCase("true");
                }
            }

            if (showToast) {
                openToast(true);
                log("show toast launch");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static void checkParam(SsjjFNParams params) {
        try {
            String fnShowLog = params.get("fnShowLog");
            // Unlike the intent path, init parameters accept "1" as well as "true", in any case.
            if (!TextUtils.isEmpty(fnShowLog) && (fnShowLog.equalsIgnoreCase("true") || fnShowLog.equalsIgnoreCase("1"))) {
                openGameLog(true);
                log("show log init");
            }

            String fnToastLog = params.get("fnToastLog");
            if (!TextUtils.isEmpty(fnToastLog) && (fnToastLog.equalsIgnoreCase("true") || fnToastLog.equalsIgnoreCase("1"))) {
                openToast(true);
                log("show toast init");
            }
        } catch (Throwable ex) {

        }
    }

    public static void checkParam(FNParam params) {
        try {
            // Same rules as the SsjjFNParams overload.
            String fnShowLog = params.get("fnShowLog");
            if (!TextUtils.isEmpty(fnShowLog) && (fnShowLog.equalsIgnoreCase("true") || fnShowLog.equalsIgnoreCase("1"))) {
                openGameLog(true);
                log("show log init");
            }

            String fnToastLog = params.get("fnToastLog");
            if (!TextUtils.isEmpty(fnToastLog) && (fnToastLog.equalsIgnoreCase("true") || fnToastLog.equalsIgnoreCase("1"))) {
                openToast(true);
                log("show toast init");
            }
        } catch (Throwable ex) {
        }
    }

    public static boolean isOpen() {
        return gameLogOpen;
    }

    public static boolean isShowToast() {
        return toastOpen;
    }

    public static void log(String info) {
        if (gameLogOpen) {
            // Logged at info level under the "fnsdk" tag.
            Log.i("fnsdk", "fnsdk-log: " + info);
        }
    }

    public static void openGameLog(boolean open) {
        gameLogOpen = open;
    }

    public static void openToast(boolean open) {
        toastOpen = open;
    }

    /**
     * A null activity falls back to FNSDK.getActivity(), and nothing is shown if both are null.
     * This method does not check the toast switch itself.
     */
    public static void showToast(Activity activity, String tips) {
        try {
            if (activity == null) {
                activity = FNSDK.getActivity();
            }

            if (activity != null) {
                activity.runOnUiThread(new ShowToastRunnable(activity, tips));
            }

        } catch (Throwable e) {
        }
    }
}
