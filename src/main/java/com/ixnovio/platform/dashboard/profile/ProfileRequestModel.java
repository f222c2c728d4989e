package com.ixnovio.platform.dashboard.profile;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model for the current user's profile. getPath() is also the preference key of the
 * cached response.
 */
public class ProfileRequestModel extends BaseRequestModel {
	private String userid;
	private String token;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" +
				"{" + getImei() + "}" +
				"{" + getMac() + "}" +
				"{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.USER_PROFILE_METHOD.getBytes()) + "}" +
				"{" + getNounce() + "}" +
				"{" + token + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String getPath() {
		return Constants.USER_PROFILE_PATH + Constants.USER_PROFILE_METHOD;
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(userid) + "/token/" + Uri.encode(token);
	}
}
