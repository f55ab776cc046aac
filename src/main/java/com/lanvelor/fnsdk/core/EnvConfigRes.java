/*
 * Holds one public static flag that any code may change; it is false by default.
 */
package com.lanvelor.fnsdk.core;

public class EnvConfigRes {

    //小米横屏分享时不先转竖屏
    public static boolean noFitXiaomiShare = false;
}
