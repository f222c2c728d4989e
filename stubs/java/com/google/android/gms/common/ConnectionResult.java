// Stand-in for Google Play services' connection result: an error code.
package com.google.android.gms.common;

public class ConnectionResult {

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getErrorCode() {
		return statusCode;
	}
}
