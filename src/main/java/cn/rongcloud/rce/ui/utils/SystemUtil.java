/*
 * Small view helpers: a dp-to-pixel rounding, a snapshot of an activity's window drawn into a new
 * bitmap, and a blur that shrinks a bitmap and then runs a two-pass box average over its pixels
 * held in an int array.
 */
package cn.rongcloud.rce.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class SystemUtil {

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3 dp at density
     * 2.75 is 8.25, plus 0.5 gives 8.75, which casts to 8.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A picture of what the activity shows, or null while its window has no size yet.
     */
    public static Bitmap getActivityScreenshot(Activity activity) {
        if (activity == null) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        // Checked before createBitmap, which rejects a zero width or height; a window that is not
        // yet laid out reports zero.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Shrinks the picture by scale, then blurs it with a box of the given radius (in pixels of the
     * shrunk picture), once across and once down.
     */
    public static Bitmap getBlurryBitmap(Context context, Bitmap source, int radius, float scale) {
        // Each side is rounded and kept at least 1. A 1080-wide source at scale 0.1 gives 108, and
        // a scale small enough to round to 0 still gives 1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The horizontal pass writes into temp and the vertical pass reads temp back into pixels.
        // The second pass therefore works on the first pass's finished output.
        boxBlur(pixels, temp, width, height, radius, true);
        boxBlur(temp, pixels, width, height, radius, false);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the ends and count tracks its real size, so edge pixels
                // average fewer values: with radius 2, i = 0 averages k = 0..2, three values.
                // Alpha is taken with >>> so it stays unsigned, and the integer division
                // truncates.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
