package com.calsalia.modulebase.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON answers handed back to web pages.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * {"key": value} as text, e.g. getH5Result("state", "1") gives {"state":"1"}.
     */
    public static String getH5Result(String key, String value) {
        JSONObject result = new JSONObject();
        try {
            result.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return result.toString();
    }
}
