package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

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

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" + "{" + getImei() + "}" +
				"{" + getMac() + "}" + "{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.LOGIN_BY_ACCOUNT_METHOD.getBytes()) + "}" +
				"{" + getNounce() + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String getPath() {
		return Constants.LOGIN_PATH + Constants.LOGIN_BY_ACCOUNT_METHOD;
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
				+ "/username/" + encode(username)
				+ "/password/" + encode(password);
	}
}
