/*
 * A lazily created singleton whose getCalculation takes an activity and does nothing with it.
 */
package com.ixnovio.platform.api.calculate;

import android.app.Activity;

/**
 * Called by KNPlatform.onCreate with the root activity, before init.
 */
public class CalculateController {
	/**
	 * Created on the first getInstance call, under the class lock.
	 */
	private static CalculateController instance;

	private CalculateController() {
	}

	public static synchronized CalculateController getInstance() {
		if (instance == null) {
			instance = new CalculateController();
		}
		return instance;
	}

	public void getCalculation(Activity activity) {
	}
}
