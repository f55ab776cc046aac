/*
 * Public, non-final static strings that FNToolAdapter reads at call time. Each isReport switch
 * enables its report only when it equals "true" ignoring case, and fn_pluginTag is logged in init.
 * Because these fields are not final, they can be changed at runtime before the matching adapter
 * call.
 */
package com.lanvelor.fnsdk.tool.xm_game_data_center;

public class FNToolConfig {

    public static String VERSION = "20260129";

    //插件的id
    public static String fn_pluginId = "362";

    //插件的唯一标识
    public static String fn_pluginTag = "xm_game_data_center";

    //渠道名称
    public static String fnChannelName = "九游";

    //游戏自己的渠道id
    public static String gameChannelId = "5";

    //是否上报打开应用事件
    public static String isReportOpenApp = "true";

    //是否上报登录完成事件
    public static String isReportLoginFinish = "true";

    //是否上报创建角色事件
    public static String isReportCreateRole = "true";

    //是否上报进入游戏事件
    public static String isReportEnterGame = "true";

    //是否上报心跳(在线)事件
    public static String isReportOnline = "true";

    //是否上报下单事件
    public static String isReportPayOrder = "true";

    public static String isTesterServer = "false";

    //数据中心上报地址
    public static String reportUrl = "https://data-center.example/report";
}
