package com.calsalia.ecloud.im.data;

import java.io.File;

/**
 * One row of the phone / SD card file lists: the file, its shown name and whether it is ticked in
 * batch mode.
 */
public class SDItem {

	private final File file;
	private final String name;
	private boolean selected;

	public SDItem(File file, String name, boolean selected) {
		this.file = file;
		this.name = name;
		this.selected = selected;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
