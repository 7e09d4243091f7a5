package io.rongcloud.moment.kit.utils;

import android.content.Context;

/**
 * 系统信息
 */
public class SystemUtils {

    /**
     * The language the app shows, e.g. "zh" or "en".
     */
    public static String getAppLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Height of the status bar in pixels, 0 when the system names none.
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
