/*
 * Builds a Uri for a local file that can be handed to another app, with its form chosen by the
 * running Android version.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.calsalia.basiclib.base.BaseApplication;

import java.io.File;

/**
 * Android 7.0 及以上通过 FileProvider 获取文件 Uri，之前的版本直接使用 file:// Uri
 */
public class AppVersionCompatUtils {

    public static Uri getUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = BaseApplication.getInstance();
            // The authority is the package name plus .rce.fileprovider and has to match a
            // FileProvider the app declares, and the file must lie under one of that provider's
            // paths.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".rce.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
