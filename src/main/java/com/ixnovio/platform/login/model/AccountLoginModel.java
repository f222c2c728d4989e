/*
 * Builds the GET URL for logging in with a user name and password. The signature covers only the
 * method and the common fields, and the two credentials are URI-encoded and follow pack()'s
 * segments.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;

/**
 * Request model of the login by account name and password.
 */
public class AccountLoginModel extends BaseRequestModel {
	private String username;
	private String password;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPath() {
		return Constants.LOGIN_PATH + Constants.LOGIN_BY_ACCOUNT_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.LOGIN_BY_ACCOUNT_METHOD);
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
				+ "/username/" + encode(username)
				+ "/password/" + encode(password);
	}
}
