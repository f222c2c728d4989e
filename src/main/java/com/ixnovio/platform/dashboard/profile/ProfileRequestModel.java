/*
 * Builds the signed URL that fetches the current user's profile.
 */
package com.ixnovio.platform.dashboard.profile;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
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

	public String getPath() {
		return Constants.USER_PROFILE_PATH + Constants.USER_PROFILE_METHOD;
	}

	public String toUrl() {
		// The signature is computed from the profile method name and the token before pack() adds
		// its part.
		calcSig(Constants.USER_PROFILE_METHOD, token);
		// userid and token are URI-encoded because they become path segments.
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(userid) + "/token/" + Uri.encode(token);
	}
}
