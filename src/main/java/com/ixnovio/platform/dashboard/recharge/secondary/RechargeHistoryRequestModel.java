package com.ixnovio.platform.dashboard.recharge.secondary;

import com.ixnovio.platform.helper.Constants;

/**
 * Request for the charge history. getPath() is the preference key of the cached answer.
 */
public class RechargeHistoryRequestModel {
	public String getPath() {
		return Constants.CHARGE_HISTORY_PATH + Constants.CHARGE_HISTORY_METHOD;
	}
}
