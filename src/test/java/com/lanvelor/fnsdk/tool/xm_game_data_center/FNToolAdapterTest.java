/*
 * Runs FNToolAdapter against a Python stub data center and checks which events reach it and with
 * which fields. The stub prints its port, then one line per received event, and a reader thread
 * parses those lines into events. find() and ev() poll that list because reports are sent
 * asynchronously. The tests cover a whole game session with pay and DLC orders, the flags and
 * prior pay that gate some reports, a report to an unreachable URL, and heartbeat alarm
 * scheduling.
 */
package com.lanvelor.fnsdk.tool.xm_game_data_center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.SystemClock;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.FNEventManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

// The sandbox (and so FNEventManager's observers of earlier tests' adapters) is shared between
// tests, so each test logs in with its own uid and matches events on it.
@RunWith(RobolectricTestRunner.class)
public class FNToolAdapterTest {
    private Process stub;
    /**
     * Filled by the reader thread and read by the test thread, so it is synchronized and iterated
     * only under its lock.
     */
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    private Activity act;
    private SsjjFNAdapter tool;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // The port argument 0 lets the stub pick a free port; its first output line carries that
        // port as its third space-separated field.
        stub = new ProcessBuilder("python3", "stubs/data_center_server.py", "0").start();
        final BufferedReader in = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
        FNToolConfig.reportUrl = "http://127.0.0.1:" + in.readLine().split(" ")[2] + "/report";
        // Collects lines of the form "event <x> <json>", where the JSON is everything after the
        // second space; the thread ends when the stub's output closes.
        new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; )
                    if (l.startsWith("event ")) events.add(new JSONObject(l.split(" ", 3)[2]));
            } catch (Exception ignored) {
            }
        }).start();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf(act.getSystemService(AlarmManager.class));
        tool = new FNToolAdapter();
        tool.init(act, null);
        // Runs main-thread work queued by init before any test starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        stub.destroy();
    }

    /** The first event the stub got holding all these key/value pairs, waiting up to tries * 0.1 s. */
    private JSONObject find(int tries, String... kv) throws Exception {
        for (int t = 0; t < tries; t++) {
            synchronized (events) {
                next:
                for (JSONObject e : events) {
                    // The labelled continue moves on to the next event at the first key whose
                    // string value differs.
                    for (int i = 0; i < kv.length; i += 2)
                        if (!e.optString(kv[i]).equals(kv[i + 1])) continue next;
                    return e;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private JSONObject ev(String id, String... kv) throws Exception {
        // copyOf pads with nulls to make room for the extra pairs, which arraycopy then fills; ev
        // waits up to 100 tries, about 10 s.
        String[] all = Arrays.copyOf(new String[]{"event_id", id}, kv.length + 2);
        System.arraycopy(kv, 0, all, 2, kv.length);
        JSONObject e = find(100, all);
        assertNotNull(Arrays.toString(all) + " not in " + events, e);
        return e;
    }

    private static void dispatch(String name, String data, String orderId) {
        SsjjFNParams p = new SsjjFNParams();
        // Builds the SDK event the adapter listens for: state 1, JSON eventData and an order id.
        p.put("eventState", "1");
        p.put("eventData", data);
        p.put("orderId", orderId);
        FNEventManager.getInstance().dispatchEvent(name, p);
    }

    @Test
    public void gameSessionReachesTheDataCenter() throws Exception {
        tool.logLoginFinish("u1");
        tool.logCreateRole("r1", "Ann", "s1", "S1");
        tool.logEnterGame("r1", "Ann", "1", "s1", "S1");
        SsjjFNProduct product = new SsjjFNProduct();
        product.price = "6.00";
        // The 6.00 price given to pay must come back as the number 6.0 in the recharge_log for
        // order o1, which is dispatched after it.
        tool.pay(act, product, null);
        dispatch("create_order", "{}", "o1");
        String dlc = "{\"price\":\"3.00\",\"orderId\":\"d1\"}";
        // The DLC events carry their own price and order id; the report keeps the price as the
        // string "3.00" and adds a recharge_complete.
        dispatch("onDlcPurchaseStart", dlc, null);
        dispatch("onDlcPurchaseSuccess", dlc, null);
        // After onStop, firing the scheduled alarm sends a heartbeat marked is_foreground 2.
        tool.onStop();
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        String[] ids = {"uid", "u1", "role_id", "r1", "server_id", "s1"};
        // The beat reads the online state off the UI thread, so wait for it before onStart.
        ev("online_heartbeat", "is_foreground", "2", "uid", "u1", "role_id", "r1", "server_id", "s1");
        tool.onStart();

        ev("app_launch_start");
        ev("user_login_success", "uid", "u1");
        ev("role_create_success", ids);
        ev("enter_game", ids);
        assertEquals(6.0, ev("recharge_log", "order_id", "o1", "uid", "u1", "role_id", "r1", "server_id", "s1").getDouble("amount"), 0);
        assertEquals("3.00", ev("recharge_log", "order_id", "d1", "uid", "u1").getString("amount"));
        ev("recharge_complete", "order_id", "d1", "uid", "u1", "role_id", "r1", "server_id", "s1");

        // An alarm is pending while logged in, and logout cancels it.
        assertNotNull(alarms.peekNextScheduledAlarm());
        dispatch("logout", "{}", null);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void reportsNeedTheirFlagOrAPriorPay() throws Exception {
        tool.logLoginFinish("u2");
        // A create_order with no prior pay must send no recharge_log.
        dispatch("create_order", "{}", "o2");
        // "yes" does not enable the role report, while "TRUE" is accepted for enter game; setting
        // the flag to "true" after logCreateRole does not resend the role report.
        FNToolConfig.isReportCreateRole = "yes";
        tool.logCreateRole("r2", "Bo", "s2", "S2");
        FNToolConfig.isReportCreateRole = "true";
        FNToolConfig.isReportEnterGame = "TRUE";
        tool.logEnterGame("r2", "Bo", "1", "s2", "S2");
        // Reports go out in order, so what was not sent by now never will be.
        ev("enter_game", "uid", "u2");
        assertNull(find(1, "event_id", "role_create_success"));
        assertNull(find(1, "order_id", "o2"));
    }

    @Test
    public void failedReportIsOnlyLogged() throws Exception {
        final List<Throwable> thrown = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        final String url = FNToolConfig.reportUrl;
        // Binding and then closing a socket leaves a local port with nothing listening, so the
        // first report fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        FNToolConfig.reportUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/report";
        EventReporter.getInstance().reportEvent(act, new JSONObject().put("event_id", "lost"));
        // Inside the callback the URL is restored, and the empty event and the role report must
        // still go through, showing that the failure left the reporter working.
        EventReporter.getInstance().getCommonParamsAsync(act, p -> {
            FNToolConfig.reportUrl = url;
            EventReporter.getInstance().reportEvent(act, new JSONObject());
            tool.logCreateRole("r3", "Cy", "s3", "S3");
        });
        ev("role_create_success", "role_id", "r3");
        Thread.setDefaultUncaughtExceptionHandler(null);
        // No exception from the failed report may reach the default handler.
        assertTrue(thrown.toString(), thrown.isEmpty());
    }

    @Test
    public void heartbeatStartsOnlyWhenNonePending() {
        AlarmScheduler.scheduleNextHeartbeat(act);
        // Robolectric's clock does not move on its own, so the expected trigger time can be
        // computed after scheduling.
        long next = SystemClock.elapsedRealtime() + AlarmScheduler.HEARTBEAT_INTERVAL_MS;
        // A pending alarm is kept unchanged.
        AlarmScheduler.ensureHeartbeatRunning(act);
        assertEquals(next, alarms.peekNextScheduledAlarm().triggerAtTime);
        AlarmScheduler.cancelHeartbeat(act);
        assertNull(alarms.peekNextScheduledAlarm());
        // With no alarm pending, the heartbeat is scheduled to fire at once.
        AlarmScheduler.ensureHeartbeatRunning(act);
        assertEquals(SystemClock.elapsedRealtime(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
