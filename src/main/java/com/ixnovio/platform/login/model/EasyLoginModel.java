/*
 * Builds the GET URL for the one-click login, which sends only the common signed fields, with no
 * extra segments and no token in the signature.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;

/**
 * Request model of the one-click login, which creates or finds the device's weak account.
 */
public class EasyLoginModel extends BaseRequestModel {

	public String getPath() {
		return Constants.EASH_LOGIN_PATH + Constants.EASY_LOGIN_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.EASY_LOGIN_METHOD);
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack();
	}
}
