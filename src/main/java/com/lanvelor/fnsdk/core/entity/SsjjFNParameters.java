/*
 * Ordered map of URL parameters that SsjjFNUtility.toUrl turns into a query.
 */
package com.lanvelor.fnsdk.core.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered key/value parameters for a URL.
 */
public class SsjjFNParameters {

    private final Map<String, String> map = new LinkedHashMap<String, String>();

    /**
     * A repeated key replaces the value but keeps the key's first position.
     */
    public void add(String key, String value) {
        map.put(key, value);
    }

    /**
     * A null map is ignored; incoming keys overwrite existing ones.
     */
    public void add(Map<String, String> params) {
        if (params != null) {
            map.putAll(params);
        }
    }

    public void remove(String key) {
        map.remove(key);
    }

    public Map<String, String> map() {
        return map;
    }
}
