/*
 * Builds the signed pre-login URL: it is signed with the pre-login method name alone and followed
 * by the base parameters from pack, with no user fields.
 */
package com.ixnovio.platform.prelogin;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of the pre-login step: updates and announcements before login.
 */
public class PreLoginModel extends BaseRequestModel {

	public String toUrl() {
		calcSig(Constants.PRE_LOG_METHOD);
		return Constants.PF_DOMAIN + Constants.PRE_LG_PATH + Constants.PRE_LOG_METHOD + pack();
	}
}
