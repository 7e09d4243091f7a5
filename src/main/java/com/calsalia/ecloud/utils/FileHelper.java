/*
 * Manages the app's folder tree on external storage along with a set of file routines. A static
 * initializer creates the root, album and three other folders when the class loads, so those
 * folders exist before any method here runs. Avatars are written and read by user id under the
 * album folder, with a variant prefixed "small" as a second choice. The copy helpers write copies
 * named by timestamp and return the source path when copying fails. The bundled database is copied
 * from assets or unzipped into the app's databases folder, and the remaining helpers format sizes,
 * report free space and store one Base64 text file.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.calsalia.basiclib.utils.DeviceInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.zip.ZipInputStream;

import nochump.util.extend.ZipFileWithPassword;

public final class FileHelper {

	/* 头像，图片，语音，视频，文件 */
	public static final String old_root = "/csair_ecloud/";

	public static final String new_root = "/CTX/";

	/**
	 * Every path constant below except BASE_PATH is built from the same SD path plus new_root, so
	 * changing new_root moves all of them together.
	 */
	public static final String ecloud_root = DeviceInfoUtils.getSDPath() + new_root;

	public static final String ecloud_album = DeviceInfoUtils.getSDPath() + new_root + "album/";

	/**
	 * Contains two %s placeholders that must be filled before use, giving <root>/a/b/images/ for
	 * values a and b; the voice and video templates work the same way, and ECLOUD_FILE has only
	 * one placeholder.
	 */
	public static final String ECLOUD_IMAGE = DeviceInfoUtils.getSDPath() + new_root + "%s/%s/images/";

	public static final String ECLOUD_VOICE = DeviceInfoUtils.getSDPath() + new_root + "%s/%s/voice/";

	public static final String ECLOUD_VIDEO = DeviceInfoUtils.getSDPath() + new_root + "%s/%s/videos/";

	public static final String ECLOUD_FILE = DeviceInfoUtils.getSDPath() + new_root + "%s/attachmen/";

	private static final String wxservice_logo = DeviceInfoUtils.getSDPath() + new_root + "wxservice/";

	private static final String wxservice_news = DeviceInfoUtils.getSDPath() + new_root + "wxnews/";

	private static final String mmtf_image = DeviceInfoUtils.getSDPath() + new_root + "mmtf/";

	public static final String psw = "PASSWORD_PLACEHOLDER";

	/**
	 * This app-scoped folder under the external storage root is built without DeviceInfoUtils,
	 * unlike the constants above, and the static initializer creates it.
	 */
	private final static String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator +
			"Android/data/com.calsalia.ecloud/apps/";

	/**
	 * Saves the bitmap as a JPEG at quality 100 under the name "temp" plus uid and returns that
	 * name, so uid 42 becomes the file temp42. The same name is returned when writing fails, so
	 * the result cannot tell success from failure.
	 */
	public static String writeUserAlbum(String uid, Bitmap bitmap) {
		uid = "temp" + uid;

		FileOutputStream fos = null;
		String file = ecloud_album + uid;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return uid;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return uid;
	}

	/**
	 * 得到用户的头像
	 */
	public static Bitmap readUserAlbum(int uid, int width, int height, int isbig) {
		// An isbig value of 0 reads the full-size file <album>/uid. Any other value prefers
		// <album>/small<uid> and falls back to the full-size file. Returns null when neither file
		// exists or when decoding throws.
		try {

			File file = null;
			if (0 == isbig) {
				file = new File(ecloud_album + uid);
			} else {
				file = new File(ecloud_album + "small" + uid);
				if (!file.exists()) {
					file = new File(ecloud_album + uid);
				}
			}

			if (!file.exists()) {
				return null;
			}

			return ImageUtil.resizeBitmap(file, width, height);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the path of the full-size avatar if it exists, otherwise the path of the small one,
	 * otherwise an empty string. An unmounted card also gives an empty string.
	 */
	public static String getAlbum(int uid) {
		if (isSDCardMounted()) {
			File file = new File(ecloud_album + uid);
			if (file.exists()) {
				return ecloud_album + uid;
			} else {
				File fileout = new File(ecloud_album + "small" + uid);
				if (fileout.exists()) {
					return ecloud_album + "small" + uid;
				} else {
					return "";
				}
			}
		} else {
			return "";
		}
	}

	/**
	 * Works like getAlbum but never falls back to the small variant.
	 */
	public static String getBigAlbum(int uid) {
		if (isSDCardMounted()) {
			File file = new File(ecloud_album + uid);
			if (file.exists()) {
				return ecloud_album + uid;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Uses the same resize path as the id-based overload, but for an explicit file; returns null
	 * for a missing file or on any exception.
	 */
	public static Bitmap readUserAlbum(File file, int width, int height) {
		try {
			if (!file.exists()) {
				return null;
			}

			return ImageUtil.resizeBitmap(file, width, height);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses the stored name as given, so the name returned by writeUserAlbum, with its temp prefix,
	 * removes that file. Nothing happens when the card is unmounted or the file is absent.
	 */
	public static void deleteUserAlbum(String uid) {
		if (isSDCardMounted()) {
			File file = new File(ecloud_album + uid);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Decodes the file already sampled down toward width x height, then scales it to fit those
	 * bounds; the intermediate bitmap is recycled only when scaling returned a non-null bitmap.
	 */
	private static Bitmap readImageFile(String imgFile, int width, int height) {
		Bitmap unscaleBitmap = ScalingUtilities.decodeResource(imgFile, width, height, ScalingUtilities.ScalingLogic.FIT);
		Bitmap bitmap = ScalingUtilities.createScaledBitmap(unscaleBitmap,
				width, height, ScalingUtilities.ScalingLogic.FIT);
		if (bitmap != null) {
			unscaleBitmap.recycle();
		}
		return bitmap;
	}

	/**
	 * 读取图片文件
	 *
	 * @param file
	 */
	public static Bitmap readImageFile(File file, int width, int height) {
		// A missing file returns null before any decoding is attempted.
		if (!file.exists()) {
			return null;
		}
		return readImageFile(file.getAbsolutePath(), width, height);
	}

	static {
        /* Create the root folder if it doesn't exist */
		File appsRoot = new File(BASE_PATH);
		if (!appsRoot.exists()) {
			appsRoot.mkdirs();
		}

		File file = new File(ecloud_root);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			// The empty .nomedia marker tells Android's media scanner to skip this tree, which
			// keeps stored media out of gallery apps; createNewFile leaves an existing marker
			// untouched.
			file = new File(file, ".nomedia");
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		file = new File(ecloud_album);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(wxservice_logo);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(wxservice_news);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(mmtf_image);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Deletes the children depth-first before the directory itself, because File.delete only
	 * removes a directory once it is empty.
	 */
	private static void deleteDir(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; ++i) {
				deleteDir(new File(file, children[i]));
			}
		}
		file.delete();
	}

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSDCardMounted() {
		// Returns true only for the MEDIA_MOUNTED state, so a read-only mount and every other
		// state give false.
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 复制音频文件到指定路径
	 *
	 * @param audio
	 * @param outSrc
	 */
	public static String copyAudioFile(File audio, String outSrc) {
		// Copies the audio into outSrc, creating that folder if needed, under the current time in
		// milliseconds plus .amr, for example 123456.amr. Returns the new absolute path, or the
		// source path if anything throws.
		String fileName = "";
		try {
			File outAudio;
			File outFile = new File(outSrc);
			if (!outFile.exists()) {
				outFile.mkdirs();
			}
			fileName = System.currentTimeMillis() + ".amr";
			outAudio = new File(outSrc, fileName);

			try (FileChannel inputChannel = new FileInputStream(audio).getChannel();
					FileChannel outputChannel = new FileOutputStream(outAudio).getChannel()) {
				// transferTo moves the whole source length in one call, and both channels close
				// when this block ends, before the path is returned.
				inputChannel.transferTo(0L, inputChannel.size(), outputChannel);
			}
			return outAudio.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return audio.getAbsolutePath();
		}
	}

	/**
	 * 复制图片文件到指定路径
	 *
	 * @param image
	 * @param outSrc
	 */
	public static String copyImageFile(File image, String outSrc) {
		try {
			String name = image.getName();
			// Keeps the dot and the original case, so photo.PNG gives .PNG. A name with no dot
			// makes lastIndexOf return -1, substring then throws, and the catch returns the source
			// path.
			String extension = name.substring(name.lastIndexOf("."));

			File outImage;
			File outFile = new File(outSrc);
			if (!outFile.exists()) {
				outFile.mkdirs();
			}
			outImage = new File(outSrc, System.currentTimeMillis() + extension);

			try (FileChannel inputChannel = new FileInputStream(image).getChannel();
					FileChannel outputChannel = new FileOutputStream(outImage).getChannel()) {
				inputChannel.transferTo(0L, inputChannel.size(), outputChannel);
			}
			return outImage.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return image.getAbsolutePath();
		}
	}

	/**
	 * 获取SD卡剩余容量
	 */
	public static long getSDFreeSize() {
		StatFs statFs;
		long sdFreeMB = 0;
		// Free space is given in whole megabytes, rounded down by integer division. For example,
		// 4096-byte blocks with 524288 available make 2147483648 bytes, which is 2048 MB. Returns
		// 0 when getStatFs gives null.
		statFs = ReadStorageUtil.getStatFs(Environment.getExternalStorageDirectory().getPath());
		if (statFs != null) {
			long blockSize = statFs.getBlockSize()/*Byte*/;
			long availableBlocks = statFs.getAvailableBlocks()/*Block*/;
			sdFreeMB = (blockSize * availableBlocks) / 1024/*KB*/ / 1024/*M*/;
		}

		return sdFreeMB;
	}

	/**
	 * 获取文件类型后缀名
	 *
	 * @param filename
	 */
	public static String getExtension(String filename) {
		// Returns the suffix from the last dot, with the dot, in lower case: Report.PDF gives
		// .pdf. Returns null when there is no dot, when the dot comes first as in .nomedia, or
		// when it comes last as in name.
		int mIndex = filename.lastIndexOf('.');
		if (mIndex > 0 && mIndex < filename.length() - 1)
			return filename.substring(mIndex).toLowerCase();
		else
			return null;
	}

	/**
	 * Replaces the app's database file with the copy shipped in assets. Any existing file is
	 * deleted first, then the asset is streamed across in 4 KB chunks; failures are only logged.
	 */
	public static void copyDatabase(Context context) {
		String packageName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String dbDir = "data/data/" + packageName + "/databases/";

		try {
			String outFileName = dbDir + "csair_ecloud.db";
			File dbDirFile = new File(dbDir);
			if (!dbDirFile.exists()) {
				dbDirFile.mkdirs();
			}
			File dbFile = new File(outFileName);
			if (dbFile.exists()) {
				dbFile.delete();
			}
			try (InputStream input = context.getResources().getAssets()
					.open("csair_ecloud.db");
					FileOutputStream fos = new FileOutputStream(outFileName)) {
				byte[] buffer = new byte[4096];
				int count = 0;
				// read returns -1 at the end of the stream, so the > 0 test stops the loop there.
				while ((count = input.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets SQLite's user_version inside a transaction. endTransaction in finally commits, because
	 * setTransactionSuccessful has run, or rolls back if an exception came first. If opening
	 * fails, db stays null and nothing else runs.
	 */
	public static void updateVersion(final String dbPath, final int version) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			db.beginTransaction();
			int oldversion = db.getVersion();
			db.setVersion(version);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Unpacks the archive's first entry into the app's databases folder under the same file name
	 * the asset copy uses, replacing any existing file. IO errors reach the caller.
	 */
	public static void copyZipDatabase(String filePath, Context context) throws IOException {
		String packageName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String dbDir = "data/data/" + packageName + "/databases/";
		unzipSingleFileWithFileName(filePath, dbDir, "csair_ecloud.db");
	}

	/**
	 * 解压zip包中的第一个文件到指定路径
	 */
	private static void unzipSingleFileWithFileName(String zipFile, String defaultFolderPath, String targetFileName) throws IOException {
		// Only the first entry is read; if that entry is a directory, nothing is written.
		// FileOutputStream creates the output file or truncates an existing one.
		File ifile = new File(zipFile);// 输入文件
		File ofile = new File(defaultFolderPath + targetFileName);// 输出文件

		File folderPath = new File(defaultFolderPath);
		if (!folderPath.exists()) {
			folderPath.mkdirs();
		}

		FileOutputStream fos = null;
		ZipInputStream zis = null;

		try {
			zis = new ZipInputStream(new FileInputStream(ifile));
			if (!zis.getNextEntry().isDirectory()) {
				fos = new FileOutputStream(ofile);
				byte[] bytes = new byte[1024 * 4];
				int c;
				while ((c = zis.read(bytes)) != -1) {
					fos.write(bytes, 0, c);
				}
			}
		} catch (Throwable t) {
			// On any error both streams are closed and the original throwable is rethrown; Java's
			// precise rethrow lets this pass the throws clause that names only IOException.
			if (fos != null) fos.close();
			if (zis != null) zis.close();
			throw t;
		}

		if (fos != null) fos.close();
		zis.close();
	}

	/**
	 * 使用密码加密zip文件
	 */
	public static void EncryptWithPsw(String src, String dest, String p) {
		// Passes the source, destination and password p straight to the zip library unchanged.
		ZipFileWithPassword.EncryptZipFile(src, dest, p);
	}

	public static void DecrypttWithPsw(String src, String dest, String p) {
		ZipFileWithPassword.DecryptZipFile(src, dest, p);
	}

	/**
	 * 文件长度(b/k/M/G/T)
	 * 单位 b ；1024b=1k，1024k=1M，1024M=1G,1024G=1T
	 *
	 * @param size
	 */
	public static String getFormatSize(long size) {
		// Divides by 1024 step by step and stops at the first unit whose value is below 1024,
		// rounding half-up to one decimal. For example, 500 stays 500B, 1536 gives 1.5K and
		// 1048576 gives 1.0M.
		double kiloByte = size / 1024.0;
		if (kiloByte < 1) {
			return size + "B";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Passing through Double.toString keeps the short decimal form, so half-up rounding
			// works on a value such as 1.25 instead of its long binary expansion.
			BigDecimal value = new BigDecimal(Double.toString(kiloByte));
			return value.setScale(1, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "K";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal value = new BigDecimal(Double.toString(megaByte));
			return value.setScale(1, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "M";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal value = new BigDecimal(Double.toString(gigaByte));
			return value.setScale(1, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "G";
		}

		BigDecimal value = new BigDecimal(teraBytes);
		return value.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
	}

	/**
	 * 复制单个文件
	 *
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	public static void copyFile(String oldPath, String newPath) {
		// Copies oldPath to newPath byte for byte, creating or truncating the target. Does nothing
		// when the source is missing, and only logs errors.
		try {
			int bytesum = 0;
			int byteread;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; //字节数 文件大小
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}


	/**
	 * Deletes any old base.txt under the root, then writes the whole string as bytes in the
	 * default charset. If storage is not mounted, it writes to the download cache folder instead.
	 */
	public static void saveBase64File(String base) {
		Log.i("ln", "==" + base.length());
		File file = new File(ecloud_root + "base.txt");
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		String filePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filePath = ecloud_root + "base.txt";
		} else {
			filePath = Environment.getDownloadCacheDirectory().toString()
					+ File.separator + "base.txt";
		}
		try {
			File file1 = new File(filePath);
			if (!file1.exists()) {
				File dir = new File(file1.getParent());
				dir.mkdirs();
				file1.createNewFile();
			}
			try (FileOutputStream outStream = new FileOutputStream(file1)) {
				outStream.write(base.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取Base64文件
	 */
	public static String readBase64File() {
		// Reads base.txt as UTF-8 and joins its lines with the line breaks removed. Returns null
		// when the file cannot be opened or read.
		File file = new File(ecloud_root + "base.txt");
		BufferedReader reader = null;
		InputStreamReader isr = null;
		String base = "";
		try {
			isr = new InputStreamReader(new FileInputStream(file), "utf-8");
			reader = new BufferedReader(isr);
			String line = "";
			while ((line = reader.readLine()) != null) {
				base += line;
			}
			Log.i("ln", "=====" + base.length());
			return base;
		} catch (Exception e) {
			Log.i("ln", "=====0000000000000000000000000000000000000000");
			e.printStackTrace();
		} finally {
			// Closing the InputStreamReader also closes the FileInputStream beneath it.
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}
}
