package com.calsalia.app.maia.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description: 文件工具
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the whole stream into file, creating its folder and replacing what was there, and
     * closes the stream.
     */
    public static void writeFile(File file, InputStream in) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * The folder the camera writes pictures for a web page into.
     */
    public static String getOpenImgPath(Context context) {
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * name and extension as a file name: ("a1", "jpg") gives "a1.jpg".
     */
    public static String getDownloadFileName(String name, String extension) {
        return name + "." + extension;
    }
}
