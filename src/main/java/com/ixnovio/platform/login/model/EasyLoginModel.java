package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

/**
 * Request model of the one-click login, which creates or finds the device's weak account.
 */
public class EasyLoginModel extends BaseRequestModel {

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" + "{" + getImei() + "}" +
				"{" + getMac() + "}" + "{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.EASY_LOGIN_METHOD.getBytes()) + "}" +
				"{" + getNounce() + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String getPath() {
		return Constants.EASH_LOGIN_PATH + Constants.EASY_LOGIN_METHOD;
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_LOGIN_DOMAIN + getPath() + pack();
	}
}
