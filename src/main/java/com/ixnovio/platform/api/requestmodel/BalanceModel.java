/*
 * Builds the signed URL that reads the user's coin balance. The balance method is signed with the
 * token, then uid and token follow the packed base parameters.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that reads the user's platform coin balance on the charge server.
 */
public class BalanceModel extends BaseRequestModel {
	private String uid;
	private String token;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String toUrl() {
		calcSig(Constants.CHARGE_BALANCE_METHOD, token);
		return Constants.CHARGE_DOMAIN + Constants.CHARGE_BALANCE_PATH + Constants.CHARGE_BALANCE_METHOD + pack()
				+ "/uid/" + encode(uid)
				+ "/token/" + encode(token);
	}
}
