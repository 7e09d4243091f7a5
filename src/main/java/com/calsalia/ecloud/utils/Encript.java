package com.calsalia.ecloud.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 口令加密: the text is XOR-ed byte by byte with the repeated key and sent as Base64.
 */
public class Encript {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String key, String text) {
        if (text == null) {
            return "";
        }
        byte[] data = text.getBytes(UTF_8);
        byte[] k = key.getBytes(UTF_8);
        for (int i = 0; i < data.length && k.length > 0; i++) {
            data[i] ^= k[i % k.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
