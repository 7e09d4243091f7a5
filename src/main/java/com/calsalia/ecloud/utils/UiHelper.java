/*
 * Reports the screen size in pixels from the application context's display metrics, through one
 * lazily created shared instance.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 界面尺寸工具
 */
public class UiHelper {

    private static UiHelper instance;
    private final Context mContext;

    private UiHelper(Context context) {
        // Keeps the application context rather than the caller's, so the shared instance holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance; contexts passed later are ignored.
     */
    public static UiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UiHelper(context);
        }
        return instance;
    }

    /**
     * Puts the screen width into size[0] and its height into size[1], in pixels.
     */
    public void getScreenSize(int[] size) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
    }
}
