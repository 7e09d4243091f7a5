/*
 * Every get method except getImageFileIntentWithFileUri hands its file to view with a fixed MIME
 * type. view builds a view intent around the Uri from AppVersionCompatUtils. The intents are only
 * returned, and the caller starts them.
 */
package com.calsalia.ecloud.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开文件的 Intent: one per kind of file, each viewing the file with its MIME type so that the
 * system offers the apps that handle it.
 */
public class OpenFiles {

    private static Intent view(File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a context that is not an activity start the intent. The read grant lets
        // the chosen app open a content uri from the FileProvider.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(AppVersionCompatUtils.getUri(file), mimeType);
        return intent;
    }

    public static Intent getImageFileIntent(File file) {
        return view(file, "image/*");
    }

    /**
     * Like getImageFileIntent, with a plain file:// address for viewers that take no content uri.
     */
    public static Intent getImageFileIntentWithFileUri(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        return intent;
    }

    public static Intent getHtmlFileIntent(File file) {
        return view(file, "text/html");
    }

    public static Intent getApkFileIntent(File file) {
        return view(file, "application/vnd.android.package-archive");
    }

    public static Intent getAudioFileIntent(File file) {
        return view(file, "audio/*");
    }

    public static Intent getVideoFileIntent(File file) {
        return view(file, "video/*");
    }

    public static Intent getTextFileIntent(File file) {
        return view(file, "text/plain");
    }

    public static Intent getPdfFileIntent(File file) {
        return view(file, "application/pdf");
    }

    /**
     * application/msword is the older .doc type, and the Excel and PowerPoint types below are
     * likewise the older formats.
     */
    public static Intent getWordFileIntent(File file) {
        return view(file, "application/msword");
    }

    public static Intent getExcelFileIntent(File file) {
        return view(file, "application/vnd.ms-excel");
    }

    public static Intent getPPTFileIntent(File file) {
        return view(file, "application/vnd.ms-powerpoint");
    }

    public static Intent getCSVFileIntent(File file) {
        return view(file, "text/csv");
    }
}
