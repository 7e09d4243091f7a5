/*
 * Checks two helpers from the network package. Md5Util.getMD5 must return digests as lowercase
 * hex, and GZIPUtils must spot a gzip Content-Encoding header and restore a gzip-packed body byte
 * for byte.
 */
package com.calsalia.modulebase.data.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsalia.modulebase.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

import okhttp3.Headers;
import org.junit.Test;

/**
 * The header interceptor signs every request with Md5Util and unpacks gzip replies.
 */
public class RequestSigningTest {

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        // Both expected digests are 32 lowercase hex characters and contain the bytes 00 and 04,
        // so uppercase output or a formatter that drops leading zeros would fail.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.getMD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getMD5("abc"));
    }

    @Test
    public void gzipRepliesAreRecognisedAndUnpacked() throws Exception {
        // The body holds non-ASCII text, so the round trip also checks that multi-byte UTF-8
        // sequences come back intact.
        byte[] plain = "{\"code\":\"0\",\"msg\":\"成功\"}".getBytes(Charset.forName("UTF-8"));
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(packed);
        gzip.write(plain);
        // close() writes the gzip trailer, so the packed bytes must only be read after it.
        gzip.close();

        // isGzip decides from the headers alone, and a JSON Content-Type with no Content-Encoding
        // does not count.
        assertTrue(GZIPUtils.isGzip(Headers.of("Content-Encoding", "gzip")));
        assertFalse(GZIPUtils.isGzip(Headers.of("Content-Type", "application/json")));
        assertArrayEquals(plain, GZIPUtils.uncompress(packed.toByteArray()));
    }
}
