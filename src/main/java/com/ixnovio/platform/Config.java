/*
 * A public mutable static that any code may reassign. Its starting value is copied from the charge
 * host when this class first loads.
 */
package com.ixnovio.platform;

import com.ixnovio.platform.helper.Constants;

/**
 * Base URL of the payment web pages. It is the charge host; KNInitConfiguration.initHost sets it
 * again whenever the hosts change.
 */
public class Config {
	public static String SERVER = Constants.CHARGE_DOMAIN;
}
