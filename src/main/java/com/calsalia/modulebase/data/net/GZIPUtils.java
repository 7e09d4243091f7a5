package com.calsalia.modulebase.data.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;

/**
 * gzip handling for replies the interceptor reads itself.
 */
public final class GZIPUtils {

    private GZIPUtils() {
    }

    /**
     * true when the Content-Encoding header says gzip.
     */
    public static boolean isGzip(Headers headers) {
        String encoding = headers.get("Content-Encoding");
        return encoding != null && encoding.toLowerCase().contains("gzip");
    }

    /**
     * The inflated bytes; throws IOException when the data is not gzip.
     */
    public static byte[] uncompress(byte[] bytes) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
