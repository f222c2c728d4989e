/*
 * A singleton facade whose methods are named after activity lifecycle steps. Only initialize,
 * onDestroy, onRegister and onPay forward to Kick9GoogleAdwardsManager; the rest are empty, so
 * calling them has no effect.
 */
package com.ixnovio.platform.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixnovio.platform.advertise.googleadwards.Kick9GoogleAdwardsManager;

import java.util.HashMap;

/**
 * Hands lifecycle, login, registration and payment events to the advertise trackers. The
 * AdWords conversion tracker is the one this build carries, and it starts on initialize (which
 * KNPlatform.init calls in production mode); the other calls have no tracker to reach.
 */
public class Kick9AdvertiseManager {
	private static Kick9AdvertiseManager instance;

	private Kick9AdvertiseManager() {
	}

	public static synchronized Kick9AdvertiseManager getInstance() {
		if (instance == null) {
			instance = new Kick9AdvertiseManager();
		}
		return instance;
	}

	public void initialize(Activity activity) {
		// Starts the tracker through the tracker's own onCreate, not through this class's
		// onCreate, which does nothing.
		Kick9GoogleAdwardsManager.getInstance().onCreate(activity);
	}

	public void onCreate(Activity activity) {
	}

	public void onReceive(Context context, Intent intent) {
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
		// The tracker's teardown, reached only through this method.
		Kick9GoogleAdwardsManager.getInstance().onDestry(activity);
	}

	public void onLogin(HashMap<String, Object> map) {
	}

	public void onRegister(HashMap<String, Object> map) {
		// The registration map is passed on to the tracker unchanged.
		Kick9GoogleAdwardsManager.getInstance().onRegister(map);
	}

	/**
	 * The payment map is passed on to the tracker unchanged.
	 */
	public void onPay(HashMap<String, Object> map) {
		Kick9GoogleAdwardsManager.getInstance().onPay(map);
	}
}
