package com.ixnovio.platform.login.signup;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.login.KNPlatformLoginActivity;

/**
 * Login dialog page for a new account; its own handler steps back through its phone and email
 * sub-pages.
 */
public class SignUpView {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams params;
	private Handler innerHandler = new Handler();

	public SignUpView(KNPlatformLoginActivity activity, Handler handler) {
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

	public Handler getInnerHandler() {
		return innerHandler;
	}
}
