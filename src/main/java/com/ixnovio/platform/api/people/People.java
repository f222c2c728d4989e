package com.ixnovio.platform.api.people;

import com.ixnovio.platform.api.Error;

import java.util.HashMap;

/**
 * The logged-in user: read the user, submit the game's role and server.
 */
public class People {

	public interface GetPeopleListener {
		void onComplete(User user);

		void onError(Error error);
	}

	public static void getCurrentUser(GetPeopleListener listener) {
	}

	public static void submitExtras(HashMap<String, String> extras) {
	}
}
