/*
 * Public fields with no logic: url starts as null and every flag starts false until a caller sets
 * it.
 */
package com.lanvelor.common.fn.web.policy;

/**
 * How FNPolicyManager shows a web page.
 */
public class WebViewConfig {

    public String url;
    //true 全屏，false 对话框
    public boolean notDialogMode;
    //false 时竖屏显示，关闭后恢复原方向
    public boolean followAppScreenOrientation;
    public boolean showNavigationBar;
    //返回键关闭页面
    public boolean needBackPressedClose;
    //返回键网页后退
    public boolean needBackPressedBack;
}
