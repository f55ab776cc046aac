/*
 * Turns the host SDK's adapter calls and broadcast events into data-center reports. For each
 * report, the adapter asks EventReporter for common parameters asynchronously, adds an event id
 * and the event's own fields to the returned JSON, and passes it to reportEvent. Player state is
 * kept in fields and copied into EventReporter so later reports carry it: uid, role and server
 * ids, and the price from the last pay call. Only init and login set mActivity, and later reports
 * and heartbeat calls use it. A heartbeat starts in logEnterGame, is re-ensured on resume after
 * login, and is cancelled on a logout event.
 */
package com.lanvelor.fnsdk.tool.xm_game_data_center;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.FNEventManager;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the tool plugin adapter: invoke and isSurportFunc claim no extra functions, and many
 * lifecycle and UI methods do nothing.
 */
public class FNToolAdapter extends SsjjFNAdapter {

    /**
     * Sent as event_id. EVENT_ID_PAY_ORDER is shared by the create_order report and the DLC
     * purchase-start report.
     */
    private static final String EVENT_ID_OPEN = "app_launch_start";
    private static final String EVENT_ID_LOGIN = "user_login_success";
    private static final String EVENT_ID_CREATE_ROLE = "role_create_success";
    private static final String EVENT_ID_ENTER_GAME = "enter_game";
    private static final String EVENT_ID_PAY_ORDER = "recharge_log";
    private static final String EVENT_ID_PAY_SUCCESS = "recharge_complete";

    /**
     * Set only by init and login. Every report and heartbeat call passes it as the context, and
     * logLoginFinish dereferences it directly.
     */
    private Activity mActivity;
    /**
     * Written by setOauthData and logLoginFinish, and cleared on logout only when online reporting
     * is on. Report callbacks read it when they run, not when they are registered, so they send
     * its current value.
     */
    private String mUid = "";
    private String mUsername = "";
    /**
     * Stays "0" until logCreateRole, logSelectServer, logRoleLevel or logEnterGame sets it.
     */
    private String mServerId = "0";
    private String mRoleId = "";
    private String mRoleName = "";
    private String mRoleLevel = "";
    /**
     * Holds the price parsed in pay, and zero means no pending order. The create_order observer
     * reports only while it is non-zero and resets it to 0 afterwards. For example, pay with price
     * "6.00" sets 6.0, the next create_order reports amount 6.0 and clears it, and a second
     * create_order without another pay reports nothing.
     */
    private float mPrice = 0;
    /**
     * Becomes true in logLoginFinish and false on a logout event when online reporting is on.
     * onResume re-ensures the heartbeat only while it is true.
     */
    private boolean isLoginFinished = false;

    @Override
    public boolean invoke(Activity activity, String funcName, SsjjFNParams args, SsjjFNListener listener) {
        // Only logs; returning false for every funcName tells the caller nothing was handled.
        LogUtil.i("tool: invoke -> " + funcName + ", params: " + args);

        return false;
    }

    @Override
    public void init(Activity activity, SsjjFNInitListener listener) {
        LogUtil.i("tool: init -> " + FNToolConfig.fn_pluginTag);

        // Stored before the Runnable is posted because the open-app callback reads mActivity
        // rather than the parameter.
        this.mActivity = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All four registrations and the open-app report share one try, so an exception in
                // an earlier step skips every later step.
                try {
                    //register observer
                    registerCreateOrderCallback();
                    registerLogoutCallback();
                    registerDlcPurchaseStartCallback();
                    registerDlcPurchaseSuccessCallback();

                    //report open app event
                    if ("true".equalsIgnoreCase(FNToolConfig.isReportOpenApp)) {
                        EventReporter.getInstance().getCommonParamsAsync(mActivity, new EventReporter.CommonParamsCallback() {
                            @Override
                            public void onResult(JSONObject commonParams) {
                                try {
                                    commonParams.put("event_id", EVENT_ID_OPEN);
                                    // start_time copies event_time. getInt throws if event_time is
                                    // absent or not numeric, and the catch below then drops this
                                    // report.
                                    commonParams.put("start_time", commonParams.getInt("event_time"));

                                    //do report
                                    EventReporter.getInstance().reportEvent(mActivity, commonParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears login state and cancels the heartbeat on a logout event, but only when isReportOnline
     * is "true"; otherwise mUid and isLoginFinished keep their values.
     */
    private void registerLogoutCallback() {
        SsjjFNListener listener = new SsjjFNListener() {
            @Override
            public void onCallback(int retCode, String msg, SsjjFNParams extraParams) {
                // Events without extra params are ignored.
                if (extraParams == null) return;

                String eventName = extraParams.get("eventName");
                String eventState = extraParams.get("eventState");
                String eventData = extraParams.get("eventData");

                Log.i("fnsdk", "=== fnsdk receive event=" + eventName + ", state=" + eventState + ", data=" + eventData);

                // The name is checked again even though the observer is registered only for
                // "logout". Only eventState "1" counts, and other states are logged and ignored.
                if (eventName.equalsIgnoreCase("logout") &&
                        "1".equalsIgnoreCase(eventState)) {
                    //注销回调
                    LogUtil.i("tool: receive logout event from fnsdk");

                    if ("true".equalsIgnoreCase(FNToolConfig.isReportOnline)) {
                        mUid = "";
                        isLoginFinished = false;
                        // Stops further online_heartbeat reports until logEnterGame or onResume
                        // starts them again.
                        AlarmScheduler.cancelHeartbeat(mActivity);
                    }
                }
            }
        };

        // This one-element array limits this listener to logout events.
        String[] eventNameArr = {"logout"};
        FNEventManager.getInstance().addObserver(eventNameArr, listener);
    }

    /**
     * Reports a DLC purchase start as a recharge_log event. Price and orderId come from the JSON
     * in eventData, mPrice is neither read nor changed, and no config switch gates this report.
     */
    private void registerDlcPurchaseStartCallback() {
        SsjjFNListener listener = new SsjjFNListener() {
            @Override
            public void onCallback(int retCode, String msg, SsjjFNParams extraParams) {
                if (extraParams == null) return;

                String eventName = extraParams.get("eventName");
                String eventState = extraParams.get("eventState");
                String eventData = extraParams.get("eventData");

                Log.i("fnsdk", "=== fnsdk receive event=" + eventName + ", state=" + eventState + ", data=" + eventData);

                if (eventName.equalsIgnoreCase("onDlcPurchaseStart") &&
                        "1".equalsIgnoreCase(eventState)) {
                    //DLC购买开始回调
                    SsjjFNParams params = new SsjjFNParams();
                    // eventData is expected to be a JSON string holding price and orderId.
                    params.fromJson(eventData);

                    // Declared final so the anonymous callback can capture them after this method
                    // returns.
                    final String price = params.get("price");
                    final String orderId = params.get("orderId");

                    Log.i("fnsdk", "DLC购买开始回调中获取到orderId：" + orderId + "， price=" + price);

                    //report event
                    EventReporter.getInstance().getCommonParamsAsync(mActivity, new EventReporter.CommonParamsCallback() {
                        @Override
                        public void onResult(JSONObject commonParams) {
                            try {
                                commonParams.put("event_id", EVENT_ID_PAY_ORDER);
                                commonParams.put("uid", mUid);
                                commonParams.put("order_id", orderId);
                                // amount is the raw price string from the event, whereas the
                                // create_order path sends the float mPrice.
                                commonParams.put("amount", price);
                                commonParams.put("recharge_time", commonParams.getInt("event_time"));
                                //do report
                                EventReporter.getInstance().reportEvent(mActivity, commonParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };

        String[] eventNameArr = {"onDlcPurchaseStart"};
        FNEventManager.getInstance().addObserver(eventNameArr, listener);
    }

    /**
     * Mirrors the start observer but sends recharge_complete. It is likewise ungated and leaves
     * mPrice unchanged.
     */
    private void registerDlcPurchaseSuccessCallback() {
        SsjjFNListener listener = new SsjjFNListener() {
            @Override
            public void onCallback(int retCode, String msg, SsjjFNParams extraParams) {
                if (extraParams == null) return;

                String eventName = extraParams.get("eventName");
                String eventState = extraParams.get("eventState");
                String eventData = extraParams.get("eventData");

                Log.i("fnsdk", "=== fnsdk receive event=" + eventName + ", state=" + eventState + ", data=" + eventData);

                if (eventName.equalsIgnoreCase("onDlcPurchaseSuccess") &&
                        "1".equalsIgnoreCase(eventState)) {
                    //DLC购买成功回调
                    SsjjFNParams params = new SsjjFNParams();
                    params.fromJson(eventData);

                    // Both values come from eventData. If a key is absent, put stores whatever get
                    // returns for it.
                    final String price = params.get("price");
                    final String orderId = params.get("orderId");

                    Log.i("fnsdk", "DLC购买成功回调中获取到orderId：" + orderId + "， price=" + price);

                    //report event
                    EventReporter.getInstance().getCommonParamsAsync(mActivity, new EventReporter.CommonParamsCallback() {
                        @Override
                        public void onResult(JSONObject commonParams) {
                            try {
                                commonParams.put("event_id", EVENT_ID_PAY_SUCCESS);
                                commonParams.put("uid", mUid);
                                commonParams.put("order_id", orderId);
                                commonParams.put("amount", price);
                                commonParams.put("recharge_time", commonParams.getInt("event_time"));
                                //do report
                                EventReporter.getInstance().reportEvent(mActivity, commonParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };

        String[] eventNameArr = {"onDlcPurchaseSuccess"};
        FNEventManager.getInstance().addObserver(eventNameArr, listener);
    }

    /**
     * Reports an order placed through the normal pay flow. orderId comes from extraParams itself,
     * not from eventData, and the amount comes from the last pay call.
     */
    private void registerCreateOrderCallback() {
        SsjjFNListener listener = new SsjjFNListener() {
            @Override
            public void onCallback(int retCode, String msg, SsjjFNParams extraParams) {
                if (extraParams == null) return;

                String eventName = extraParams.get("eventName");
                String eventState = extraParams.get("eventState");
                String eventData = extraParams.get("eventData");

                Log.i("fnsdk", "=== fnsdk receive event=" + eventName + ", state=" + eventState + ", data=" + eventData);

                if (eventName.equalsIgnoreCase("create_order") &&
                        "1".equalsIgnoreCase(eventState)) {
                    //請求下單
                    final String orderId = extraParams.get("orderId");

                    // Logged before the price check, so an order id shows in the log even when no
                    // report follows.
                    Log.i("fnsdk", "下单回调中获取到orderId：" + orderId);

                    try {
                        // Skipped when pay was not called, got a null product or an unparsable
                        // price, or when order reporting is disabled.
                        if (mPrice != 0 && "true".equalsIgnoreCase(FNToolConfig.isReportPayOrder)) {
                            //report event
                            EventReporter.getInstance().getCommonParamsAsync(mActivity, new EventReporter.CommonParamsCallback() {
                                @Override
                                public void onResult(JSONObject commonParams) {
                                    try {
                                        commonParams.put("event_id", EVENT_ID_PAY_ORDER);
                                        commonParams.put("uid", mUid);
                                        commonParams.put("order_id", orderId);
                                        // The value is read when the callback runs, so a pay call
                                        // between create_order and this callback changes the
                                        // amount sent.
                                        commonParams.put("amount", mPrice);
                                        commonParams.put("recharge_time", commonParams.getInt("event_time"));
                                        //do report
                                        EventReporter.getInstance().reportEvent(mActivity, commonParams);

                                        // Reached only if every put, getInt and reportEvent
                                        // succeeds. On an exception mPrice keeps its value, and
                                        // the next create_order reports it again.
                                        mPrice = 0;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        String[] eventNameArr = {"create_order"};
        FNEventManager.getInstance().addObserver(eventNameArr, listener);
    }

    /**
     * Only logs; the exit listener is never called.
     */
    @Override
    public void exit(SsjjFNExitListener listener) {
        LogUtil.i("tool: exit");
    }

    /**
     * Stores the uid, marks login as finished and passes the uid to EventReporter on the calling
     * thread. The user_login_success report is then posted to the UI thread.
     */
    @Override
    public void logLoginFinish(String tokenOrUid) {
        this.mUid = tokenOrUid;

        LogUtil.i("tool: logLoginFinish(" + this.mUid + ")");
        isLoginFinished = true;
        EventReporter.getInstance().setUid(mUid);

        // Throws if neither init nor login has stored an activity yet.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("true".equalsIgnoreCase(FNToolConfig.isReportLoginFinish)) {
                        //report event
                        EventReporter.getInstance().getCommonParamsAsync(mActivity, new EventReporter.CommonParamsCallback() {
                            @Override
                            public void onResult(JSONObject commonParams) {
                                try {
                                    //log login finish
                                    commonParams.put("event_id", EVENT_ID_LOGIN);
                                    commonParams.put("uid", mUid);
                                    // last_login_time is the same value as event_time.
                                    commonParams.put("last_login_time", commonParams.getInt("event_time"));

                                    //do report
                                    EventReporter.getInstance().reportEvent(mActivity, commonParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only records the activity; the posted Runnable does nothing.
     */
    @Override
    public void login(Activity activity) {
        this.mActivity = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void share(Activity activity) {

    }

    /**
     * On code 1 with a content object, sets mUid from "uid" and mUsername from "name"; any other
     * code changes nothing. If uid parses but name is missing, the catch leaves mUid updated and
     * mUsername unchanged. Input that is not JSON, or has no integer code, is caught and printed.
     */
    @Override
    public void setOauthData(Activity context, String oauthData) {
        try {
            JSONObject retJson = new JSONObject(oauthData);
            int code = retJson.getInt("code");

            if (code == 1) {
                //登录成功
                if (retJson.has("content")) {
                    JSONObject contentJson = retJson.getJSONObject("content");

                    mUid = contentJson.getString("uid");
                    mUsername = contentJson.getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {

    }

    @Override
    public void setUserListener(SsjjFNUserListener listener) {

    }

    @Override
    public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {
        // The log shows the price from the previous pay call, because parsing happens afterwards.
        LogUtil.i("tool: pay -> " + product + ", price: " + mPrice);

        if (product != null) {
            try {
                // For example, "6.00" becomes 6.0f. A parse failure is swallowed and leaves the
                // previous mPrice in place.
                mPrice = Float.parseFloat(product.price);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void showUserCenter(Activity activity) {

    }

    @Override
    public void showGameCenter(Activity activity) {

    }

    @Override
    public void showBBS(Activity activity) {

    }

    @Override
    public void showFloatBar(Activity activity) {

    }

    @Override
    public void hideFloatBar(Activity activity) {

    }

    @Override
    public boolean isSurportFunc(String funcName) {
        // Returns false for every name, so callers treat no optional function as supported.
        return false;
    }

    @Override
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {

    }

    /**
     * Stores role and server, pushes both ids to EventReporter, then sends role_create_success
     * with reg_time set from event_time. Unlike the login report, this runs on the calling thread.
     */
    @Override
    public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
        this.mRoleId = roleId;
        this.mRoleName = roleName;
        this.mServerId = serverId;

        EventReporter.getInstance().setRoleId(mRoleId);
        EventReporter.getInstance().setServerId(mServerId);

        try {
            if ("true".equalsIgnoreCase(FNToolConfig.isReportCreateRole)) {
                //report event
                EventReporter.getInstance().getCommonParamsAsync(mActivity, new EventReporter.CommonParamsCallback() {
                    @Override
                    public void onResult(JSONObject commonParams) {
                        try {
                            //log create role
                            commonParams.put("event_id", EVENT_ID_CREATE_ROLE);
                            commonParams.put("uid", mUid);
                            commonParams.put("reg_time", commonParams.getInt("event_time"));

                            //do report
                            EventReporter.getInstance().reportEvent(mActivity, commonParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the stored ids and pushes them to EventReporter without sending any report.
     */
    @Override
    public void logSelectServer(String roleId, String roleName, String serverId) {
        this.mRoleId = roleId;
        this.mUsername = roleName;
        this.mServerId = serverId;

        EventReporter.getInstance().setRoleId(mRoleId);
        EventReporter.getInstance().setServerId(mServerId);
    }

    @Override
    public void logRoleLevel(String roleLevel, String serverId) {
        this.mRoleLevel = roleLevel;
        this.mServerId = serverId;

        // Pushes the role id from the last logCreateRole, logSelectServer or logEnterGame call. roleLevel is only
        // stored locally.
        EventReporter.getInstance().setRoleId(mRoleId);
        EventReporter.getInstance().setServerId(mServerId);
    }

    /**
     * Stores all role fields and pushes the ids to EventReporter. It then sends enter_game and, if
     * online reporting is on, starts the heartbeat whether or not logLoginFinish has run.
     */
    @Override
    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        this.mRoleId = roleId;
        this.mRoleName = roleName;
        this.mRoleLevel = roleLevel;
        this.mServerId = serverId;

        EventReporter.getInstance().setRoleId(mRoleId);
        EventReporter.getInstance().setServerId(mServerId);

        try {
            if ("true".equalsIgnoreCase(FNToolConfig.isReportEnterGame)) {
                //report event
                EventReporter.getInstance().getCommonParamsAsync(mActivity, new EventReporter.CommonParamsCallback() {
                    @Override
                    public void onResult(JSONObject commonParams) {
                        try {
                            //log enter game
                            commonParams.put("event_id", EVENT_ID_ENTER_GAME);
                            commonParams.put("uid", mUid);
                            // enter_time is the same value as event_time.
                            commonParams.put("enter_time", commonParams.getInt("event_time"));

                            //do report
                            EventReporter.getInstance().reportEvent(mActivity, commonParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Shares a try with the report above, so a synchronous exception from
            // getCommonParamsAsync skips starting the heartbeat. A failure inside the async
            // callback does not.
            if ("true".equalsIgnoreCase(FNToolConfig.isReportOnline)) {
                //start report heart beat
                AlarmScheduler.startHeartbeat(mActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets 1 on start, restart and resume and 2 on stop, and leaves the state unchanged on pause.
     * HeartbeatReceiver sends this value as is_foreground.
     */
    @Override
    public void onStart() {
        EventReporter.getInstance().setOnlineState(1);
    }

    @Override
    public void onRestart() {
        EventReporter.getInstance().setOnlineState(1);
    }

    @Override
    public void onResume() {
        EventReporter.getInstance().setOnlineState(1);

        try {
            if ("true".equalsIgnoreCase(FNToolConfig.isReportOnline)) {
                // Re-ensures the heartbeat only between logLoginFinish and a logout event, and
                // passes the application context rather than the activity. Exceptions here are
                // swallowed without logging.
                if (mActivity != null && isLoginFinished) {
                    //start report heart beat
                    AlarmScheduler.ensureHeartbeatRunning(mActivity.getApplicationContext());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // Marks the game as backgrounded, so later heartbeats report is_foreground 2 until
        // onStart, onRestart or onResume sets 1.
        EventReporter.getInstance().setOnlineState(2);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
