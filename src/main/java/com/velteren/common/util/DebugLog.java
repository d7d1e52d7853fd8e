/*
 * Writes diagnostics either to logcat, gated by AcpConfig.S_debugFlag, or to files under a storage
 * root that getRootPath resolves once and caches in FilePathConfig.S_mSdRootPath. Exceptions are
 * rendered to stack-trace text and passed to logToTxt(String), which appends timestamped lines to
 * error/acp_net.log and restarts the file once it grows past FILE_SIZE. writeBDEToSD overwrites a
 * bde/<agentId>.bde file and readBDEFromSD reads it back, while readBDEFromAsset reads the bundled
 * deskbde.bde instead. Methods called with a null context depend on the root having been cached
 * earlier or on external storage being mounted.
 */
package com.velteren.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class DebugLog {
	/**
	 * Size cap for acp_net.log in bytes: 1024 * 1024 * 5 = 5,242,880. It is public and non-final,
	 * so callers can change it at runtime.
	 */
	public static int FILE_SIZE = 1024 * 1024 * 5;

	/**
	 * 打印日志 级别：info,默认：Acp.System.out
	 * 
	 * @param msg
	 */
	public static void logInfo(String msg) {
		// Debug output only appears when the flag is on; setServerUrlByParam turns it on for
		// environment codes 1 to 3 and off otherwise.
		if (AcpConfig.S_debugFlag)
			Log.i("Acp.System.out", msg);
	}

	/**
	 * 打印日志 级别：debug
	 * 
	 * @param tag
	 *            标签
	 * @param content
	 *            内容
	 */
	public static void logInfo(String tag, String content) {
		if (AcpConfig.S_debugFlag)
			Log.d(tag, content);
	}

	/**
	 * sd卡根目录，无sd卡时使用缓存目录
	 * 
	 * @return
	 */
	public static String getRootPath(Context context) {
		// A cached or preset root wins, so later calls skip the storage checks entirely.
		if (StringTool.isNotNull(FilePathConfig.S_mSdRootPath))
			return FilePathConfig.S_mSdRootPath;
		// With external storage mounted, the root is a folder on it; otherwise the app cache
		// directory is used, which needs a context.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdRoot = Environment.getExternalStorageDirectory();
			FilePathConfig.S_mSdRootPath = sdRoot.toString() + "/" + "sinaacp";
		} else {
			// With a null context and no mounted storage the cache stays unset and is returned as
			// is, so callers test the result with StringTool.isNotNull before building paths.
			if (context != null)
				FilePathConfig.S_mSdRootPath = context.getCacheDir().getPath() + "/" + "sinaacp";
		}
		logInfo("S_mSdRootPath: "+FilePathConfig.S_mSdRootPath);
		return FilePathConfig.S_mSdRootPath;
	}

	/**
	 * @param tag
	 *            标签
	 * @param msg
	 *            内容
	 */
	public static void logOnFile(String tag, String msg,Object... args) {
		if (AcpConfig.S_debugFlag) {
			// msg is a String.format pattern, so any % in it must form a valid specifier or the
			// call throws.
			String format = String.format(msg, args);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
			// Output goes to logcat at info level, framed by a dashed separator line and a
			// timestamp, not to a file.
			Log.i(tag, "\r\n-------------------------\r\n" + tag + ":  " + sdf.format(new Date()) + "\r\n" + format);
		}
	}

	/**
	 * 将异常信息保存在本地
	 * 
	 * @param e
	 */
	public static void logToTxt(Exception e) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		// The stack trace is rendered into the in-memory buffer, and that text becomes the entry
		// appended by logToTxt(String).
		e.printStackTrace(ps);

		logToTxt(baos.toString());
		try {
			baos.close();
		} catch (Exception e2) {
		}
	}

	/**
	 * 将异常日志写入本地txt文件
	 * 
	 * @param e
	 * @param desString
	 *            其他描述
	 */
	public static void logToTxt(Exception e, String desString) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		e.printStackTrace(ps);

		// A null description becomes empty, so the entry then starts with a single space before
		// the trace.
		logToTxt(new StringBuilder().append(desString == null ? "" : desString).append(" ").append(baos.toString())
				.toString());
		try {
			baos.close();
		} catch (Exception e2) {
		}
	}

	public static void logToTxt(String requestError) {
		// Passing null means the root comes only from the cache or external storage; if neither
		// yields a path, nothing is written.
		if (!StringTool.isNotNull(DebugLog.getRootPath(null)))
			return;
		String errorPath = DebugLog.getRootPath(null) + "/" + "error";
		PrintWriter printWriter = null;
		try {
			File logDir = new File(errorPath);
			if (!logDir.exists()) {
				logDir.mkdirs();
			}
			File file = new File(errorPath + "/" + "acp_net.log");
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// 日志超过上限时重新开始
				if (file.length() > FILE_SIZE) {
					// Once the log passes FILE_SIZE it is deleted and recreated empty, so older
					// entries are dropped rather than rotated. For example, a 5,300,000-byte file
					// is cleared before the next line is written.
					file.delete();
					file.createNewFile();
				}
			}
			// Opens in append mode with auto-flush on println, and each call opens and closes the
			// file itself.
			printWriter = new PrintWriter(new FileOutputStream(file, true), true);
			// Each entry is prefixed with the current time in the locale's format; stack traces
			// add their own line breaks.
			printWriter.println(new Date().toLocaleString() + ": " + requestError);
		} catch (Exception e) {
			// Write failures are only printed, so logging never throws back into the caller.
			e.printStackTrace();
		} finally {
			if (printWriter != null) {
				try {
					printWriter.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	public static void writeBDEToSD(Context context, String bdes) {
		// Serialises writers across threads on the class monitor.
		synchronized (DebugLog.class) {
			if (!StringTool.isNotNull(DebugLog.getRootPath(context)))
				return;
			PrintWriter printWriter = null;
			try {
				String errorPath = DebugLog.getRootPath(context) + File.separator + "bde" + File.separator;
				File logDir = new File(errorPath);
				if (!logDir.exists()) {
					logDir.mkdirs();
				}
				// The file name comes from AcpConfig.S_agentId, so readBDEFromSD finds it only
				// while the same agent id is set.
				File file = new File(errorPath, AcpConfig.S_agentId + ".bde");
				if (!file.exists()) {
					file.createNewFile();
				}
				// Append is false, so the file holds only the latest bdes followed by a line
				// separator.
				printWriter = new PrintWriter(new FileOutputStream(file, false), true);
				printWriter.println(bdes);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (printWriter != null) {
					try {
						printWriter.close();
					} catch (Exception e) {e.printStackTrace();}
				}
			}
		}
	}

	public static String readBDEFromSD(Context context) {
		long start = System.currentTimeMillis();
		String data = "";
		// The result is an empty string when there is no root, or when the file is missing or
		// unreadable, because the exception is caught below.
		if (!StringTool.isNotNull(DebugLog.getRootPath(context)))
			return data;
		FileInputStream inputStream = null;
		try {
			String errorPath = DebugLog.getRootPath(context) + File.separator + "bde" + File.separator;
			File file = new File(errorPath, AcpConfig.S_agentId + ".bde");
			inputStream = new FileInputStream(file);
			// The buffer is sized from available() and filled in one read, then decoded as UTF-8,
			// so the trailing separator written by println stays in the result.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			data = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Logs the elapsed read time in milliseconds when debugging is on.
		logInfo("读取SD卡耗时:"+(System.currentTimeMillis()-start));
		return data;
	}

	public static String readBDEFromAsset(Context context) {
		String data = "";
		InputStream inputStream = null;
		try {
			// Reads from the packaged assets rather than from storage, so context must be non-null
			// here.
			inputStream = context.getAssets().open("deskbde.bde");
			InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuffer strBuffer = new StringBuffer();
			String line = "";
			// readLine strips line breaks, so lines are joined with no separator; for example,
			// lines "ab" and "cd" give "abcd".
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			data = strBuffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}
}
