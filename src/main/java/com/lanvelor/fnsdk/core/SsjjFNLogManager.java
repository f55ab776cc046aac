/*
 * Singleton that builds the common log parameters (platform id, device model, OS version, current
 * time) that the SDK adds to its URLs.
 */
package com.lanvelor.fnsdk.core;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

public class SsjjFNLogManager {

    private static final SsjjFNLogManager instance = new SsjjFNLogManager();

    //平台id
    public static String fnPlatId = "";

    private SsjjFNLogManager() {
    }

    public static SsjjFNLogManager getInstance() {
        return instance;
    }

    /**
     * The SDK's common log parameters for a URL.
     */
    public Map<String, String> fillCommonAll() {
        // The LinkedHashMap keeps insertion order, so a query built from it lists fnpid, model,
        // os_version and time in that order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("fnpid", fnPlatId);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        // Whole seconds, not milliseconds; for example 12345 ms becomes "12".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }
}
