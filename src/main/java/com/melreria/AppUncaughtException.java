/*
 * Installs itself as the process-wide default uncaught-exception handler the first time
 * getInstance runs, and remembers the handler that was in place before. On a crash it writes a
 * report file with the time, the device and the stack trace into the app's files directory. It
 * then calls the optional registered callback and finally passes the exception on to the previous
 * handler. getInstance refreshes the stored context on every call, and getCrashReportFiles lists
 * the reports left behind.
 */
package com.melreria;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获: 成为线程的默认处理器, 崩溃时把报告(时间、设备、堆栈)写入应用的files目录,
 * 通知注册的处理器, 再交给原来的默认处理器.
 */
public class AppUncaughtException implements Thread.UncaughtExceptionHandler {

	/** 崩溃报告文件的后缀 */
	private static final String CRASH_REPORTER_EXTENSION = ".cr";

	private static AppUncaughtException instance;

	private final Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private UncaughtExceptionHandler mHandler;

	public interface UncaughtExceptionHandler {
		void uncaughtException(AppUncaughtException handler, Throwable ex);
	}

	private AppUncaughtException() {
		// Captured before replacing it so the crash can still reach the earlier handler; this
		// constructor runs once, from getInstance.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized AppUncaughtException getInstance(Context context) {
		if (instance == null) {
			instance = new AppUncaughtException();
		}
		// Only the application context is kept, so this static singleton holds no activity.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	public void setUncaughtExceptionHandler(UncaughtExceptionHandler handler) {
		mHandler = handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is saved first, so a callback or a previous handler that ends the process
		// cannot stop it being written.
		saveCrashReport(ex);
		if (mHandler != null) {
			mHandler.uncaughtException(this, ex);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存崩溃报告
	 */
	private void saveCrashReport(Throwable ex) {
		// The timestamp goes down to milliseconds, so two crashes within the same second still get
		// different file names of the form crash-yyyyMMdd-HHmmss-SSS.cr.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		File file = new File(mContext.getFilesDir(), "crash-" + time + CRASH_REPORTER_EXTENSION);
		try (PrintWriter writer = new PrintWriter(new FileOutputStream(file))) {
			writer.println("time=" + time);
			writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有的崩溃报告文件
	 */
	public File[] getCrashReportFiles() {
		// listFiles returns null if the directory cannot be read, so callers may get null rather
		// than an empty array.
		return mContext.getFilesDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		});
	}
}
