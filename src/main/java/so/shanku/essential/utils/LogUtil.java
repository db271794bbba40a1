/*
 * Debug logging wrappers around android.util.Log that also append each message to a file under
 * Confing.productPath. Every method is gated by isDebug, which is false, so as set every call does
 * nothing. Object overloads turn the message into text with + "", so a null message becomes the
 * text null.
 */
package so.shanku.essential.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtil
{
	/**
	 * Single switch for all output; setting it true turns on both logcat and file logging.
	 */
	public static final boolean isDebug = false;

	public static void i(String tag, String mMsg)
	{
		if (isDebug) {
			write(tag, mMsg);
			Log.i(tag, mMsg);
		}
	}

	public static void i(String tag, Object mMsg)
	{
		if (isDebug) {
			write(tag, mMsg + "");
			Log.i(tag, mMsg + "");
		}
	}

	public static void e(String tag, String mMsg)
	{
		if (isDebug) {
			write(tag, mMsg);
			Log.e(tag, mMsg);
		}
	}
	public static void e(String mMsg)
	{
		if (isDebug) {
			write("", mMsg);
			Log.e("", mMsg);
		}
	}
	public static void e(String tag, Object mMsg)
	{
		if (isDebug) {
			write(tag, mMsg + "");
			Log.e(tag, mMsg + "");
		}
	}

	public static void d(String tag, String mMsg)
	{
		if (isDebug) {
			write(tag, mMsg);
			Log.d(tag, mMsg);
		}
	}

	public static void d(String tag, Object mMsg)
	{
		if (isDebug) {
			write(tag, mMsg + "");
			Log.d(tag, mMsg + "");
		}
	}

	public static void w(String tag, String mMsg)
	{
		if (isDebug) {
			write(tag, mMsg);
			Log.w(tag, mMsg);
		}
	}

	public static void w(String tag, Object mMsg)
	{
		if (isDebug) {
			write(tag, mMsg + "");
			Log.w(tag, mMsg + "");
		}
	}

	/**
	 * Both v overloads log at info level through Log.i rather than verbose.
	 */
	public static void v(String tag, String mMsg)
	{
		if (isDebug) {
			write(tag, mMsg);
			Log.i(tag, mMsg);
		}
	}

	public static void v(String tag, Object mMsg)
	{
		if (isDebug) {
			write(tag, mMsg + "");
			Log.i(tag, mMsg + "");
		}
	}

	/**
	 * Appends one line per call, made of the millisecond timestamp, the tag and the message joined
	 * by two spaces. It writes only when external storage is mounted, and an IOException is
	 * printed and swallowed so logging never throws to callers.
	 */
	private static void write(String tag,String info) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String filename = Confing.productPath+"log.log";
				File file = new File(filename);
				// Creates the Essential folder and an empty file on first use; on later calls the
				// existing file is appended to.
				if (!file.exists()||file.isDirectory()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				FileWriter filerWriter = new FileWriter(filename, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
				filerWriter.write("" + 
						System.currentTimeMillis()+"  "
						+tag+"  "
								+info+"\n");
				filerWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
