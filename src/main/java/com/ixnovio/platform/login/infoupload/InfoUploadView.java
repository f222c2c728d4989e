package com.ixnovio.platform.login.infoupload;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.login.KNPlatformLoginActivity;

/**
 * Login dialog page where a new account sets nickname, gender, birthday and avatar.
 */
public class InfoUploadView {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams params;

	public InfoUploadView(KNPlatformLoginActivity activity, Handler handler) {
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
