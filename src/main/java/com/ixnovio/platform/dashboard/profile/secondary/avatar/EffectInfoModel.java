/*
 * Carries an effect's name and its ring drawable name from the effect picker to the profile
 * handler; the fields stay null until set.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

/**
 * An avatar effect: its name (also the raw GIF resource) and the drawable name of its ring.
 */
public class EffectInfoModel {
	private String name;
	private String circle;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCircle() {
		return circle;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}
}
