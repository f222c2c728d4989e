/*
 * Builds the third-party login URL on the login domain. It signs the login method without a token,
 * then appends the packed base parameters, the channel pid and each channel login field as an
 * encoded path segment.
 */
package com.ixnovio.platform.channel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Request model of the login with a channel SDK's account: the channel's login result is sent
 * as the third-party login's parameters, with the channel's pid.
 */
public class ChannelRequestModel extends BaseRequestModel {
	private HashMap<String, Object> params;

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	public String getPath() {
		return Constants.THIRD_PARTY_LOGIN_PATH + Constants.THIRD_LOGIN_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.THIRD_LOGIN_METHOD);
		StringBuilder sb = new StringBuilder(Constants.PF_LOGIN_DOMAIN).append(getPath()).append(pack())
				.append("/pid/").append(encode(new Channel().getPid()));
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Values become text through String.valueOf, so a null value is sent as "null" and
				// a number as its digits.
				sb.append('/').append(encode(e.getKey())).append('/').append(encode(String.valueOf(e.getValue())));
			}
		}
		return sb.toString();
	}
}
