/*
 * Builds the signed URL of the poll request: it is signed with the poll method name and the token,
 * then the uid and token are appended as encoded path segments after the base parameters from
 * pack.
 */
package com.ixnovio.platform.poll;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of the periodic poll for message counts and menu flags.
 */
public class PullRequestModel extends BaseRequestModel {
	private String uid;
	private String token;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPath() {
		return Constants.SYS_PULL_PATH + Constants.SYS_PULL_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.SYS_PULL_METHOD, token);
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + encode(uid)
				+ "/token/" + encode(token);
	}
}
