/*
 * Builds the signed URL that fetches one game's detail page for the current user.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for one game's detail page (gid is its app id). getPath() is also the preference key
 * of the cached answer.
 */
public class GameDetailRequestModel extends BaseRequestModel {
	private String gid;
	private String uid;
	private String token;

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPath() {
		return Constants.GAME_LIST_PATH + Constants.GAME_DETAIL_METHOD;
	}

	public String toUrl() {
		// The signature is computed from the detail method name and the token before pack() adds
		// its part.
		calcSig(Constants.GAME_DETAIL_METHOD, token);
		// gid, uid and token are each URI-encoded because they become path segments.
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/gid/" + Uri.encode(gid)
				+ "/uid/" + Uri.encode(uid)
				+ "/token/" + Uri.encode(token);
	}
}
