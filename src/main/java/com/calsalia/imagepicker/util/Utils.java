package com.calsalia.imagepicker.util;

import android.content.Context;

/**
 * Size helpers of the picture picker.
 */
public class Utils {

    /** dp to whole pixels on the context's screen, rounded to nearest. */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
