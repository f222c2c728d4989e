// Stand-in for Google+'s people API: the person of the account the device signs in with, kept in memory.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

	private Person current = new Person("100000000000000000001", "Stand-in Google User");

	/** The signed-in person; the client must be connected. */
	public synchronized Person getCurrentPerson(GoogleApiClient apiClient) {
		if (!apiClient.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return current;
	}

	/** Chooses the account the device signs in with. */
	public synchronized void setCurrentPerson(Person person) {
		current = person;
	}
}
