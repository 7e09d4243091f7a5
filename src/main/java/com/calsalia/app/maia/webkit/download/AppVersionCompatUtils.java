/*
 * Builds a Uri for a downloaded file: a FileProvider content Uri on Android 7.0 and later, and a
 * plain file Uri before that.
 */
package com.calsalia.app.maia.webkit.download;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Android 7.0 及以上通过 FileProvider 获取文件 Uri，之前的版本直接使用 file:// Uri
 */
class AppVersionCompatUtils {
    private Context context;
    public AppVersionCompatUtils(Context context) {
        this.context = context;
    }

    public Uri getUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".provider", so it must match a FileProvider
            // declared with that authority.
            uri = FileProvider.getUriForFile(context, context.getPackageName().concat(".provider"), file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
