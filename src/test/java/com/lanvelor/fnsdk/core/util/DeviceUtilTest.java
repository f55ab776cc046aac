/*
 * Checks the values DeviceUtil reads from the sticky battery broadcast, StatFs, WifiManager and
 * TelephonyManager, all fed through Robolectric shadows.
 */
package com.lanvelor.fnsdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.*;
import android.os.*;
import android.telephony.*;

import com.lanvelor.fnsdk.core.SsjjFNParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    Application c = RuntimeEnvironment.getApplication();

    @Test
    public void batteryStorageAndWifi() {
        // Level 30 on a scale of 200 must be reported as 15 percent, with charging true.
        c.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        SsjjFNParams p = DeviceUtil.getBatteryInfo(c);
        assertEquals("true 15", p.get("isCharging") + " " + p.get("batteryLevel"));
        // The stats are 10 blocks, 4 free and 3 available, at the shadow's 4096-byte block size.
        // Free bytes are the 3 available blocks × 4096, and used bytes are total minus available,
        // 7 × 4096.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10, 4, 3);
        assertEquals(3 * 4096 + " " + 10 * 4096 + " " + 7 * 4096, DeviceUtil.getStorageFreeBytes() + " "
                + DeviceUtil.getStorageTotalBytes() + " " + DeviceUtil.getStorageUsedBytes());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(c.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // While connected, only a non-negative level is required; once the supplicant state is
        // DISCONNECTED, the result is -1.
        int level = DeviceUtil.getWifiSignalLevel(c);
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        assertEquals("true -1", (level >= 0) + " " + DeviceUtil.getWifiSignalLevel(c));
    }

    @Test
    public void phoneSignalLevelOnlyWithReadySim() {
        ShadowTelephonyManager tm = shadowOf(c.getSystemService(TelephonyManager.class));
        List<String> r = new ArrayList<>();
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With no SIM, the callback runs at once with code 1 and level -1.
        DeviceUtil.getPhoneSignalLevel(c, (code, msg, p) -> r.add(code + " " + p.get("phoneSignalLevel")));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        // With a ready SIM, nothing is reported until a signal strength arrives; a GSM RSSI of -60
        // then yields code 0 and level 4.
        DeviceUtil.getPhoneSignalLevel(c, (code, msg, p) -> r.add(code + " " + p.get("phoneSignalLevel")));
        tm.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-60).build())).build());
        assertEquals("[1 -1, 0 4]", r.toString());
    }
}
