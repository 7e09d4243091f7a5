/*
 * Holds one null-tolerant emptiness check; text made only of whitespace counts as non-empty.
 */
package com.calsalia.schedule.util;

/**
 * 字符串工具
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * null 或长度为 0 时为空
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
