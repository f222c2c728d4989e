package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Handler;

/**
 * The pre-login step: asks the server for updates and announcements, then decides how login
 * goes on. With a handler (the login activity's) it reports by its message codes; without one
 * (asynchronous login) it logs in with no login screen.
 */
public class PreLoginController {
	private static PreLoginController instance;

	private PreLoginController() {
	}

	public static synchronized PreLoginController getInstance() {
		if (instance == null) {
			instance = new PreLoginController();
		}
		return instance;
	}

	public void getPreLoginAnnounce(Activity activity, Handler handler, boolean isAsyncLogin) {
	}
}
