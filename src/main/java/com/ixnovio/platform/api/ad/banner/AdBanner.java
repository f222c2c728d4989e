package com.ixnovio.platform.api.ad.banner;

/**
 * Ad banners: bottom, middle, full screen and video.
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

	public void launchBottomBanner(AdBannerCallBackListener listener) {
	}

	public void hideBottomBanner() {
	}

	public void launchMiddleBanner() {
	}

	public void launchFullScreenBanner() {
	}

	public void launchVideoBanner() {
	}
}
