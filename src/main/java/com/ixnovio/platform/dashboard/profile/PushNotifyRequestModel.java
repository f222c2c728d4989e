/*
 * Builds the signed URL that turns push notifications on or off for one user.
 */
package com.ixnovio.platform.dashboard.profile;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that switches push notifications on (status 0) or off (status 1).
 */
public class PushNotifyRequestModel extends BaseRequestModel {
	private String userid;
	private String token;
	private int status;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPath() {
		return Constants.PUSH_NOTIFICATION + Constants.PUSH_NOTIFICATION_METHOD;
	}

	public String toUrl() {
		// The signature is computed from the push method name and the token before pack() adds its
		// part.
		calcSig(Constants.PUSH_NOTIFICATION_METHOD, token);
		// status goes in as a plain int, so turning pushes off ends the URL with "/status/1".
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(userid) + "/token/" + Uri.encode(token) + "/status/" + status;
	}
}
