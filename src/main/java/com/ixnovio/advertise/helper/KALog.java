/*
 * Writes error messages to Android's log. A null message is logged as the text "null" instead of
 * failing.
 */
package com.ixnovio.advertise.helper;

import android.util.Log;

/**
 * Log of the advertise module.
 */
public class KALog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
