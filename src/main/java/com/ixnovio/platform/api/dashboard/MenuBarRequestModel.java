/*
 * Builds the menu-bar URL. The signature covers the name get_list and the token, and then the
 * URI-encoded uid and token are appended after pack's output as path segments.
 */
package com.ixnovio.platform.api.dashboard;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for the dashboard tabs that the user may see.
 */
public class MenuBarRequestModel extends BaseRequestModel {
	private String userid;
	private String token;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPath() {
		return Constants.GET_MENUBAR;
	}

	public String toUrl() {
		// Set userid and token first; the signature is computed from the raw token.
		calcSig("get_list", token);
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(userid)
				+ "/token/" + Uri.encode(token);
	}
}
