package com.calsalia.ecloud.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Used by FileUtil.listSortedFiles to leave out hidden entries.
 */
class HideFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		// if the file begins with ., skip it
        return !file.getName().startsWith(".");
	}
	
}
