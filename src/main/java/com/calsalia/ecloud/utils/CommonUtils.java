package com.calsalia.ecloud.utils;

import android.text.TextUtils;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * Whether the path is a web address (http or https) rather than a local file.
     */
    public static boolean checkUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
