/*
 * Wraps the server's user JSON; buildJson returns the same object it was given, not a copy.
 */
package com.ixnovio.platform.api.people;

import org.json.JSONObject;

/**
 * The current user's fields as the server gives them.
 */
public class User {
	private final JSONObject json;

	public User(JSONObject json) {
		this.json = json;
	}

	public JSONObject buildJson() {
		return json;
	}
}
