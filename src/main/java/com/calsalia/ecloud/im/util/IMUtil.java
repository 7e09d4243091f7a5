package com.calsalia.ecloud.im.util;

import com.calsalia.ecloud.R;

import java.util.Locale;

/**
 * Helpers of the IM file screens.
 */
public class IMUtil {

	/**
	 * Icon of a file list row for a lower-case suffix (without the dot): "." stands for a folder,
	 * picture suffixes get file_img (the list then loads the picture itself), anything else
	 * file_unknown.
	 */
	public static int getImageId(String suffix) {
		if (".".equals(suffix)) {
			return R.drawable.folder_;
		}
		String s = suffix == null ? "" : suffix.toLowerCase(Locale.US);
		if (s.matches("jpg|jpeg|png|gif|bmp|webp")) {
			return R.drawable.file_img;
		}
		return R.drawable.file_unknown;
	}
}
