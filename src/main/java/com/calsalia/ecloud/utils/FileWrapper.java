/*
 * Holds a File and orders it against another by plain String comparison of the file names alone,
 * ignoring the path, for listSortedFiles.
 */
package com.calsalia.ecloud.utils;

import java.io.File;

class FileWrapper implements Comparable {
	
	private final File file;
	
	public FileWrapper(File file) {
		this.file = file;
	}

	@Override
	public int compareTo(Object another) {
		FileWrapper wrappedAnother = (FileWrapper)another;
		
		if(this.file.getName().compareTo(wrappedAnother.getFile().getName()) > 0)
			return 1;
		if(this.file.getName().compareTo(wrappedAnother.getFile().getName()) < 0)
			return -1;
		else return 0;
	}
	
	public File getFile() {
		return file;
	}

}
