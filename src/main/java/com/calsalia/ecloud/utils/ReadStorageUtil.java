package com.calsalia.ecloud.utils;

import android.os.StatFs;

/**
 * Storage statistics.
 */
class ReadStorageUtil {

    /**
     * StatFs of the file system holding path, or null when the path cannot be read.
     */
    static StatFs getStatFs(String path) {
        try {
            return new StatFs(path);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
