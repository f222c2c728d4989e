package com.ixnovio.platform.api.ad;

/**
 * Popup ads.
 */
public class AdView {

	/**
	 * @param position 0 centre, 1 top, 2 bottom
	 */
	public static void popupAd(int position) {
	}
}
