/*
 * Builds the GET URL for logging out. The login token is added to the signature as its tail and is
 * sent with the uid after the common segments, so both setters must run before toUrl.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;

/**
 * Request model of the logout.
 */
public class LogoutModel extends BaseRequestModel {
	private String uid;
	private String loginToken;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getPath() {
		return Constants.LOGIN_PATH + Constants.LOGOUT_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.LOGOUT_METHOD, loginToken);
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
				+ "/uid/" + encode(uid)
				+ "/login_token/" + encode(loginToken);
	}
}
