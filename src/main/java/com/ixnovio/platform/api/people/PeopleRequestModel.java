/*
 * Builds the people API's request URL from a method, user id, token and optional extras. The
 * setters fill the fields. toUrl then signs with the method and token and appends everything as
 * slash-separated path segments after the packed base parameters.
 */
package com.ixnovio.platform.api.people;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.util.Map;

/**
 * Request model of the people API: the current user (method "get") or the game's role and server
 * ("submit_extras", with each extra as a "/key/value" pair).
 */
public class PeopleRequestModel extends BaseRequestModel {
	private String method;
	private String uid;
	private String token;
	private Map<String, String> extras;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	public String toUrl() {
		calcSig(method, token);
		StringBuilder sb = new StringBuilder(Constants.PF_DOMAIN + Constants.PEOPLE_API_PATH + method + pack()
				+ "/uid/" + encode(uid) + "/token/" + encode(token));
		// Null extras add nothing. Each entry adds an encoded key segment and value segment in the
		// map's iteration order; for example, role=5 gives "/role/5".
		if (extras != null) {
			for (Map.Entry<String, String> e : extras.entrySet()) {
				sb.append('/').append(encode(e.getKey())).append('/').append(encode(e.getValue()));
			}
		}
		return sb.toString();
	}
}
