package com.ixnovio.platform.login;

import android.os.Handler;
import android.widget.RelativeLayout;

/**
 * Login dialog page with the account and password form.
 */
public class LoginView {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams params;

	public LoginView(KNPlatformLoginActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return params;
	}
}
