/*
 * Sends leveled log messages to Android logcat and, for every level but verbose, also hands a
 * timestamped line to an optional file writer that rotates between two files on external storage.
 * Each level method checks GlobalConfig.LOG_LEVEL, takes the tag and line number from the caller's
 * stack frame, then calls exportLog. exportLog writes only after startExportLog has opened a
 * stream, and it stops once stopExportLog runs or a write fails. All file state is static and
 * shared, and the synchronized methods guard it with the class lock.
 */
package com.dalmelia.apdemo.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogMgr {
	private final static int ERROR = 1;
	private final static int WARN = 2;
	private final static int INFO = 3;
	private final static int DEBUG = 4;
	private final static int VERBOSE = 5;
	private static final int LOG_LEVEL_TO_STORE = DEBUG;
	public static final String SEPARATOR = ",";
	/**
	 * Compared with Utils.getExternalAvailableSize(); the warning in startExportLog reports this
	 * value in megabytes.
	 */
	private static final int MIN_AVAILABLE_STORAGE_FOR_LOG = 20;
	private final static String LOG_FILE_PATH = Environment
			.getExternalStorageDirectory().getPath() + File.separator + "Dalmelia"
			+ File.separator + "APP" + File.separator + "Log";
	private final static String LOG_FILE_1 = LOG_FILE_PATH + File.separator
			+ "AppLog1.log";
	private final static String LOG_FILE_2 = LOG_FILE_PATH + File.separator
			+ "AppLog2.log";

	/**
	 * 日志文件的最大大小（MB）
	 */
	private static final int MAX_LOG_MB = 5;
	/**
	 * 每写入这么多条日志后检查一次文件大小
	 */
	private static final int MAX_LOG_SIZE_PER_TIME = 5000;
	/**
	 * 是否导出log到文件
	 */
	private static boolean isExportLog = false;
	private static File logFile1;
	private static File logFile2;
	/**
	 * Opened by startExportLog and replaced by exportLog when the files rotate; it always points
	 * at the file that currentFileNum names.
	 */
	private static FileOutputStream fosLog;
	/**
	 * 当前写入的日志文件序号：1 或 2
	 */
	private static int currentFileNum = 0;
	/**
	 * Number of lines written since the last size check. The check runs once this passes 5000, so
	 * after 5001 writes, and a file can therefore grow past 5 MB before it is rotated.
	 */
	private static int logCount = 0;

	public synchronized static void startExportLog() {
		// Export stays off when storage is low, so later level calls still reach logcat but skip
		// the file.
		if (Utils.getExternalAvailableSize() < MIN_AVAILABLE_STORAGE_FOR_LOG) {
			w("机器剩余大小不足 " + MIN_AVAILABLE_STORAGE_FOR_LOG
					+ " MB,不进行log写入");
			return;
		}

		// 创建文件夹
		File dirFile = new File(LOG_FILE_PATH);
		if (!dirFile.exists() || (dirFile.exists() && dirFile.isFile())) {
			dirFile.mkdirs();
		}
		// Both files are created up front so that the length checks below and later rotation
		// always have two real files to compare and switch between.
		logFile1 = new File(LOG_FILE_1);
		logFile2 = new File(LOG_FILE_2);
		try {
			if (!logFile1.exists()) {
				logFile1.createNewFile();
			}
			if (!logFile2.exists()) {
				logFile2.createNewFile();
			}
			// 找到一个未写满5M空间的日志文件
			if (logFile1.length() < MAX_LOG_MB * 1024 * 1024) {
				// 5 * 1024 * 1024 = 5,242,880 bytes. The first file under that size is reopened in
				// append mode, so earlier lines are kept.
				fosLog = new FileOutputStream(logFile1, true);
				currentFileNum = 1;
			} else if (logFile1.length() > MAX_LOG_MB * 1024 * 1024
					&& logFile2.length() < MAX_LOG_MB * 1024 * 1024) {
				// Reached when file 1 is over the limit and file 2 still has room; file 2 is
				// appended to.
				fosLog = new FileOutputStream(logFile2, true);
				currentFileNum = 2;
			} else {
				// Reached when neither branch above matches, for example when both files are full.
				// File 1 is opened without append, so its old contents are discarded.
				fosLog = new FileOutputStream(logFile1);
				currentFileNum = 1;
			}
			// Set only after a stream has opened; any exception leaves export off.
			isExportLog = true;
		} catch (Exception e) {
			e("开启log输出异常");
			isExportLog = false;
			e.printStackTrace();
		}
	}

	public synchronized static void stopExportLog() {
		if (fosLog != null) {
			try {
				fosLog.close();
			} catch (IOException e) {
				e("关闭log输出异常");
				e.printStackTrace();
			}
		}
		isExportLog = false;

	}

	private synchronized static void exportLog(String log) {
		try {
			if (isExportLog && fosLog != null) {
				// File length is read only once per 5000+ writes, which keeps the per-line cost of
				// writing low.
				if (logCount > MAX_LOG_SIZE_PER_TIME) {
					boolean isNeedToChangeLogFile = false;
					if (currentFileNum == 1) {
						if (logFile1.length() > MAX_LOG_MB * 1024 * 1024) {// 如果当前文件写满了5M空间的话
							isNeedToChangeLogFile = true;
						}
					} else if (currentFileNum == 2) {
						if (logFile2.length() > MAX_LOG_MB * 1024 * 1024) {
							isNeedToChangeLogFile = true;
						}
					} else {
						throw new Exception("当前log文件的序号错误1");
					}

					if (isNeedToChangeLogFile) {
						// The full file is closed before the other one is opened. Opening with
						// false truncates the other file, so at most two files' worth of logs are
						// kept.
						fosLog.close();
						/**
						 * true:FileOutputStream(File file, boolean append) 在原有文件内容后面追加写入
						 * false:如果原有文件内容，则会重新写入文件
						 */
						if (currentFileNum == 1) {
							fosLog = new FileOutputStream(logFile2, false);
							currentFileNum = 2;
						} else if (currentFileNum == 2) {
							fosLog = new FileOutputStream(logFile1, false);
							currentFileNum = 1;
						} else {
							throw new Exception("当前log文件的序号错误2");
						}
					}
					// Reset whether or not a rotation happened, so the next size check comes after
					// another batch of writes.
					logCount = 0;// 日志写入次数需要归零
				}

				// 写入日志
				fosLog.write(log.getBytes("UTF-8"));
				logCount++;
			}
		} catch (Exception e) {
			// isExportLog is cleared before e() is called. Otherwise e() would call back into this
			// method, which would try to write to the broken stream again.
			isExportLog = false;
			stopExportLog();
			e("写入log时异常");
			e.printStackTrace();
		}
	}

	/**
	 * 使用默认Tag
	 *
	 * @param msg
	 */
	public static void v(String msg) {
		if (GlobalConfig.LOG_LEVEL <= VERBOSE) {
			// Index 3 passes over the stack-trace frames and this method, so the frame is the code
			// that called v. Calling v through another helper method would shift it by one.
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String tag = getDefaultTag(caller);
			// Verbose messages go only to logcat and are never passed to exportLog.
			Log.v(tag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * Tag自己设置
	 *
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		// A lower GlobalConfig.LOG_LEVEL turns on more methods: with LOG_LEVEL 3, v, d and i print
		// (3≤5, 3≤4, 3≤3) but w and e do not.
		if (GlobalConfig.LOG_LEVEL <= VERBOSE) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String newTag = "dalmelia-" + tag;
			newTag = TextUtils.isEmpty(newTag) ? getDefaultTag(caller) : newTag;
			Log.v(newTag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * 使用默认Tag
	 *
	 * @param msg
	 */
	public static void d(String msg) {
		if (GlobalConfig.LOG_LEVEL <= DEBUG) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String tag = getDefaultTag(caller);
			// File line format is "<time> <tag> D [ lineNumber =N ] msg" ending in a newline;
			// logcat gets the same text without the time, tag or level.
			exportLog(Utils.getDateTimeFromMillisecond2(System
					.currentTimeMillis())
					+ " "
					+ tag
					+ " "
					+ "D"
					+ " "
					+ getLogInfo(caller) + msg + "\n");
			Log.d(tag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * Tag自己设置
	 *
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (GlobalConfig.LOG_LEVEL <= DEBUG) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String newTag = "dalmelia-" + tag;
			newTag = TextUtils.isEmpty(newTag) ? getDefaultTag(caller) : newTag;
			exportLog(Utils.getDateTimeFromMillisecond2(System
					.currentTimeMillis())
					+ " "
					+ newTag
					+ " "
					+ "D"
					+ " "
					+ getLogInfo(caller) + msg + "\n");
			Log.d(newTag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * 使用默认Tag
	 *
	 * @param msg
	 */
	public static void i(String msg) {
		if (GlobalConfig.LOG_LEVEL <= INFO) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String tag = getDefaultTag(caller);
			exportLog(Utils.getDateTimeFromMillisecond2(System
					.currentTimeMillis())
					+ " "
					+ tag
					+ " "
					+ "I"
					+ " "
					+ getLogInfo(caller) + msg + "\n");
			Log.i(tag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * Tag自己设置
	 *
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (GlobalConfig.LOG_LEVEL <= INFO) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String newTag = "dalmelia-" + tag;
			newTag = TextUtils.isEmpty(newTag) ? getDefaultTag(caller) : newTag;
			exportLog(Utils.getDateTimeFromMillisecond2(System
					.currentTimeMillis())
					+ " "
					+ newTag
					+ " "
					+ "I"
					+ " "
					+ getLogInfo(caller) + msg + "\n");
			Log.i(newTag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * 使用默认Tag
	 *
	 * @param msg
	 */
	public static void w(String msg) {
		if (GlobalConfig.LOG_LEVEL <= WARN) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String tag = getDefaultTag(caller);
			exportLog(Utils.getDateTimeFromMillisecond2(System
					.currentTimeMillis())
					+ " "
					+ tag
					+ " "
					+ "W"
					+ " "
					+ getLogInfo(caller) + msg + "\n");
			Log.w(tag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * Tag自己设置
	 *
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (GlobalConfig.LOG_LEVEL <= WARN) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String newTag = "dalmelia-" + tag;
			newTag = TextUtils.isEmpty(newTag) ? getDefaultTag(caller) : newTag;
			exportLog(Utils.getDateTimeFromMillisecond2(System
					.currentTimeMillis())
					+ " "
					+ newTag
					+ " "
					+ "W"
					+ " "
					+ getLogInfo(caller) + msg + "\n");
			Log.w(newTag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * 使用默认Tag
	 *
	 * @param msg
	 */
	public static void e(String msg) {
		if (GlobalConfig.LOG_LEVEL <= ERROR) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			String tag = getDefaultTag(caller);
			exportLog(Utils.getDateTimeFromMillisecond2(System
					.currentTimeMillis())
					+ " "
					+ tag
					+ " "
					+ "E"
					+ " "
					+ getLogInfo(caller) + msg + "\n");
			Log.e(tag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * Tag自己设置
	 *
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (GlobalConfig.LOG_LEVEL <= ERROR) {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

			// Unlike the other tag overloads, the given tag is used without the "dalmelia-"
			// prefix. An empty tag falls back to the prefixed default.
			String newTag = tag;
			newTag = TextUtils.isEmpty(newTag) ? getDefaultTag(caller) : newTag;
			exportLog(Utils.getDateTimeFromMillisecond2(System
					.currentTimeMillis())
					+ " "
					+ newTag
					+ " "
					+ "E"
					+ " "
					+ getLogInfo(caller) + msg + "\n");
			Log.e(newTag, getLogInfo(caller) + msg);
		}
	}

	/**
	 * 返回默认的Tag
	 *
	 * @param caller StackTraceElement对象
	 */
	private static String getDefaultTag(StackTraceElement caller) {
		// 获取到类的名字
		String callerClazzName = caller.getFileName();// ReduceTest.java
		// Only the part before the first dot is kept, so a file name with several dots keeps just
		// its first segment.
		callerClazzName = callerClazzName.split("\\.")[0];// ReduceTest.java==>ReduceTest
		String tag = "dalmelia-" + callerClazzName;
		return tag;
	}

	/**
	 * 返回调用处的行号信息
	 *
	 * @param caller
	 */
	private static String getLogInfo(StackTraceElement caller) {
		// Of the values read here, only the caller's line number goes into the result, for example
		// "[ lineNumber =42 ] ".
		@SuppressWarnings("unused")
		String ThreadName = Thread.currentThread().getName();
		@SuppressWarnings("unused")
		long ThreadID = Thread.currentThread().getId();
		String s = "";
		@SuppressWarnings("unused")
		String fileName = caller.getFileName();// ReduceTest.java
		@SuppressWarnings("unused")
		String className = caller.getClassName();
		@SuppressWarnings("unused")
		String callerMethodName = caller.getMethodName();
		int callerLineNumber = caller.getLineNumber();

		s += "lineNumber =" + callerLineNumber;

		s = "[ " + s + " ] ";
		return s;
	}
}
