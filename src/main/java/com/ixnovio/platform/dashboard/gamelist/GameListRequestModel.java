/*
 * Builds the signed URL for one page of the game center list, with the user's identity and the
 * page size.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request for the game center list. getPath() is also the preference key of the cached answer.
 */
public class GameListRequestModel extends BaseRequestModel {
	private String uid;
	private String token;
	private int page;
	private int num;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getPath() {
		return Constants.GAME_LIST_PATH + Constants.GET_GAMELIST_METHOD;
	}

	public String toUrl() {
		// The signature is computed from the list method name and the token before pack() adds its
		// part.
		calcSig(Constants.GET_GAMELIST_METHOD, token);
		// page and num are plain ints, so page 2 of 20 ends the URL with "/page/2/num/20"; uid and
		// token are URI-encoded as path segments.
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(uid)
				+ "/token/" + Uri.encode(token)
				+ "/page/" + page
				+ "/num/" + num;
	}
}
