/*
 * Forwards to android.util.Log at info, warn and error level; String.valueOf turns a null message
 * into "null".
 */
package aym.util.log;

/**
 * 日志输出，转交 android.util.Log
 */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
