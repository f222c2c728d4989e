package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Confirms (or, with cancel set, cancels) a charge order.
 */
public class OrderComfirmRequestModel extends BaseRequestModel {
	private String orderId;
	private boolean cancel;
	private String userid;
	private String token;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPath() {
		return Constants.ORDER_ROUTER_PATH + Constants.COMFIRM_ORDER_METHOD;
	}

	public String toUrl() {
		calcSig(Constants.COMFIRM_ORDER_METHOD, token);
		return Constants.CHARGE_DOMAIN + getPath() + pack()
				+ "/orderid/" + encode(orderId)
				+ "/cancel/" + (cancel ? 1 : 0)
				+ "/uid/" + encode(userid)
				+ "/token/" + encode(token);
	}
}
