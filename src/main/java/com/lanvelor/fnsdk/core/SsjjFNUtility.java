/*
 * Static helpers used across the SDK: building a URL query from SsjjFNParameters and hashing a
 * file to hex md5.
 */
package com.lanvelor.fnsdk.core;

import com.lanvelor.fnsdk.core.entity.SsjjFNParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

public class SsjjFNUtility {

    /**
     * Hands the text back as given: nothing here is decoded.
     */
    public static String dd(String text) {
        return text;
    }

    /**
     * The url with the parameters URL-encoded as its query.
     */
    public static String toUrl(String url, SsjjFNParameters parameters) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : parameters.map().entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // A null value is written as an empty value, giving "key=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26"; for
                // example "1 x&y" turns into "1+x%26y".
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            // If encoding fails partway, the pairs appended so far are still used below.
            LogUtil.e("toUrl: " + e.getMessage());
        }
        // An empty map leaves the url untouched, with no trailing "?".
        if (query.length() == 0) {
            return url;
        }
        // A url that already holds "?" gets its new pairs joined with "&" instead.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Hex md5 of the file's bytes; null when it can't be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks, so a file of any size is hashed without loading it whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // Covers a missing or unreadable file as well as read errors partway through.
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 prints "ff"; %02x pads, so 10
            // prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
