package com.ixnovio.platform.dashboard.recharge.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Deletes a pending order from the charge history.
 */
public class RechargeHistoryDeleteRequestModel extends BaseRequestModel {
	private String orderId;
	private String uid;
	private String token;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPath() {
		return Constants.CHARGE_HISTORY_PATH + Constants.DELETE_CHARGE_HISTORY_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.DELETE_CHARGE_HISTORY_METHOD, token);
		return Constants.CHARGE_DOMAIN + getPath() + pack()
				+ "/orderid/" + encode(orderId)
				+ "/uid/" + encode(uid)
				+ "/token/" + encode(token);
	}
}
