package com.calsalia.ecloud.utils;

import java.io.File;
import java.util.Comparator;

/**
 * File list order: folders before files, each by name ignoring case.
 */
class FileComparator implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        if (first.isDirectory() != second.isDirectory()) {
            return first.isDirectory() ? -1 : 1;
        }
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
