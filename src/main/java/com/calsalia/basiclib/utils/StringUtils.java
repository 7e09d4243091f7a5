package com.calsalia.basiclib.utils;

/**
 * String checks for server values: null, blank and the text "null" all count as no value.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * true for null, an empty or blank string, or "null" in any case.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * "" where isNull holds, otherwise the string itself.
     */
    public static String repNull(String str) {
        return isNull(str) ? "" : str;
    }

    /**
     * true when Integer.parseInt accepts the (trimmed) text.
     */
    public static boolean canParseInt(String str) {
        if (isNull(str)) {
            return false;
        }
        try {
            Integer.parseInt(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * true when Double.parseDouble accepts the (trimmed) text.
     */
    public static boolean canParseDouble(String str) {
        if (isNull(str)) {
            return false;
        }
        try {
            Double.parseDouble(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
