/*
 * Builds the URL that asks for a user's unread home activity count.
 */
package com.ixnovio.platform.dashboard.home;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of the unread home activity count.
 */
public class GetActivityRequestModel extends BaseRequestModel {
	private String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPath() {
		return Constants.SYS_ACTIVITY_PATH + Constants.SYS_GET_ACTIVITY_METHOD;
	}

	public String toUrl() {
		// This request is signed with the method name alone, without a token, and encodes uid with
		// the base class's encode.
		calcSig(Constants.SYS_GET_ACTIVITY_METHOD);
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + encode(uid);
	}
}
