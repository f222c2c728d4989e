/*
 * Singleton whose lifecycle, login and logout hooks all have empty bodies. Every call returns at
 * once without touching the activity, the params or the handler. The listener passed to
 * setListener is not kept, so callers get no callback from here.
 */
package com.ixnovio.platform.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;

/**
 * Bridge to the channel SDK named by Channel. The placeholder channel has no SDK, so the
 * calls have nothing to forward to: the platform's own login and logout are used instead
 * (LoginController and the pre-login step turn to this manager only for other channels).
 */
public class Kick9ChannelManager {
	private static Kick9ChannelManager instance;

	public interface KNPlatformChannelListener {
		void onLogout(HashMap<String, Object> infos);

		void onLoginSuccess(HashMap<String, Object> infos);

		void onLoginFailed(HashMap<String, Object> infos);
	}

	private Kick9ChannelManager() {
	}

	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized Kick9ChannelManager getInstance() {
		if (instance == null) {
			instance = new Kick9ChannelManager();
		}
		return instance;
	}

	public void setListener(KNPlatformChannelListener listener) {
	}

	public void applicationInit(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void applicationDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void login(Activity activity, HashMap<String, Object> params) {
	}

	public void logout(Activity activity, Handler handler) {
	}
}
