package com.ixnovio.platform.dashboard;

import android.net.Uri;

import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for one of the dashboard's list pages (home activities, community, chat room, toolset).
 * The path holds the action after its last slash, as Constants gives it.
 */
public class DashboardListRequestModel extends BaseRequestModel {
	private final String domain;
	private final String path;
	private String uid;
	private String token;

	public DashboardListRequestModel(String domain, String path) {
		this.domain = domain;
		this.path = path;
	}

	public void setUid(String uid) {
		this.uid = uid;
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
				"{" + SigHelper.MD5(path.substring(path.lastIndexOf('/') + 1).getBytes()) + "}" +
				"{" + getNounce() + "}" +
				"{" + token + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String toUrl() {
		calcSig();
		return domain + path + pack()
				+ "/uid/" + Uri.encode(uid)
				+ "/token/" + Uri.encode(token);
	}
}
