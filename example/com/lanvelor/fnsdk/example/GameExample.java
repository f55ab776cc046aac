/*
 * Starts a stub data center process, points FNToolConfig.reportUrl at it, then drives a
 * Robolectric activity through the SDK in turn: data center events and the heartbeat alarm, the
 * customer service dialog, system share, device figures, the update APK check and the progress
 * view. Every line the stub prints after its first is collected into serverLines by a reader
 * thread, and waitForEvents polls that list by count to let asynchronous reports arrive before the
 * next step. The steps share one activity and run in a fixed order inside play. Results are only
 * printed, never asserted.
 */
package com.lanvelor.fnsdk.example;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvelor.fnsdk.core.EnvConfig;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.core.commonweb.policy.FNPolicyManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.FNEventManager;
import com.lanvelor.fnsdk.core.scrm.ScrmManager;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.core.share.sysShare.FNSysShareImpl;
import com.lanvelor.fnsdk.core.update.AbsUpdateModel;
import com.lanvelor.fnsdk.core.update.FNDownloadItem;
import com.lanvelor.fnsdk.core.update.task.CheckDownloadApkSuccessTask;
import com.lanvelor.fnsdk.core.update.ui.FNUpdateProgress;
import com.lanvelor.fnsdk.core.util.DeviceUtil;
import com.lanvelor.fnsdk.core.util.FNKeyboardManager;
import com.lanvelor.fnsdk.core.util.GameLogUtil;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.lanvelor.fnsdk.tool.xm_game_data_center.FNToolAdapter;
import com.lanvelor.fnsdk.tool.xm_game_data_center.FNToolConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: a game activity, run under Robolectric as Android's host, that uses each part of
 * the SDK once in the order a game would and prints what each call gave back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {


    /**
     * Filled by the reader thread while the test thread checks its size and iterates it. The
     * copy-on-write list lets both happen at once without a ConcurrentModificationException.
     */
    private final List<String> serverLines = new CopyOnWriteArrayList<String>();

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Shared by the customer service and keyboard steps; it only prints what each callback
     * delivers.
     */
    private final SsjjFNListener printListener = new SsjjFNListener() {
        @Override
        public void onCallback(int code, String msg, SsjjFNParams params) {
            print("  callback code=" + code + " msg=" + msg + " params=" + params);
        }
    };

    @Test
    public void play() throws Exception {
        // Started before anything else so that reportUrl is already set when FNToolAdapter is
        // created. The finally block kills the process even when a step throws.
        Process server = startDataCenter();
        try {
            // setup() takes the activity through create, start and resume, so dialogs can be shown
            // on it.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FNSDK.setActivity(activity);

            // what the core configures
            EnvConfig.setConfig(FNPolicyManager.KEY_KEFU_URL, "https://kefu.example/chat#home");
            // The host listed here under wv_scrm_kefu is the same host as the customer service URL
            // set just above.
            EnvConfig.setConfig("sy_sdk_params_allow_domain", "{\"wv_scrm_kefu\":[\"kefu.example\"]}");
            SsjjFNLogManager.fnPlatId = "1";

            playDataCenter(activity);
            openKefu(activity);
            share(activity);
            deviceFigures(activity);
            checkApk(activity);
            showProgress(activity);
            // Returns at once when eight lines have already arrived; otherwise it waits up to
            // about ten seconds.
            waitForEvents(8);
            print("data center received:");
            for (String line : serverLines) {
                print("  " + line);
            }
        } finally {
            server.destroy();
        }
    }

    private Process startDataCenter() throws Exception {
        // Merging stderr into stdout lets the one reader drain everything the script writes, so
        // the process can't block on a full error pipe.
        Process server = new ProcessBuilder("python3", "stubs/data_center_server.py", "0").redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        // Read synchronously: this line must arrive before the port can be known.
        String first = reader.readLine();
        print("stub data center: " + first);
        FNToolConfig.reportUrl = "http://127.0.0.1:" + first.substring(first.lastIndexOf(' ') + 1) + "/report";
        // Once the process is destroyed, readLine returns null or throws, and either way the
        // thread ends quietly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        serverLines.add(line);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        return server;
    }

    /**
     * Walks the data center adapter through init, login, role creation, entering the game, a
     * payment and three dispatched events. It then stops the adapter, fires the heartbeat alarm by
     * hand, restarts it and logs out, printing whether an alarm is still scheduled.
     */
    private void playDataCenter(Activity activity) throws InterruptedException {
        SsjjFNAdapter adapter = new FNToolAdapter();
        adapter.init(activity, null);
        // Runs whatever init posted to the main looper before the login is logged.
        ShadowLooper.idleMainLooper();
        adapter.logLoginFinish("10086");
        ShadowLooper.idleMainLooper();
        adapter.logCreateRole("role-1", "Hero", "s1", "Server 1");
        adapter.logEnterGame("role-1", "Hero", "1", "s1", "Server 1");
        SsjjFNProduct product = new SsjjFNProduct();
        product.price = "6.00";
        // Only the price is set, and no pay listener is given.
        adapter.pay(activity, product, null);
        dispatch("create_order", "{}", "order-1");
        dispatch("onDlcPurchaseStart", "{\"price\":\"12.00\",\"orderId\":\"dlc-1\"}", null);
        dispatch("onDlcPurchaseSuccess", "{\"price\":\"12.00\",\"orderId\":\"dlc-1\"}", null);
        print("data center: init, login, role, enter game, pay and events sent; reports posted to " + FNToolConfig.reportUrl);

        // Waits for seven report lines, so the reports above have reached the stub before onStop.
        waitForEvents(7);
        adapter.onStop();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm in place; getNextScheduledAlarm below removes it
        // and sends its PendingIntent directly, standing in for the clock.
        print("heartbeat alarm pending: " + (shadowOf(alarmManager).peekNextScheduledAlarm() != null) + ", firing it");
        try {
            shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        } catch (Exception e) {
            print("heartbeat alarm failed: " + e);
        }
        ShadowLooper.idleMainLooper();
        // Waits for an eighth line, which comes from the report the alarm caused.
        waitForEvents(8);
        adapter.onStart();
        dispatch("logout", "{}", null);
        print("after logout, heartbeat alarm pending: " + (shadowOf(alarmManager).peekNextScheduledAlarm() != null));
    }

    /**
     * Builds the params an event listener receives: eventState is always "1", eventData is the
     * JSON text as given, and orderId is added only when it is not null.
     */
    private static void dispatch(String eventName, String eventData, String orderId) {
        SsjjFNParams params = new SsjjFNParams();
        params.put("eventState", "1");
        params.put("eventData", eventData);
        if (orderId != null) {
            params.put("orderId", orderId);
        }
        FNEventManager.getInstance().dispatchEvent(eventName, params);
    }

    /**
     * Gives ScrmManager a login extension carrying a token, then opens customer service in dialog
     * mode. It idles the main looper so the dialog is shown, and prints the URL the WebView inside
     * it loaded. The dialog is dismissed so it doesn't stay open into the later steps.
     */
    private void openKefu(Activity activity) {
        ScrmManager.getInstance().setLoginExt("{\"access_token\":\"token-123\"}");
        SsjjFNParams params = new SsjjFNParams();
        params.put("ext_roleId", "role-1");
        params.put("isDialogMode", "true");
        ScrmManager.getInstance().openScrmKefu(activity, params, printListener);
        ShadowLooper.idleMainLooper();
        // The most recently created dialog, which after the idle above is the one openScrmKefu
        // showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        print("customer service: dialog showing=" + dialog.isShowing() + ", page=" + shadowOf(webView).getLastLoadedUrl());
        dialog.dismiss();
    }

    /**
     * A depth-first search in child order that returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shares plain text first and then a PNG image. Each share is checked by a listener that reads
     * the intent it started.
     */
    private void share(Activity activity) throws Exception {
        FNSysShareImpl shareImpl = new FNSysShareImpl();
        shareImpl.init(activity);
        print("share: icon " + shareImpl.getIcon(FNSysShareImpl.SYSTEM_SHARE) + ", name " + shareImpl.getName(FNSysShareImpl.SYSTEM_SHARE));

        FNShareItem text = new FNShareItem();
        text.shareType = "text";
        text.desc = "Come and play!";
        shareImpl.share(activity, FNSysShareImpl.SYSTEM_SHARE, text, shareListener(activity));

        // An 8x8 bitmap written into the app's files directory, so the image path lies inside
        // private storage.
        File image = new File(activity.getFilesDir(), "screenshot.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FNShareItem imageItem = new FNShareItem();
        imageItem.shareType = "image";
        imageItem.imagePath = image.getAbsolutePath();
        shareImpl.share(activity, FNSysShareImpl.SYSTEM_SHARE, imageItem, shareListener(activity));
    }

    /**
     * Each success consumes the next started activity from the shadow. The two shares are
     * therefore matched to their chooser intents in order. The chooser wraps the real send intent
     * in EXTRA_INTENT.
     */
    private static FNShareListener shareListener(final Activity activity) {
        return new FNShareListener() {
            @Override
            public void onSucceed(FNShareItem shareItem) {
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                print("share " + shareItem.shareType + " succeeded: " + chooser.getAction() + " type=" + send.getType()
                        + " text=" + send.getStringExtra(Intent.EXTRA_TEXT) + " stream=" + send.getParcelableExtra(Intent.EXTRA_STREAM));
            }

            @Override
            public void onFail(FNShareItem shareItem, String msg) {
                print("share " + shareItem.shareType + " failed: " + msg);
            }
        };
    }

    /**
     * Fakes the device state the DeviceUtil getters read: a charging battery at 80 of 100, a data
     * partition of known block counts, and a connected wifi at -60 dBm. It then checks that the
     * keyboard callback can be set and removed, and that fnShowLog "1" is handed to GameLogUtil.
     */
    private void deviceFigures(Activity activity) {
        // the device's part: a charging battery at 80%, a data partition, a wifi connection
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sent as sticky, so a later query for ACTION_BATTERY_CHANGED gets this intent without
        // waiting for a new broadcast.
        activity.sendStickyBroadcast(battery);
        // Registers block counts for the data directory: 1000 in total, 400 free and 300
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiInfo).setRssi(-60);
        // COMPLETED marks the supplicant as connected, so this WifiInfo reads as a live
        // connection.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        print("battery: " + DeviceUtil.getBatteryInfo(activity));
        print("storage: free=" + DeviceUtil.getStorageFreeBytes() + " used=" + DeviceUtil.getStorageUsedBytes()
                + " total=" + DeviceUtil.getStorageTotalBytes());
        print("wifi signal level: " + DeviceUtil.getWifiSignalLevel(activity));

        print("keyboard: set callback");
        FNKeyboardManager.getInstance().setCallbackKeyboardChange(activity, printListener);
        // Each idle runs the work that setting or removing the callback posted, before the next
        // call.
        ShadowLooper.idleMainLooper();
        FNKeyboardManager.getInstance().removeCallbackKeyboardChange(printListener);
        ShadowLooper.idleMainLooper();
        print("keyboard: callback removed");

        FNParam param = new FNParam();
        param.put("fnShowLog", "1");
        GameLogUtil.checkParam(param);
        print("debug log open: " + GameLogUtil.isOpen());
    }

    private void checkApk(Activity activity) throws Exception {
        File saved = new File(activity.getCacheDir(), "update.apk.download");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(saved));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write("<manifest/>".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        AbsUpdateModel model = new AbsUpdateModel();
        model.type = 0;
        FNDownloadItem item = new FNDownloadItem(saved.getPath(), new File(activity.getCacheDir(), "update.apk").getPath(),
                SsjjFNUtility.md5(saved));
        new CheckDownloadApkSuccessTask(activity, model, item, saved.getPath(), new CheckDownloadApkSuccessTask.CheckApkTaskListener() {
            @Override
            public void onCheckFail(String errMsg, long time, String updateKey) {
                print("update apk check failed: " + errMsg);
            }

            @Override
            public void onSuccess(String apkPath, long time) {
                print("update apk checked: " + apkPath + " exists=" + new File(apkPath).exists());
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Polls every 100 ms for up to 5 seconds until the verified APK appears at its new path.
        for (int i = 0; i < 50 && !new File(item.getNewApk()).exists(); i++) {
            Thread.sleep(100);
        }
        // The extra pause and the idle let the task post its result and run the listener on the
        // main looper.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Measures and lays out the progress view at exactly 300x40 px, then draws it into a bitmap.
     * This runs its drawing code with the percent set to 30.
     */
    private void showProgress(Activity activity) {
        FNUpdateProgress progress = new FNUpdateProgress(activity);
        progress.setPercent(30);
        View view = progress.getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 40);
        Bitmap bitmap = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        print("update progress set to 30% and drawn on a " + view.getWidth() + "x" + view.getHeight() + " view");
    }

    /**
     * Polls every 100 ms, at most 100 times (about 10 seconds), until serverLines holds at least
     * count lines. On timeout it simply returns.
     */
    private void waitForEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && serverLines.size() < count; i++) {
            Thread.sleep(100);
        }
    }
}
