package com.ixnovio.platform.ad;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model of the ads of one type: bottom, middle, full, video or popup.
 */
public class AdRequestModel extends BaseRequestModel {
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" + "{" + getImei() + "}" +
				"{" + getMac() + "}" + "{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5(Constants.AD_BANNER_PATH.getBytes()) + "}" +
				"{" + getNounce() + "}" + "{" + type + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	public String toUrl() {
		calcSig();
		return Constants.PF_DOMAIN + Constants.AD_BANNER_PATH + "type/" + encode(type) + pack();
	}
}
