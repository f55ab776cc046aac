/*
 * String-keyed bag passed between SDK and game: callers put and get values, read booleans
 * leniently, or load a flat JSON object into it.
 */
package com.lanvelor.fnsdk.core;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String key/value parameters that the SDK and the game hand each other.
 */
public class SsjjFNParams {

    /**
     * Insertion order is kept, so toString and map() iteration follow the order keys were first
     * put.
     */
    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public String get(String key) {
        return map.get(key);
    }

    public String get(String key, String defValue) {
        String value = map.get(key);
        return value == null ? defValue : value;
    }

    /**
     * Only "true" or "false" in any letter case are understood; a missing key, "yes" or "1" all
     * yield defValue.
     */
    public Boolean get(String key, Boolean defValue) {
        String value = map.get(key);
        if ("true".equalsIgnoreCase(value)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(value)) {
            return Boolean.FALSE;
        }
        return defValue;
    }

    /**
     * Returns the live backing map, so writes through it change this bag.
     */
    public Map<String, String> map() {
        return map;
    }

    /**
     * Puts the top-level keys of a JSON object, each value as a string. Text that is not a JSON
     * object adds nothing.
     */
    public void fromJson(String json) {
        // The JSONObject is parsed before any put, so malformed text leaves the map exactly as it
        // was.
        try {
            JSONObject jsonObject = new JSONObject(json);
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            // Any failure, including a null argument, is logged and swallowed; the caller gets no
            // signal.
            LogUtil.e("fromJson: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
