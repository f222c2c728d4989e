package com.ixnovio.platform.login.forget;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.login.KNPlatformLoginActivity;

/**
 * Login dialog page that resets a forgotten password.
 */
public class ForgetPasswordView {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams params;

	public ForgetPasswordView(KNPlatformLoginActivity activity, Handler handler) {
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
