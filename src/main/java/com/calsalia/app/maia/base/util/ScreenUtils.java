/*
 * Converts dp to whole pixels, rounding half up: 3 dp at density 1.5 is 4.5, plus 0.5, so 5.
 */
package com.calsalia.app.maia.base.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dpToPxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
