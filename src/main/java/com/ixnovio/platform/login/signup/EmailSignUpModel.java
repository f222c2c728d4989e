/*
 * Builds the GET URL that creates an account from the e-mail and password given at construction.
 * The signature covers only the method and the common fields, and the credentials follow them
 * URI-encoded.
 */
package com.ixnovio.platform.login.signup;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of the sign-up by e-mail and password.
 */
public class EmailSignUpModel extends BaseRequestModel {
	private String email;
	private String password;

	public EmailSignUpModel(String email, String password) {
		this.email = email;
		this.password = password;
	}

	public String toUrl() {
		calcSig(Constants.EMAIL_SIGN_UP_METHOD);
		return Constants.PF_LOGIN_DOMAIN + Constants.SIGN_UP_PATH + Constants.EMAIL_SIGN_UP_METHOD + pack()
				+ "/email/" + encode(email) + "/password/" + encode(password);
	}
}
