/*
 * Singleton that reports events to the data center. The game sets uid, role, server and online
 * state; getCommonParamsAsync snapshots those values, builds the common JSON fields on a
 * background thread and hands them to a callback, and the caller then posts the finished event
 * with reportEvent. Both kinds of task share one single-thread executor, so they run one at a time
 * in submission order. Failures are only logged and events are never retried.
 */
package com.lanvelor.fnsdk.tool.xm_game_data_center;

import android.content.Context;
import android.os.Build;

import com.lanvelor.fnsdk.core.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the common parameters of each event and posts events to the data center, both off the
 * UI thread.
 */
public class EventReporter {

    /**
     * Called on the executor's thread, not the UI thread.
     */
    public interface CommonParamsCallback {
        void onResult(JSONObject commonParams);
    }

    private static final EventReporter instance = new EventReporter();

    /**
     * One worker thread, so a report queued after a common-params request runs after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile because these may be set on one thread and read on another.
     */
    private volatile String uid = "";
    private volatile String roleId = "";
    private volatile String serverId = "";
    //1:前台, 2:后台
    private volatile int onlineState = 1;

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void getCommonParamsAsync(final Context context, final CommonParamsCallback callback) {
        // The values are captured now, so a setUid call after this one does not change this
        // event's fields.
        final String uid = this.uid, roleId = this.roleId, serverId = this.serverId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    // Seconds since the epoch, narrowed to int.
                    params.put("event_time", (int) (System.currentTimeMillis() / 1000));
                    params.put("uid", uid);
                    params.put("role_id", roleId);
                    params.put("server_id", serverId);
                    // FNToolConfig values are read when the task runs, not when it was queued.
                    params.put("plugin_id", FNToolConfig.fn_pluginId);
                    params.put("plugin_tag", FNToolConfig.fn_pluginTag);
                    params.put("plugin_version", FNToolConfig.VERSION);
                    params.put("channel_name", FNToolConfig.fnChannelName);
                    params.put("game_channel_id", FNToolConfig.gameChannelId);
                    params.put("package_name", context.getPackageName());
                    params.put("device_model", Build.MODEL);
                    params.put("os_version", Build.VERSION.RELEASE);
                    // An exception thrown inside the callback is caught and logged by the catch
                    // below as well.
                    callback.onResult(params);
                } catch (Exception e) {
                    LogUtil.e("tool: common params failed: " + e);
                }
            }
        });
    }

    public void reportEvent(Context context, final JSONObject event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // POSTs the event's JSON text to FNToolConfig.reportUrl with 10-second connect
                    // and read timeouts.
                    conn = (HttpURLConnection) new URL(FNToolConfig.reportUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(event.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int code = conn.getResponseCode();
                    // Error responses (400 and up) are read from the error stream, which may be
                    // null, hence the guard on the read loop.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while (in != null && (len = in.read(buffer)) != -1) {
                        answer.write(buffer, 0, len);
                    }
                    // The status code and response body are logged; nothing is returned to the
                    // caller.
                    LogUtil.i("tool: report " + event.optString("event_id") + " -> " + code + " " + answer.toString("UTF-8"));
                } catch (Exception e) {
                    // A failed report is logged and dropped.
                    LogUtil.e("tool: report " + event.optString("event_id") + " failed: " + e);
                } finally {
                    if (conn != null) {
                        // Runs on success and failure alike, releasing the connection.
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
