package com.ixnovio.platform.helper;

import android.content.Context;

import java.util.Map;

/**
 * Analytics events of the platform. The analytics service is not part of this build, so each
 * event is written to the log.
 */
public class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";

	public static void onCreate(Context context) {
		KLog.d(TAG, "onCreate");
	}

	public static void onEvent(Context context, String event, Map<String, String> params) {
		KLog.d(TAG, event + (params == null ? "" : " " + params));
	}

	public static void onUserLogin(Context context, String uid) {
		KLog.d(TAG, "login " + uid);
	}

	public static void onUserRegister(Context context, String uid) {
		KLog.d(TAG, "register " + uid);
	}
}
