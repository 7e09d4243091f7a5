package com.calsalia.jpush;

import java.util.regex.Pattern;

/**
 * Checks for the push service's tag and alias rules.
 */
public class ExampleUtil {

    /**
     * Letters, digits, underscore, Chinese characters and @!#$&*+=.| only.
     */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    /**
     * true when the text is a legal push tag or alias (not empty, allowed characters only).
     */
    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches();
    }
}
