/*
 * Two independent static steps for in-app upgrade. downloadLatestVersion starts an asynchronous
 * GET through the OkHttp wrapper and leaves progress and saving the file to the callback. install
 * hands an APK file that is already on disk to the system installer.
 */
package com.calsalia.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.calsalia.version.http.FileCallBack;
import com.calsalia.version.http.OkHttpUtils;

import java.io.File;

/**
 * 应用内升级: 下载新版本安装包并调起系统安装
 */
public class VersionManager {

    /**
     * 下载安装包, 进度和结果通过callback回调
     */
    public static void downloadLatestVersion(String url, FileCallBack callback) {
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    /**
     * 调起系统安装界面; Android 7.0及以上通过FileProvider(包名 + ".provider")提供文件Uri
     */
    public static void install(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // installer activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName().concat(".provider"), apkFile);
            // The read grant lets the installer open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        // This MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
