package com.calsalia.basiclib.utils;

/**
 * Number checks.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * true when the text is one or more decimal digits and nothing else (no sign, no point).
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
