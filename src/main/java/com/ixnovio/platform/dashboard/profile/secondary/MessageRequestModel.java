package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model for one page (0-based) of system messages, num messages a page. getPath() is
 * also the preference key of the cached response.
 */
public class MessageRequestModel extends BaseRequestModel {
	private String userId;
	private String token;
	private int page;
	private int num;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setNum(int num) {
		this.num = num;
	}

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" +
				"{" + getImei() + "}" +
				"{" + getMac() + "}" +
				"{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.SYS_MSG_METHOD.getBytes()) + "}" +
				"{" + getNounce() + "}" +
				"{" + token + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String getPath() {
		return Constants.SYS_MSG_PATH + Constants.SYS_MSG_METHOD;
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(userId) + "/token/" + Uri.encode(token)
				+ "/page/" + page + "/num/" + num;
	}
}
