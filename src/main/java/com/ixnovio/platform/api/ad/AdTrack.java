/*
 * Static helpers that forward named events to FirebaseAnalytics.onEvent, using the root activity
 * as the context.
 */
package com.ixnovio.platform.api.ad;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.FirebaseAnalytics;

import java.util.HashMap;

/**
 * Ad tracking events sent by the game and the SDK, recorded in the platform's analytics.
 */
public class AdTrack {

	public static void trackEvent(String name) {
		// A plain event is sent with no parameters.
		FirebaseAnalytics.onEvent(KNPlatform.getInstance().getRootActivity(), name, null);
	}

	public static void trackEventWithValue(String name, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The value is sent under the single key "value".
		params.put("value", value);
		FirebaseAnalytics.onEvent(KNPlatform.getInstance().getRootActivity(), name, params);
	}
}
