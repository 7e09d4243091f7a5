package com.calsalia.schedule.util.regex;

import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * @param regex
     * 正则表达式字符串
     * @param input
     * 要匹配的字符串
     * @return 如果str 符合 regex的正则表达式格式,返回true, 否则返回 false;
     */

    private static boolean isMatch(String regex, CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }



    /**
     * Requires an optional minus, digits and an optional fraction, so "-3.5" passes but "1.", ".5"
     * fail; null or empty gives false.
     */
    public static boolean isNum(CharSequence baseStr) {

        return isMatch("^-?\\d+(\\.\\d+)?$", baseStr);

    }







}
