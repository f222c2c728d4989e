package com.ixnovio.platform.gcm;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of the start report that PushUtil sends before login.
 */
public class StartModel extends BaseRequestModel {

	public String toUrl() {
		calcSig(Constants.SYS_INIT_METHOD);
		return Constants.PF_DOMAIN + Constants.SYS_INIT + Constants.SYS_INIT_METHOD + pack();
	}
}
