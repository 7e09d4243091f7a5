/*
 * Builds a schedule web page URL from the base URL, project path, target page and query
 * parameters. One shared instance collects the page and the parameters through chained calls.
 * create assembles the string and then clears both, so each URL must be set up again before the
 * next create.
 */
package com.calsalia.schedule.business.url;

import android.net.Uri;

import com.calsalia.schedule.util.StringUtils;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ScheduleUrl {
    /**
     * The field is static but is reassigned by the constructor. As a WeakHashMap, it may drop an
     * entry whose key string has no other strong reference.
     */
    private static WeakHashMap<String, String> paramsMap;
    private String targetPage = "";

    private ScheduleUrl() {
        paramsMap = new WeakHashMap<>();
    }

    public static ScheduleUrl instance() {
        return Holder.INSTANCE;
    }

    /**
     * A null key throws; a null value is stored.
     */
    public ScheduleUrl params(String key, String value) {
        if (paramsMap != null) {
            if (key != null) {
                paramsMap.put(key, value);
            } else {
                throw new RuntimeException("key 不能为空");
            }
        }
        return this;
    }

    public ScheduleUrl params(Map<String, String> maps) {
        if (paramsMap != null) {
            paramsMap.putAll(maps);
        }
        return this;
    }

    public ScheduleUrl targetPage(String targetPage) {
        this.targetPage = targetPage;
        return this;
    }

    public String create() {
        if (StringUtils.isEmpty(targetPage)) {
            throw new RuntimeException(" targetPage 不能为空");
        }
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(ScheduleUrlConstants.BASE_URL)
                .append(ScheduleUrlConstants.PROJECT_URI)
                .append(targetPage)
                .append("?");

        if (paramsMap == null || paramsMap.isEmpty()) {
            targetPage = "";
            if (!paramsMap.isEmpty()) {
                paramsMap.clear();
            }
            // With no parameters, the trailing question mark is cut off, leaving the base, project
            // path and page alone.
            return urlBuilder.substring(0, urlBuilder.length() - 1);
        } else {
            Set<Map.Entry<String, String>> entries = paramsMap.entrySet();
            // Parameters follow the map's iteration order, not the order they were added. Values
            // are URL-encoded; keys are appended as they are.
            for (Map.Entry<String, String> entry : entries) {
                urlBuilder.append(entry.getKey())
                        .append("=")
                        .append(Uri.encode(entry.getValue()))
                        .append("&");
            }
        }
        // Clearing the page here makes the next create throw unless targetPage is called again.
        targetPage = "";
        if (!paramsMap.isEmpty()) {
            paramsMap.clear();
        }
        // Cuts the last ampersand: a=1&b=2& becomes a=1&b=2.
        return urlBuilder.substring(0, urlBuilder.lastIndexOf("&"));
    }

    private static class Holder {
        private static final ScheduleUrl INSTANCE = new ScheduleUrl();
    }
}
