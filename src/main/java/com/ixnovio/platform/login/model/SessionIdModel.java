package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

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

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" + "{" + getImei() + "}" +
				"{" + getMac() + "}" + "{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.AUTH_TOKEN_METHOD.getBytes()) + "}" +
				"{" + getNounce() + "}" + "{" + loginToken + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String getPath() {
		return Constants.API_AUTH_TOKEN + Constants.AUTH_TOKEN_METHOD;
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
				+ "/login_token/" + encode(loginToken)
				+ "/uid/" + encode(uid);
	}
}
