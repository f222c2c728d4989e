/*
 * Plain bean for a leaderboard entry. The score is kept as a String, so comparing two scores as
 * text puts "10" before "9".
 */
package com.ixnovio.platform.api.share;

/**
 * One leaderboard entry: the Facebook user and the score.
 */
public class FacebookScoreItem {
	private String name;
	private String id;
	private String score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
