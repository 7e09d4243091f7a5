/*
 * Singleton uncaught-exception handler whose context must be given through init before a crash,
 * since reporting and the toast use it. On a crash it reports the throwable to the analytics agent
 * and prints the stack trace. It shows a toast from a new looper thread and shuts down the log
 * system, then appends a timestamped trace to a daily file under FileHelper.ecloud_root when
 * external storage is mounted. Finally it kills the process.
 */
package com.calsalia.ecloud;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.log.db.LogSystemManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Produces file names of the form yyyy-MM-dd-bug.log, so all crashes on one day append to the
	 * same file.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;

	/**
	 * 获取CrashHandler实例,单例模式
	 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 
	 * 初始化
	 */
	public void init(Context context) {
		mContext = context;
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MobclickAgent.reportError(mContext, ex);
		// handleException itself kills the process once it has finished logging, so the kill below
		// is a second attempt.
		handleException(ex);
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 自定义错误处理,收集错误信息.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		ex.printStackTrace();

		// Toast needs a Looper on its thread, so this thread prepares one and then blocks in
		// loop() to let the toast show.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext, R.string.crash_hint, Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();

		// Database shutdown and the file write run on the crashing thread, before the kill below.
		saveDb(ex);

		// 输出当前日志到文件
		saveCrashInfo2File(ex);

		android.os.Process.killProcess(android.os.Process.myPid());
		return true;
	}

	private void saveDb(Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.close();
			LogSystemManager.getInstance().exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存错误信息到文件中
	 * @param ex
	 */
	private void saveCrashInfo2File(Throwable ex) {

		if(FileHelper.isSDCardMounted()){
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				String stackTrace = sw.toString();

				StringBuffer sb = new StringBuffer();
				Date now = new Date();
				sb.append(now).append("\n");
				sb.append(stackTrace).append("\n");


				File logFile = new File(FileHelper.ecloud_root, dateFormat.format(Calendar.getInstance().getTime()) + "-bug.log");
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				// Opened in append mode so earlier traces in the day's file are kept.
				FileWriter fw = new FileWriter(logFile, true);
				fw.write(sb.toString());
				fw.flush();
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
