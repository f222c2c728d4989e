/*
 * Holds one line of the shared sign-on store, meaning its uid, login token and nickname as they
 * were read, without any checks.
 */
package com.ixnovio.platform.login.sso;

/**
 * An account that another platform app on this device stored for single sign-on.
 */
public class SsoModel {
	private String uid;
	private String token;
	private String nickname;

	public SsoModel(String uid, String token, String nickname) {
		this.uid = uid;
		this.token = token;
		this.nickname = nickname;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getNickname() {
		return nickname;
	}
}
