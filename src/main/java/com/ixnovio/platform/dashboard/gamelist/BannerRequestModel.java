/*
 * Builds the signed URL that fetches game center banners for one user and screen orientation.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for the game center banners; orientation 0 is portrait, 1 landscape. getPath() is also
 * the preference key of the cached answer.
 */
public class BannerRequestModel extends BaseRequestModel {
	private String uid;
	private String token;
	private int orientation;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getPath() {
		return Constants.GAME_LIST_PATH + Constants.GAME_LIST_BANNER_METHOD;
	}

	public String toUrl() {
		// The signature is computed from the banner method name and the token on every toUrl()
		// call, before pack() adds its part.
		calcSig(Constants.GAME_LIST_BANNER_METHOD, token);
		// uid and token are URI-encoded because they become path segments; orientation is an int
		// and goes in as is, for example "/orientation/1" for landscape.
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(uid)
				+ "/token/" + Uri.encode(token)
				+ "/orientation/" + orientation;
	}
}
