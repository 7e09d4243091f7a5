package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Description: 应用信息
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * The value of the application's meta-data key in the manifest, or null when it is missing.
     */
    public static Object readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
