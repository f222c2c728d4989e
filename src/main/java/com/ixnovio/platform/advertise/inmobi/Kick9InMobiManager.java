/*
 * A lazily created singleton whose event hooks only write debug lines under the Kick9InMobiManager
 * tag.
 */
package com.ixnovio.platform.advertise.inmobi;

import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.platform.helper.KLog;

/**
 * InMobi analytics events. No InMobi SDK is built in, so the events are only logged.
 */
public class Kick9InMobiManager {
	private static final String TAG = "Kick9InMobiManager";
	private static Kick9InMobiManager instance;

	public static synchronized Kick9InMobiManager getInstance() {
		if (instance == null) {
			instance = new Kick9InMobiManager();
		}
		return instance;
	}

	/**
	 * The event string itself is the whole log message.
	 */
	public void onLogin(String event) {
		KLog.d(TAG, event);
	}

	public void onPay(Intent data, Bundle parameters) {
		// Only the parameters bundle is logged; the intent is ignored.
		KLog.d(TAG, "onPay " + parameters);
	}
}
