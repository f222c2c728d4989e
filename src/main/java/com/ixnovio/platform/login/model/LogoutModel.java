package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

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

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" + "{" + getImei() + "}" +
				"{" + getMac() + "}" + "{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.LOGOUT_METHOD.getBytes()) + "}" +
				"{" + getNounce() + "}" + "{" + loginToken + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String getPath() {
		return Constants.LOGIN_PATH + Constants.LOGOUT_METHOD;
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
				+ "/uid/" + encode(uid)
				+ "/login_token/" + encode(loginToken);
	}
}
