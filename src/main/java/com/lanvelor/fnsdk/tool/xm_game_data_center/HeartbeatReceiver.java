/*
 * Handles each heartbeat alarm. It sends one online_heartbeat report built from EventReporter's
 * common parameters, with event_time copied into heart_time and the current online state as
 * is_foreground. It then asks AlarmScheduler to schedule the next alarm, so each delivery re-arms
 * the one after it. Because sendHeartbeat catches its own exceptions and the report completes
 * asynchronously, the next alarm is scheduled even when this heartbeat fails.
 */
package com.lanvelor.fnsdk.tool.xm_game_data_center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Alarm广播接收器，用于定时触发心跳上报
 */
public class HeartbeatReceiver extends BroadcastReceiver {

    private static final String EVENT_ID_ONLINE = "online_heartbeat";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // 发送心跳事件
        sendHeartbeat(context);

        // 重新设置下一次心跳
        AlarmScheduler.scheduleNextHeartbeat(context);
    }

    private void sendHeartbeat(final Context context) {
        try {
            // 获取公共参数并上报心跳事件
            EventReporter.getInstance().getCommonParamsAsync(context, new EventReporter.CommonParamsCallback() {
                @Override
                public void onResult(JSONObject commonParams) {
                    try {
                        commonParams.put("event_id", EVENT_ID_ONLINE);
                        commonParams.put("heart_time", commonParams.getInt("event_time"));

                        // 添加当前在线状态 (1:前台, 2:后台)
                        commonParams.put("is_foreground", EventReporter.getInstance().getOnlineState());

                        // 执行上报
                        EventReporter.getInstance().reportEvent(context, commonParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
