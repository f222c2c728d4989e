// Stand-in for Play Games achievements: keeps unlocked achievements and incremental steps in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {

	private final Set<String> unlocked = new HashSet<String>();
	private final Map<String, Integer> steps = new HashMap<String, Integer>();

	public synchronized void unlock(GoogleApiClient apiClient, String id) {
		checkConnected(apiClient);
		unlocked.add(id);
	}

	/**
	 * Steps here only add up and never unlock the id, whereas Play Games unlocks an incremental
	 * achievement once its steps reach the total.
	 */
	public synchronized void increment(GoogleApiClient apiClient, String id, int numSteps) {
		checkConnected(apiClient);
		steps.put(id, getSteps(id) + numSteps);
	}

	/** The Play Games screen that lists the player's achievements. */
	public Intent getAchievementsIntent(GoogleApiClient apiClient) {
		checkConnected(apiClient);
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.play.games");
	}

	public synchronized boolean isUnlocked(String id) {
		return unlocked.contains(id);
	}

	public synchronized int getSteps(String id) {
		Integer n = steps.get(id);
		return n == null ? 0 : n;
	}

	private static void checkConnected(GoogleApiClient apiClient) {
		if (!apiClient.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
