package com.ixnovio.platform.api.ad;

/**
 * Ad tracking events sent by the game and the SDK.
 */
public class AdTrack {

	public static void trackEvent(String name) {
	}

	public static void trackEventWithValue(String name, String value) {
	}
}
