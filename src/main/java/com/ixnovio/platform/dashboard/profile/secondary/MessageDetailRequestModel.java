/*
 * Builds the signed URL that fetches one system message from the user id, token and message id set
 * on it.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model for one system message. getPath() + "/" + message id is the preference key of
 * the cached response.
 */
public class MessageDetailRequestModel extends BaseRequestModel {
	private String userId;
	private String token;
	private String msgId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getPath() {
		return Constants.SYS_MSG_PATH + Constants.MSG_DETAIL_METHOD;
	}

	public String toUrl() {
		// Signs with the method and token before pack(), the same order signedUrl uses; msgId "7"
		// makes the URL end in "/msgid/7".
		calcSig(Constants.MSG_DETAIL_METHOD, token);
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(userId) + "/token/" + Uri.encode(token)
				+ "/msgid/" + Uri.encode(msgId);
	}
}
