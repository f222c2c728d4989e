/*
 * Builds the GET URL that asks for a new session id. The signature includes the login token, and
 * login_token and then uid follow the common segments.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;

/**
 * Request model that asks for a new session id.
 */
public class SessionIdModel extends BaseRequestModel {
	private String loginToken;
	private String uid;

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPath() {
		return Constants.API_AUTH_TOKEN + Constants.AUTH_TOKEN_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.AUTH_TOKEN_METHOD, loginToken);
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
				+ "/login_token/" + encode(loginToken)
				+ "/uid/" + encode(uid);
	}
}
