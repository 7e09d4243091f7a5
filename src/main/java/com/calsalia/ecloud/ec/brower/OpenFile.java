/*
 * Maps a relative path to a file under the SD card's CTX folder and starts the viewer intent that
 * OpenFiles builds for the first R.array ending list the path matches. The lists are tried in a
 * fixed order, images first and CSV last, so an ending that appears in two lists goes to the
 * earlier one.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Context;

import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.utils.OpenErrorFileTip;
import com.calsalia.ecloud.utils.OpenFiles;

import java.io.File;

/**
 * Opens a file under the SD path's CTX folder with an app chosen by file ending. Unmatched endings
 * and any exception go to OpenErrorFileTip.showNoAppTip.
 */
class OpenFile {

    public OpenFile() {
    }

    public void openFile(String path, Context mContext) {
        System.out.println("3long==>>>>>>>>>>>>>" + path);
        // path is a child of the CTX folder, e.g. "docs/a.pdf" becomes <SD path>/CTX/docs/a.pdf; a
        // null path throws here, outside the try.
        File file = new File(DeviceInfoUtils.getSDPath()
                + "/CTX/"
                , path);
        try {

            // startActivity throws when no app handles the intent, and the catch below sends that
            // case to the same no-app tip as an unknown ending.
            if (checkEndsWithInStringArray(path, mContext.getResources()
                    .getStringArray(R.array.fileEndingImage))) {

                mContext.startActivity(OpenFiles.getImageFileIntentWithFileUri(file));

            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingWebText))) {
                mContext.startActivity(OpenFiles.getHtmlFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingPackage))) {
                mContext.startActivity(OpenFiles.getApkFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingAudio))) {
                mContext.startActivity(OpenFiles.getAudioFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingVideo))) {
                mContext.startActivity(OpenFiles.getVideoFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingText))) {
                mContext.startActivity(OpenFiles.getTextFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingPdf))) {
                mContext.startActivity(OpenFiles.getPdfFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingWord))) {
                mContext.startActivity(OpenFiles.getWordFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingExcel))) {
                mContext.startActivity(OpenFiles.getExcelFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingPPT))) {
                mContext.startActivity(OpenFiles.getPPTFileIntent(file));
            } else if (checkEndsWithInStringArray(path, mContext
                    .getResources().getStringArray(R.array.fileEndingCSV))) {
                mContext.startActivity(OpenFiles.getCSVFileIntent(file));
            } else {

                // Reached when no list matches; the absolute path is passed so the tip can show
                // it.
                OpenErrorFileTip.showNoAppTip(mContext,
                        file.getAbsolutePath());
            }
        } catch (Exception e) {
            OpenErrorFileTip.showNoAppTip(mContext, file.getAbsolutePath());
        }
    }

    /**
     * 查看 字符串path是否是以 字符串数组endings任意一个字符串结尾，到没有必要对path字符串进行分割
     *
     * @param path    eg.file.file
     * @param endings eg.".file"
     */
    private boolean checkEndsWithInStringArray(String path, String[] endings) {
        // String.endsWith is case-sensitive, so "A.PDF" matches only if a list holds that exact
        // case; an empty list returns false.
        for (String str : endings) {
            if (path.endsWith(str)) {
                return true;
            }
        }
        return false;
    }

}
