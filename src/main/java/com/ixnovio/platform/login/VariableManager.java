/*
 * Holds the session's values in one lazily created instance: app id and key, the logged-in user,
 * message and customer-service counts and contact labels, and which third-party accounts are
 * linked. Setters and getters only store and read fields, with no locking apart from getInstance,
 * so callers share whatever was set last. clearUser wipes the user's identity and session fields
 * after a logout.
 */
package com.ixnovio.platform.login;

/**
 * In-memory values of the running session: app keys, the logged-in user and message counts.
 */
public class VariableManager {
	private static VariableManager instance;

	/**
	 * appId and appKey identify the app, not the user, and outlive logouts.
	 */
	private String appId;
	private String appKey;
	private String userId;
	private String token;
	private String nickname;
	private String email;
	private String sessionId;
	/**
	 * 0 before a login and after clearUser.
	 */
	private long sessionExpireTime;
	private boolean weakAccount;
	private int userStat;
	private long msgNum;
	private long csNum;
	private int csType;
	private String pid;
	private boolean connectFacebook;
	private boolean connectTwitter;
	private boolean connectGooglePlus;
	/**
	 * Contact entries come in pairs, a value and the name shown for it, e.g. csEmail with
	 * csEmailName.
	 */
	private String csEmail;
	private String csEmailName;
	private String csPhone;
	private String csPhoneName;
	private String csQQGroup;
	private String csQQGroupName;
	private String csTextUrl;
	private String csTextUrlName;

	private VariableManager() {
	}

	/**
	 * synchronized so that two threads calling it first at the same time still get one instance.
	 */
	public static synchronized VariableManager getInstance() {
		if (instance == null) {
			instance = new VariableManager();
		}
		return instance;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getSessionExpireTime() {
		return sessionExpireTime;
	}

	public void setSessionExpireTime(long sessionExpireTime) {
		this.sessionExpireTime = sessionExpireTime;
	}

	public boolean isWeakAccount() {
		return weakAccount;
	}

	public void setWeakAccount(boolean weakAccount) {
		this.weakAccount = weakAccount;
	}

	public int getUserStat() {
		return userStat;
	}

	public void setUserStat(int userStat) {
		this.userStat = userStat;
	}

	public void setMsgNum(long msgNum) {
		this.msgNum = msgNum;
	}

	public long getCsNum() {
		return csNum;
	}

	public void setCsNum(long csNum) {
		this.csNum = csNum;
	}

	public int getCsType() {
		return csType;
	}

	public void setCsType(int csType) {
		this.csType = csType;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setConnectFacebook(boolean connectFacebook) {
		this.connectFacebook = connectFacebook;
	}

	public void setConnectTwitter(boolean connectTwitter) {
		this.connectTwitter = connectTwitter;
	}

	public void setConnectGooglePlus(boolean connectGooglePlus) {
		this.connectGooglePlus = connectGooglePlus;
	}

	public String getCsEmail() {
		return csEmail;
	}

	public String getCsEmailName() {
		return csEmailName;
	}

	public String getCsPhone() {
		return csPhone;
	}

	public String getCsPhoneName() {
		return csPhoneName;
	}

	public String getCsQQGroup() {
		return csQQGroup;
	}

	public String getCsQQGroupName() {
		return csQQGroupName;
	}

	public String getCsTextUrl() {
		return csTextUrl;
	}

	public String getCsTextUrlName() {
		return csTextUrlName;
	}

	public String getNickname() {
		return nickname;
	}

	/** Forgets the logged-out user: nothing of theirs is read after a logout. */
	public void clearUser() {
		// App id and key stay set for the next login. weakAccount, the message and
		// customer-service counts, pid and the connect flags are also left as they are.
		userId = null;
		token = null;
		nickname = null;
		email = null;
		sessionId = null;
		sessionExpireTime = 0;
		userStat = 0;
	}
}
