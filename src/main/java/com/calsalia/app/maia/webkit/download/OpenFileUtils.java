/*
 * Opens a downloaded file in another app by matching the end of its name against lists of endings
 * from resources, then starting the intent built for that kind of file. The lists are tried in a
 * fixed order, image first and CSV last, and the first match wins. If nothing matches, or if
 * building or starting the intent throws, the user sees a toast saying the file type can't be
 * opened.
 */
package com.calsalia.app.maia.webkit.download;

import android.content.Context;
import android.content.Intent;

import com.calsalia.app.maia.webkit.Logger;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.ToastUtil;

import java.io.File;

/**
 * Holds the context used for resources, for building intents and for starting activities.
 */
public class OpenFileUtils {
    private Context context;
    private static final String TAG = "OpenFileUtils";

    public OpenFileUtils(Context context) {
        this.context = context;
    }


    /**
     * 根据文件后缀选择对应的intent打开网上下载的文件
     *
     * @param file
     */
    public void openFile(File file) {
        // A null file is only logged and returns, with no toast.
        if (file == null) {
            Logger.e("File is null.");
            return;
        }
        // One creator is built per call and used by whichever branch matches.
        FileIntentCreator fileIntentCreator = new FileIntentCreator(context);
        try {
            // Each branch loads its string array only when reached, so a file that matches early
            // never reads the later lists.
            if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingImage))) {
                Intent intent = fileIntentCreator.getImageFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingWebText))) {
                Intent intent = fileIntentCreator.getHtmlFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingPackage))) {
                Intent intent = fileIntentCreator.getApkFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingAudio))) {
                Intent intent = fileIntentCreator.getAudioFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingVideo))) {
                Intent intent = fileIntentCreator.getVideoFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingText))) {
                Intent intent = fileIntentCreator.getTextFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingPdf))) {
                Intent intent = fileIntentCreator.getPdfFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingWord))) {
                Intent intent = fileIntentCreator.getWordFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingExcel))) {
                Intent intent = fileIntentCreator.getExcelFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingPPT))) {
                Intent intent = fileIntentCreator.getPPTFileIntent(file);
                context.startActivity(intent);
            } else if (checkEndsWithInStringArray(file.getName(), context.getResources()
                    .getStringArray(R.array.maia_webkit_fileEndingCSV))) {
                Intent intent = fileIntentCreator.getCSVFileIntent(file);
                context.startActivity(intent);
            } else {
                // Reached when no list matches, for example a name with no ending or an ending
                // found in none of the arrays.
                ToastUtil.show(context, "对不起,您的手机无法打开此类型的文件");
            }
        } catch (Exception e) {
            // Covers any exception from resources, the intent creator or startActivity, such as no
            // app being able to handle the intent, and shows the same message as the no-match
            // case.
            ToastUtil.show(context, "对不起,您的手机无法打开此类型的文件");
        }
    }


    /**
     * Matching is a plain, case-sensitive suffix test on the whole name, so "report.PDF" matches
     * the ending "PDF" but not "pdf"; an empty array returns false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd)) {
                return true;
            }
        }
        return false;
    }
}
