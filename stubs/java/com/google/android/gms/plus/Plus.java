// Stand-in for the Google+ entry point of Google Play services: the people API of the signed-in stand-in account.
package com.google.android.gms.plus;

public final class Plus {

	public static final People PeopleApi = new People();

	private Plus() {
	}
}
