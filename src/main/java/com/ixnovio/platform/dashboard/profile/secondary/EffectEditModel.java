/*
 * Derives the effect's preference key by joining the effect path and method constants; it holds no
 * state.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;

/**
 * The user's avatar effect: getPath() is the preference key of the current effect name.
 */
public class EffectEditModel {

	public String getPath() {
		return Constants.POST_USER_EFFECT + Constants.POST_USER_EFFECT_METHOD;
	}
}
