/*
 * Builds the URL of one forgotten-password step, signed with the step's method name alone and sent
 * to the login domain.
 */
package com.ixnovio.platform.login.forget;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of the forgotten-password steps: the verify code sent to the e-mail
 * (FORGET_PWD_GET_VERICODE), then the new password with that code (FORGET_PWD_RESET_PWD).
 */
public class ForgetPasswordModel extends BaseRequestModel {
	private String method;
	private String email;
	private String code;
	private String password;

	public ForgetPasswordModel(String method, String email, String code, String password) {
		this.method = method;
		this.email = email;
		this.code = code;
		this.password = password;
	}

	public String toUrl() {
		calcSig(method);
		String url = Constants.PF_LOGIN_DOMAIN + Constants.FORGET_PWD_PATH + method + pack() + "/email/" + encode(email);
		// A null code marks the first step and yields only the e-mail segment; with a code such as
		// 1234 the URL gains /code/1234/password/ and the encoded password, so password must be
		// set whenever code is.
		return code == null ? url : url + "/code/" + encode(code) + "/password/" + encode(password);
	}
}
