/*
 * Draws a 120x120 letter avatar: one character picked from the name is painted in white on a
 * background colour chosen from the last character of the user id. getAscii turns that character's
 * bytes into an int, and getColorRGB folds the int into one of six colours, so the same id always
 * gets the same colour.
 */
package cn.rongcloud.rce.im;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.RceLibMisc;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;

public class CustomPortraitGenerator implements RceLibMisc.CustomPortraitGenerator {
    @NonNull
    @Override
    public Bitmap getPortrait(String name, String userId) {

        String title = null;
        if (!TextUtils.isEmpty(name)) {
            // When isChinese accepts the name, its last character is used, otherwise its first;
            // only a single ASCII letter is upper-cased, so "bob" gives "B" while "1x" keeps "1".
            if (DefaultPortraitGenerate.isChinese(name)) {
                title= String.valueOf(name.charAt(name.length() - 1));
            } else {
                title= String.valueOf(name.charAt(0));
                if (title.matches("[a-zA-Z]")) {
                    title= title.toUpperCase();
                }
            }

        }
        if (title == null) {
            title = "A";
        }

        String bgColor = getColorRGB(userId);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(55);
        paint.setAntiAlias(true);
        int width = 120;
        int height = 120;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.parseColor(bgColor));
        Rect rect = new android.graphics.Rect();
        paint.getTextBounds(title, 0, title.length(), rect);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float baseLineY =  Math.abs(fontMetrics.ascent) / 2;
        int left = (int) ((width- paint.measureText(title)) / 2);
        // The baseline sits half the ascent below the vertical centre of 60, lifted by 6 px; with
        // an ascent of -50 that is 60 + 25 - 6 = 79.
        int top = (int) (60+ baseLineY-6);
        canvas.drawText(title, left, top, paint);
        return image;
    }

    /**
     * An empty or null id gets "#75B6F0", which is also the first entry; otherwise the last
     * character's code picks an entry, e.g. 'a' (97) gives 97 % 6 = 1, "#EEAE5B".
     */
    private static String getColorRGB(String userId) {
        String color = "#75B6F0";
        String[] colors = {"#75B6F0","#EEAE5B","#60BBF2","#F27C60","#F16E6E","#609AF2"};
        if (TextUtils.isEmpty(userId)){
            return color;
        }else{
            int ascii = getAscii(userId.charAt(userId.length()-1));
            // Adding 6 before the second modulo keeps the index in 0..5 even when getAscii returns
            // a negative value.
            color = colors[(ascii % 6 + 6) % 6];
            return color;
        }
    }
    /*
        * 根据一个char获取ASCII码
       */
    private static int getAscii(char origin) {
        String str = String.valueOf(origin);
        // getBytes uses the platform default charset, so the byte count depends on it; a character
        // encoded in more than two bytes falls to the last branch and yields 0, which picks the
        // first colour.
        byte[] origin_buf = str.getBytes();
        if (origin_buf.length == 1) {
            return (int) origin_buf[0];
        } else if (origin_buf.length == 2) {
            return (origin_buf[0]+256)*256 + (origin_buf[1]+256) - 65536;
        } else
        return 0;
    }
}
