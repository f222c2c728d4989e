package com.ixnovio.platform.gcm;

import android.app.Activity;

/**
 * Push messaging of the platform; KNPlatform.init sends the pre-login message on its first call.
 */
public class PushUtil {
	private static PushUtil instance;
	private Activity activity;

	private PushUtil(Activity activity) {
		this.activity = activity;
	}

	public static synchronized PushUtil getInstance(Activity activity) {
		if (instance == null) {
			instance = new PushUtil(activity);
		}
		instance.activity = activity;
		return instance;
	}

	public void sendPreLogin() {
	}
}
