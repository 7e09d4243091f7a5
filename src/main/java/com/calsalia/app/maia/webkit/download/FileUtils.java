package com.calsalia.app.maia.webkit.download;

import java.io.File;

/**
 * 下载目录
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * True when the folder exists afterwards (made here with its parents if it was missing).
     */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
