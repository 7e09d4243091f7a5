package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 安装新版本
 */
public class InstallUtils {

    /**
     * Hands the download address of the new version to the browser, which downloads and installs it.
     */
    public static void browserInstall(Activity activity, String downloadUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}
