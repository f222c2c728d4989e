/*
 * A singleton that asks AdManager for ads by type and puts the first one on screen. The bottom
 * banner goes into the platform's bottom frame; the others appear in a centred dialog. Only the
 * bottom banner reports back through AdBannerCallBackListener, while middle, full and video give
 * no word on failure. hideBottomBanner clears the same frame that launchBottomBanner fills.
 */
package com.ixnovio.platform.api.ad.banner;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.ad.AdManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Ad banners: bottom, middle, full screen and video, each the first ad of its type that the ad
 * server gives.
 */
public class AdBanner {
	private static AdBanner instance;

	public interface AdBannerCallBackListener {
		void onSuccess();

		void onFail();

		void onError();
	}

	public static synchronized AdBanner getInstance() {
		if (instance == null) {
			instance = new AdBanner();
		}
		return instance;
	}

	/**
	 * Shows the bottom ad in the game's bottom frame: onSuccess when shown, onFail when the server
	 * has no bottom ad, onError when it can't be asked.
	 */
	public void launchBottomBanner(final AdBannerCallBackListener listener) {
		AdManager.getInstance().load("bottom", new AdManager.AdListener() {
			@Override
			public void onAds(List<JSONObject> ads) {
				// A reply without errors but with no ads counts as a fail, not an error.
				if (ads.isEmpty()) {
					listener.onFail();
					return;
				}
				FrameLayout frame = KNPlatform.getInstance().getFrameBound();
				// Removes any earlier banner so a second launch replaces it instead of stacking on
				// top.
				frame.removeAllViews();
				frame.addView(AdManager.getInstance().image(KNPlatform.getInstance().getRootActivity(), ads.get(0)),
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				// Made visible here because hideBottomBanner sets the frame to GONE.
				frame.setVisibility(View.VISIBLE);
				listener.onSuccess();
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});
	}

	public void hideBottomBanner() {
		FrameLayout frame = KNPlatform.getInstance().getFrameBound();
		// Clearing the views also drops the ad image and its tap handler.
		frame.removeAllViews();
		frame.setVisibility(View.GONE);
	}

	public void launchMiddleBanner() {
		launch("middle", false);
	}

	public void launchFullScreenBanner() {
		launch("full", true);
	}

	public void launchVideoBanner() {
		launch("video", true);
	}

	/**
	 * The fullScreen flag picks the dialog size in AdManager.show; video ads are shown the same
	 * way as full-screen images.
	 */
	private void launch(String type, final boolean fullScreen) {
		AdManager.getInstance().load(type, new AdManager.AdListener() {
			@Override
			public void onAds(List<JSONObject> ads) {
				// Only the first ad is shown; the rest of the list is ignored.
				if (!ads.isEmpty()) {
					AdManager.getInstance().show(ads.get(0), Gravity.CENTER, fullScreen);
				}
			}

			@Override
			public void onError() {
			}
		});
	}
}
