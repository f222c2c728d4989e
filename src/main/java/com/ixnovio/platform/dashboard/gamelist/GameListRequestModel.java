package com.ixnovio.platform.dashboard.gamelist;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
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

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" +
				"{" + getImei() + "}" +
				"{" + getMac() + "}" +
				"{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.GET_GAMELIST_METHOD.getBytes()) + "}" +
				"{" + getNounce() + "}" +
				"{" + token + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String getPath() {
		return Constants.GAME_LIST_PATH + Constants.GET_GAMELIST_METHOD;
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_DOMAIN + getPath() + pack()
				+ "/uid/" + Uri.encode(uid)
				+ "/token/" + Uri.encode(token)
				+ "/page/" + page
				+ "/num/" + num;
	}
}
