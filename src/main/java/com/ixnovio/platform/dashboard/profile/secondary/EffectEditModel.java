package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that sets the user's avatar effect. getPath() is also the preference key of the
 * current effect name.
 */
public class EffectEditModel extends BaseRequestModel {

	public String getPath() {
		return Constants.POST_USER_EFFECT + Constants.POST_USER_EFFECT_METHOD;
	}
}
