/*
 * Builds view intents that open a downloaded file in another app, chosen by MIME type. Each getter
 * passes its file and a fixed type to one helper. That helper asks the compat helper for the
 * file's URI, so the form of the URI is decided in one place.
 */
package com.calsalia.app.maia.webkit.download;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * The intent that opens a downloaded file in an app for its kind.
 */
class FileIntentCreator {

    private final AppVersionCompatUtils compat;

    FileIntentCreator(Context context) {
        compat = new AppVersionCompatUtils(context);
    }

    private Intent view(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a context that is not an activity. The read grant
        // lets the receiving app open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Data and type are set in one call because setData and setType each clear the other.
        intent.setDataAndType(compat.getUri(file), type);
        return intent;
    }

    Intent getImageFileIntent(File file) {
        return view(file, "image/*");
    }

    Intent getHtmlFileIntent(File file) {
        return view(file, "text/html");
    }

    Intent getApkFileIntent(File file) {
        return view(file, "application/vnd.android.package-archive");
    }

    Intent getAudioFileIntent(File file) {
        return view(file, "audio/*");
    }

    Intent getVideoFileIntent(File file) {
        return view(file, "video/*");
    }

    Intent getTextFileIntent(File file) {
        return view(file, "text/plain");
    }

    Intent getPdfFileIntent(File file) {
        return view(file, "application/pdf");
    }

    Intent getWordFileIntent(File file) {
        return view(file, "application/msword");
    }

    Intent getExcelFileIntent(File file) {
        return view(file, "application/vnd.ms-excel");
    }

    Intent getPPTFileIntent(File file) {
        return view(file, "application/vnd.ms-powerpoint");
    }

    Intent getCSVFileIntent(File file) {
        return view(file, "text/csv");
    }
}
