package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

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

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" + "{" + getImei() + "}" +
				"{" + getMac() + "}" + "{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.LOGIN_BY_TOKEN_METHOD.getBytes()) + "}" +
				"{" + getNounce() + "}" + "{" + loginToken + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String getPath() {
		return Constants.LOGIN_PATH + Constants.LOGIN_BY_TOKEN_METHOD;
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
				+ "/login_token/" + encode(loginToken)
				+ "/uid/" + encode(uid);
	}
}
