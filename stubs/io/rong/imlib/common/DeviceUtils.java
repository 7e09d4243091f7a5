/* Stand-in for the IM SDK (not served by any registry): device helpers. */
package io.rong.imlib.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** A short key made from the arguments: the middle 16 hex digits of the MD5 of their concatenation. */
    public static String ShortMD5(String... args) {
        StringBuilder joined = new StringBuilder();
        for (String a : args) {
            joined.append(a);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
