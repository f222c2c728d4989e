/*
 * Builds the ad query URL. calcSig runs over the banner path and type before pack appends the
 * parameters, so setBasicParams and setType must come first.
 */
package com.ixnovio.platform.ad;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of the ads of one type: bottom, middle, full, video or popup.
 */
public class AdRequestModel extends BaseRequestModel {
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public String toUrl() {
		calcSig(Constants.AD_BANNER_PATH, type);
		return Constants.PF_DOMAIN + Constants.AD_BANNER_PATH + "type/" + encode(type) + pack();
	}
}
