/*
 * Builds the signed URL that asks for one page of system messages.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model for one page (0-based) of system messages, num messages a page. getPath() is
 * also the preference key of the cached response.
 */
public class MessageRequestModel extends BaseRequestModel {
	private String userId;
	private String token;
	/**
	 * Unset, page and num stay 0.
	 */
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

	public String getPath() {
		return Constants.SYS_MSG_PATH + Constants.SYS_MSG_METHOD;
	}

	public String toUrl() {
		// page 2 with num 20 ends the URL in "/page/2/num/20", the third page of 20 messages.
		calcSig(Constants.SYS_MSG_METHOD, token);
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(userId) + "/token/" + Uri.encode(token)
				+ "/page/" + page + "/num/" + num;
	}
}
