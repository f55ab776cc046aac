/*
 * Static helpers that read device state for reporting: battery level and charging state, phone
 * signal level, storage figures for the data partition, and Wi-Fi signal level. Battery and
 * storage values come back as strings, with -1 or "-1" when they are unknown. Phone signal level
 * is delivered asynchronously through a listener rather than returned.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

public class DeviceUtil {

    public static SsjjFNParams getBatteryInfo(Context context) {
        SsjjFNParams params = new SsjjFNParams();
        // A null receiver returns the current sticky battery broadcast without registering
        // anything; the result is null if there is none.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean isCharging = false;
        int batteryLevel = -1;
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Only CHARGING counts, so a full battery on the charger is reported as not charging.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer division truncates: level 7 on scale 9 gives 77. The level stays -1 when
            // there is no broadcast.
            batteryLevel = level * 100 / scale;
        }
        params.put("isCharging", "" + isCharging);
        params.put("batteryLevel", "" + batteryLevel);

        return params;
    }

    /**
     * With a ready SIM, a PhoneSignalStateListener receives signal-strength updates and this
     * method never unregisters it. Otherwise the listener gets code 1 with level "-1".
     */
    public static void getPhoneSignalLevel(Context context, final SsjjFNListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            tm.listen(new PhoneSignalStateListener(listener), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else {
            if (listener != null) {
                SsjjFNParams params = new SsjjFNParams();
                params.put("phoneSignalLevel", "-1");
                listener.onCallback(1, "get getWifiSignalLevel err, no sim card", params);
            }
        }
    }

    public static String getStorageFreeBytes() {
        try {
            // All three storage helpers query the data partition and turn any Throwable into "-1".
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return String.valueOf(stat.getAvailableBytes());
        } catch (Throwable th) {
            return "-1";
        }
    }

    public static String getStorageTotalBytes() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return String.valueOf(stat.getTotalBytes());
        } catch (Throwable th) {
            return "-1";
        }
    }

    public static String getStorageUsedBytes() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Used space is derived as total minus available.
            return String.valueOf(stat.getTotalBytes() - stat.getAvailableBytes());
        } catch (Throwable th) {
            return "-1";
        }
    }

    /**
     * Returns -1 unless the supplicant state is COMPLETED. On API 30+ the level is scaled to the
     * platform's own maximum, while older releases use five levels (0 to 4), so the ranges can
     * differ between devices.
     */
    public static int getWifiSignalLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        int signalLevel = -1;
        if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            int rssi = wifiInfo.getRssi();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                signalLevel = wifiManager.calculateSignalLevel(rssi); // (API 30+)
                Log.d("WifiSignal", "RSSI: " + rssi + ", Level1: " + signalLevel);
            } else {
                signalLevel = WifiManager.calculateSignalLevel(rssi, 5); // (API < 30)
                Log.d("WifiSignal", "RSSI: " + rssi + ", Level2: " + signalLevel);
            }

        }

        return signalLevel;
    }
}
