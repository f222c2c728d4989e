package com.ixnovio.platform.helper;

import android.util.Log;

/**
 * Platform log. Debug and info lines are always written; WARN and ERR switch warnings and errors
 * on or off.
 */
public class KLog {
	public static boolean WARN = true;
	public static boolean ERR = true;

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (WARN)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (ERR)
			Log.e(tag, String.valueOf(msg));
	}
}
