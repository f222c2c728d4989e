package com.ixnovio.platform.login.sso;

import android.app.Activity;

import java.util.List;

/**
 * Finds the single sign-on accounts stored on this device.
 */
public class SsoController {
	private static SsoController instance;

	public interface OnSsoTokenCompleteListener {
		void onComplete(List<SsoModel> models);
	}

	private SsoController() {
	}

	public static synchronized SsoController getInstance() {
		if (instance == null) {
			instance = new SsoController();
		}
		return instance;
	}

	public void querySsoToken(Activity activity, OnSsoTokenCompleteListener listener) {
	}
}
