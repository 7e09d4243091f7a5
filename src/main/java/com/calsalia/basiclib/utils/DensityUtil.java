package com.calsalia.basiclib.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversion, rounded to the nearest pixel.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        return toPx(context.getResources().getDisplayMetrics().density, dpValue);
    }

    /**
     * Uses the system display density, so it needs no context.
     */
    public static int dip2px(float dpValue) {
        return toPx(Resources.getSystem().getDisplayMetrics().density, dpValue);
    }

    private static int toPx(float density, float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }
}
