/*
 * Holds a direct charge reply. fromJSON requires "orderid" and keeps the whole object, and toUrl
 * turns the remaining fields into an encoded query string for the payment page. toUrl needs
 * fromJSON to have run first, since fields is null until then.
 */
package com.ixnovio.platform.api.responsemodel;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The charge server's reply to a direct charge order. Its order fields are handed on to the
 * payment page as a query string.
 */
public class ApplyDirectChargeResponse {
	public String orderId;
	private JSONObject fields;

	/**
	 * @throws JSONException when the reply holds no "orderid"
	 */
	public ApplyDirectChargeResponse fromJSON(JSONObject obj) throws JSONException {
		orderId = obj.getString("orderid");
		fields = obj;
		return this;
	}

	/**
	 * Every field but err_code and err_msg as "key=value" pairs joined by "&", without a leading
	 * "?".
	 */
	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		Iterator<String> keys = fields.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.equals("err_code") || key.equals("err_msg")) {
				continue;
			}
			// The separator goes before every pair but the first, so orderid 7 and amount 100 give
			// "orderid=7&amount=100".
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Uri.encode(key)).append('=').append(Uri.encode(fields.optString(key)));
		}
		return sb.toString();
	}
}
