/*
 * A mutable code and message pair that listeners receive and that can be turned into a JSONObject.
 */
package com.ixnovio.platform.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error reported to API listeners: a code and a message.
 */
public class Error {
	/**
	 * Stays 0 when the no-argument constructor is used and setCode is never called.
	 */
	private int code;
	private String message;

	public Error() {
	}

	public Error(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * {"code":code,"message":message}, as sent to native.
	 */
	public JSONObject buildJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", code);
			// A null message removes the key, so the object then carries only "code".
			obj.put("message", message);
		} catch (JSONException e) {
			// A failed put is printed, and the partly filled object is still returned.
			e.printStackTrace();
		}
		return obj;
	}
}
