/*
 * Drives a repeating heartbeat with one-shot alarms. Every call builds the same broadcast
 * PendingIntent aimed at HeartbeatReceiver, so scheduling again replaces the pending alarm instead
 * of adding one. startHeartbeat fires at once, and the receiver is expected to call
 * scheduleNextHeartbeat to keep the chain going. ensureHeartbeatRunning restarts it only when no
 * such intent exists, and cancelHeartbeat removes both the alarm and the intent.
 */
package com.lanvelor.fnsdk.tool.xm_game_data_center;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lanvelor.fnsdk.core.LogUtil;

/**
 * Heartbeat alarms: each one broadcasts to HeartbeatReceiver, which schedules the next.
 */
public class AlarmScheduler {

    //心跳间隔
    static final long HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000;

    private static PendingIntent heartbeatIntent(Context context, int flags) {
        Intent intent = new Intent(context, HeartbeatReceiver.class);
        // Request code 0 and an identical intent make every call match the same PendingIntent;
        // FLAG_IMMUTABLE is added to whichever flag is passed.
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void schedule(Context context, long delayMs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm on elapsed time since boot, unaffected by wall-clock changes, that
        // wakes the device when it fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs,
                heartbeatIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Schedules the first beat, due at once.
     */
    public static void startHeartbeat(Context context) {
        LogUtil.i("tool: start heartbeat");
        schedule(context, 0);
    }

    public static void scheduleNextHeartbeat(Context context) {
        // The interval is 5 * 60 * 1000 = 300000 ms.
        schedule(context, HEARTBEAT_INTERVAL_MS);
    }

    public static void ensureHeartbeatRunning(Context context) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so only then does a
        // new chain start.
        if (heartbeatIntent(context, PendingIntent.FLAG_NO_CREATE) == null) {
            startHeartbeat(context);
        }
    }

    public static void cancelHeartbeat(Context context) {
        PendingIntent pendingIntent = heartbeatIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent too means a later ensureHeartbeatRunning finds none and
            // starts afresh.
            pendingIntent.cancel();
        }
    }
}
