/*
 * Produces lowercase hexadecimal MD5 digests of a string, of a Uri's path read as a file, or of a
 * File, and URL-encodes strings as UTF-8. The string and file variants format the digest bytes the
 * same way, and each caught exception ends in an empty string instead of propagating.
 */
package com.calsalia.app.maia.base.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要
 */

public class DigestUtils {

    private static final String TAG = "DigestUtils";

    public static String md5(String pwd) {
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset (UTF-8 on Android), so non-ASCII text
            // hashes in that encoding.
            byte[] result = digest.digest(pwd.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Masking maps a signed byte to 0..255; for example, byte -1 becomes 255 ("ff"),
                // and 10 becomes "a", which is padded to "0a". Every byte therefore yields two
                // characters, giving 32 in total.
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG + " " + e.getMessage());
            return "";
        }
    }

    public static String md5(Uri uri) {
        // Only the Uri's path component is used, and it is read as a local file path.
        File file = new File(uri.getPath());
        return md5(file);
    }

    public static String md5(File file) {
        String value = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only and passes the mapping to the digest in a single
            // update instead of reading it in chunks.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            value = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String urlEncode(String url) {
        try {
            // Uses form-style encoding: spaces become '+' and reserved characters are
            // percent-escaped, so "a b/c" gives "a+b%2Fc".
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e.getMessage());
            return "";
        }
    }

}
