/* Stand-in for the IM SDK's UI kit (not served by any registry): the icon of a file by its name's extension, and
 * file sizes as text. */
package io.rong.imkit.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.R;

public class FileTypeUtils {
    private static final List<String> PICTURES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOCUMENTS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "wps");
    private static final List<String> MEDIA = Arrays.asList("mp3", "wav", "amr", "aac", "mp4", "avi", "mov", "3gp", "mkv");

    public static int fileTypeImageId(String fileName) {
        int dot = fileName != null ? fileName.lastIndexOf('.') : -1;
        String ext = dot >= 0 ? fileName.substring(dot + 1).toLowerCase(Locale.US) : "";
        if (PICTURES.contains(ext)) {
            return R.drawable.rc_file_icon_picture;
        } else if (ext.equals("pdf")) {
            return R.drawable.rc_file_icon_pdf;
        } else if (DOCUMENTS.contains(ext)) {
            return R.drawable.rc_file_icon_doc;
        } else if (MEDIA.contains(ext)) {
            return R.drawable.rc_file_icon_media;
        }
        return R.drawable.rc_file_icon_else;
    }

    /** e.g. "512 B", "1.50 KB", "2.00 MB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2f KB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2f MB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2f GB", size / 1024f / 1024f / 1024f);
    }
}
