package com.calsalia.basiclib.review.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding in UTF-8 (application/x-www-form-urlencoded: a space is "+").
 */
public final class EncodeUtils {

    private static final String UTF_8 = "UTF-8";

    private EncodeUtils() {
    }

    /**
     * "" for null; otherwise the encoded text.
     */
    public static String urlEncode(String input) {
        if (input == null) {
            return "";
        }
        try {
            return URLEncoder.encode(input, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "" for null; text that is not valid encoding (a stray "%") comes back unchanged.
     */
    public static String urlDecode(String input) {
        if (input == null) {
            return "";
        }
        try {
            return URLDecoder.decode(input, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return input;
        }
    }
}
