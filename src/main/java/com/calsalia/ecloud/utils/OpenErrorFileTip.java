package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.io.File;

/**
 * 无法打开文件时的提示
 */
public class OpenErrorFileTip {

    /**
     * Says that no installed app opens this file and where the file is kept, so it can be opened
     * by hand.
     */
    public static void showNoAppTip(Context context, String path) {
        String message = "没有可以打开此文件的应用，文件保存在：" + path;
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(new File(path).getName())
                    .setMessage(message)
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
