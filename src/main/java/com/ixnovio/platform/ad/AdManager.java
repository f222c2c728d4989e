package com.ixnovio.platform.ad;

import org.json.JSONObject;

/**
 * Shows the promotion ads that the poll reply's "xp" part announces.
 */
public class AdManager {
	private static AdManager instance;

	private AdManager() {
	}

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void getAd(JSONObject xp) {
	}

	public void clear() {
	}
}
