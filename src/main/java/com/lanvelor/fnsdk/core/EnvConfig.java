/*
 * A static map from key to value that any thread may use. Passing null removes the key, since
 * ConcurrentHashMap rejects null values, and getConfig returns null for keys never set.
 */
package com.lanvelor.fnsdk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's configuration, by key, as the core receives it.
 */
public class EnvConfig {

    private static final Map<String, String> configs = new ConcurrentHashMap<String, String>();

    public static void setConfig(String key, String value) {
        if (value == null) {
            configs.remove(key);
        } else {
            configs.put(key, value);
        }
    }

    public static String getConfig(String key) {
        return configs.get(key);
    }
}
