/*
 * Builds the GET URL for logging in with a saved login token and uid. The token is signed as the
 * signature's tail, and both values are sent after the common segments, token first.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;

/**
 * Request model of the login by a stored login token.
 */
public class TokenLoginModel extends BaseRequestModel {
	private String loginToken;
	private String uid;

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPath() {
		return Constants.LOGIN_PATH + Constants.LOGIN_BY_TOKEN_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.LOGIN_BY_TOKEN_METHOD, loginToken);
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
				+ "/login_token/" + encode(loginToken)
				+ "/uid/" + encode(uid);
	}
}
