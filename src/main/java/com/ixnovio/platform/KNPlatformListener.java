/*
 * A singleton shared across the SDK. The setters only store references, but getPlatformCallback
 * has side effects, so calling it just to read the callback still changes the login state. Each
 * call passes !isLogin (true on logout) to the session-refresh and ad-poll schedulers. isLogin
 * reflects only the type of the most recent getPlatformCallback call.
 */
package com.ixnovio.platform;

import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.sso.ISsoService;
import com.ixnovio.platform.poll.PullManager;

/**
 * Holds the game's callbacks and the login state. Login code fetches the LOGIN callback right
 * before reporting a login and the LOGOUT callback right before reporting a logout, so that
 * fetch also records the new state, starts or stops the session refresh and the polling, and
 * shares a logged-in account for single sign-on.
 */
public class KNPlatformListener {
	/**
	 * Created lazily by getInstance.
	 */
	private static KNPlatformListener instance;

	public enum TYPE {
		LOGIN, LOGOUT
	}

	public interface PlatformCallback {
		void finishLogin(String userId, String nickName, String sessionId);

		void finishLogout();

		void finishGame();

		void onFacebookFriendInviteData(String data);

		void onFacebookFriendInviteGift(String objectId);
	}

	public interface PlatformSystemMessageCallback {
		void onNewSystemMessages(long number);
	}

	public interface PlatformCustomServiceCallback {
		void onNewCustomeServiceMessages(long number);
	}

	private PlatformCallback platformCallback;
	private PlatformSystemMessageCallback systemMessageCallback;
	private PlatformCustomServiceCallback customServiceCallback;
	/**
	 * Changed only in getPlatformCallback; it stays false until the first LOGIN fetch.
	 */
	private boolean isLogin = false;

	private KNPlatformListener() {
	}

	/**
	 * Synchronized so two threads calling at once can't create two instances.
	 */
	public static synchronized KNPlatformListener getInstance() {
		if (instance == null) {
			instance = new KNPlatformListener();
		}
		return instance;
	}

	public void setPlatformCallback(PlatformCallback platformCallback) {
		this.platformCallback = platformCallback;
	}

	/**
	 * @param type LOGIN when a login has succeeded, LOGOUT when the user has been logged out
	 * @return the game's callback, may be null
	 */
	public PlatformCallback getPlatformCallback(TYPE type) {
		// Set before the scheduling calls below, which all depend on it.
		isLogin = type == TYPE.LOGIN;
		// The session refresh and the polling run while a user is logged in.
		LoginController.getInstance().scheduleSessionUpdate(!isLogin);
		PullManager.getInstance().schedulePollAd(!isLogin);
		if (isLogin) {
			// Offered to the other platform apps on this device for single sign-on.
			VariableManager user = VariableManager.getInstance();
			// Reads the user id, token and nickname from VariableManager at this moment, so they
			// must already hold the new login.
			ISsoService.share(KNPlatform.getInstance().getRootActivity(), user.getUserId(), user.getToken(), user.getNickname());
		}
		return platformCallback;
	}

	public void setPlatformSystemMessageCallback(PlatformSystemMessageCallback callback) {
		this.systemMessageCallback = callback;
	}

	public PlatformSystemMessageCallback getPlatformSystemMessageCallback() {
		return systemMessageCallback;
	}

	public void setPlatformCustomServiceCallback(PlatformCustomServiceCallback callback) {
		this.customServiceCallback = callback;
	}

	public PlatformCustomServiceCallback getPlatformCustomServiceCallback() {
		return customServiceCallback;
	}

	public boolean isLogin() {
		return isLogin;
	}
}
