/*
 * Chooses a popup ad to show on the UI thread, either at once from the cache or after a fetch.
 */
package com.ixnovio.platform.api.ad;

import android.view.Gravity;

import com.ixnovio.platform.ad.AdManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Popup ads: the first popup ad the last poll announced, else the first the ad server gives.
 */
public class AdView {

	/**
	 * @param position 0 centre, 1 top, 2 bottom
	 */
	public static void popupAd(int position) {
		// Any position other than 1 or 2, such as 5 or -1, falls back to centre.
		final int gravity = position == 1 ? Gravity.TOP : position == 2 ? Gravity.BOTTOM : Gravity.CENTER;
		JSONObject ad = AdManager.getInstance().getPopupAd();
		// The cached ad is not removed when shown, so repeated calls show the same ad until the
		// next poll replaces it.
		if (ad != null) {
			AdManager.getInstance().show(ad, gravity, false);
			return;
		}
		AdManager.getInstance().load("popup", new AdManager.AdListener() {
			@Override
			public void onAds(List<JSONObject> ads) {
				if (!ads.isEmpty()) {
					AdManager.getInstance().show(ads.get(0), gravity, false);
				}
			}

			@Override
			public void onError() {
			}
		});
	}
}
