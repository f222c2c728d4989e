/*
 * Wraps one app request's JSON as received; getJson returns that same object and getData reads
 * from it on each call.
 */
package com.ixnovio.platform.api.share;

import org.json.JSONObject;

/**
 * One Facebook app request as the Graph returns it.
 */
public class FacebookRequestItem {
	private final JSONObject json;

	public FacebookRequestItem(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}

	/**
	 * The "data" the sender attached, or "".
	 */
	public String getData() {
		return json.optString("data");
	}
}
