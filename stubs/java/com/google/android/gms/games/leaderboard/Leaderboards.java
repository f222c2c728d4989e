// Stand-in for Play Games leaderboards: keeps the player's best score per leaderboard in memory.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

	private final Map<String, Long> scores = new HashMap<String, Long>();

	public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
		if (!apiClient.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		Long best = scores.get(leaderboardId);
		if (best == null || score > best) {
			scores.put(leaderboardId, score);
		}
	}

	/** The best score submitted to the leaderboard, or null. */
	public synchronized Long getScore(String leaderboardId) {
		return scores.get(leaderboardId);
	}
}
