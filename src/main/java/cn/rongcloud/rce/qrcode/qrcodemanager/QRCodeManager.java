/*
 * Builds and reads the key of a group join code, and draws QR pictures. generateEncodeGroupQR
 * percent-encodes both ids, joins them as name=value pairs and Base64-encodes the result. The two
 * getters reverse this through decodeKey on whatever text was scanned. generateImage renders any
 * string with ZXing and can stamp a logo in the centre. Config writes to static flags, so every
 * Config instance changes the same vibrate and beep settings for the whole process.
 */
package cn.rongcloud.rce.qrcode.qrcodemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码: makes QR pictures, and writes and reads the key of a group's join code. The key is
 * "groupId=<id>&sharerId=<id>" in URL-safe Base64; a scanned text or link carries it as its last
 * "key=" parameter.
 */
public class QRCodeManager {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY = "key=";
    private static final String GROUP_ID = "groupId";
    private static final String SHARER_ID = "sharerId";
    /**
     * URL-safe, with no padding and no line breaks, so the key can sit in a link parameter as is;
     * decodeKey must decode with these same flags.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private static boolean vibrateMode = true;
    private static boolean voiceMode = true;

    public enum QRCodeType {
        GROUP,
        USER
    }

    /**
     * 扫码登录的电脑端平台, named as the login code names it.
     */
    public enum PlatformType {
        Mac("mac"),
        Windows("windows"),
        Web("web");

        private final String platformType;

        PlatformType(String platformType) {
            this.platformType = platformType;
        }

        public String getPlatformType() {
            return platformType;
        }
    }

    /**
     * 扫码设置: whether a successful scan vibrates and beeps.
     */
    public static class Config {
        public Config setVibrateMode(boolean vibrate) {
            vibrateMode = vibrate;
            return this;
        }

        public Config setVoiceMode(boolean voice) {
            voiceMode = voice;
            return this;
        }
    }

    public static String generateEncodeGroupQR(String groupId, String sharerId) {
        // Uri.encode escapes any '&' or '=' inside an id, so decodeKey's split on '&' cannot cut a
        // value apart; ids g1 and u2 give "groupId=g1&sharerId=u2" before encoding.
        String plain = GROUP_ID + "=" + Uri.encode(groupId) + "&" + SHARER_ID + "=" + Uri.encode(sharerId);
        return Base64.encodeToString(plain.getBytes(UTF8), BASE64_FLAGS);
    }

    public static String getGroupIdByEncodeString(String encodeString) {
        return decodeKey(encodeString, GROUP_ID);
    }

    public static String getSharerIdByEncodeString(String encodeString) {
        return decodeKey(encodeString, SHARER_ID);
    }

    private static String decodeKey(String encodeString, String name) {
        if (encodeString == null) {
            return null;
        }
        // The last "key=" in the text wins, so a link with several key parameters yields the final
        // one.
        int start = encodeString.lastIndexOf(KEY);
        if (start < 0) {
            return null;
        }
        String key = encodeString.substring(start + KEY.length());
        // Any parameters after the key are dropped: from "…?a=1&key=abc&b=2" only "abc" is kept.
        int end = key.indexOf('&');
        if (end >= 0) {
            key = key.substring(0, end);
        }
        String plain;
        try {
            // Uri.decode first undoes percent-escaping added by the link. Base64.decode throws
            // IllegalArgumentException on bad input, which returns null like every other miss.
            plain = new String(Base64.decode(Uri.decode(key), BASE64_FLAGS), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with an empty name or no '='. The first pair with the wanted name
            // wins, and its value is percent-decoded back to the raw id.
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    /**
     * The content as a black-on-white QR picture of the given size, with the logo (if any) in the
     * middle; null when the content can't be encoded.
     */
    public static Bitmap generateImage(String content, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // A logo covers the middle, so the code needs more redundancy to stay readable.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            // ZXing throws WriterException when the content doesn't fit, and
            // IllegalArgumentException on bad arguments such as empty content; either way the
            // caller gets null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The matrix is requested at exactly width by height, so each cell maps to one pixel,
        // stored row by row at index y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The logo gets a centred square a fifth of the shorter side. For 500 by 400 that is
            // an 80 pixel square at left 210, top 160, scaled to fit because the source rect is
            // null.
            int side = Math.min(width, height) / 5;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        }
        return bitmap;
    }
}
