/*
 * Reads the session id and expiry held by VariableManager; isValid needs both a non-empty id and
 * an expiry still in the future.
 */
package com.ixnovio.platform.api.session;

import com.ixnovio.platform.login.VariableManager;

/**
 * The platform session of the logged-in user.
 */
public class Session {

	public static String getSessionId() {
		return VariableManager.getInstance().getSessionId();
	}

	/**
	 * A session id is held and its expiry time (the server's expire_t2, Unix seconds) has not
	 * passed.
	 */
	public static boolean isValid() {
		String id = getSessionId();
		// The expiry is in seconds and is scaled to milliseconds to compare with the clock;
		// multiplying by 1000L keeps the product a long.
		return id != null && id.length() > 0
				&& VariableManager.getInstance().getSessionExpireTime() * 1000L > System.currentTimeMillis();
	}
}
