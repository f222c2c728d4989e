package com.ixnovio.platform.login.sso;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnovio.platform.login.KNPlatformLoginActivity;

import java.util.List;

/**
 * Login dialog page offering the accounts that other platform apps on this device stored.
 */
public class SsoView {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams params;
	private List<SsoModel> models;
	private RelativeLayout ssoLayout;

	public SsoView(KNPlatformLoginActivity activity, Handler handler, List<SsoModel> models) {
		this.activity = activity;
		this.handler = handler;
		this.models = models;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		ssoLayout = new RelativeLayout(activity);
		frameBound.addView(ssoLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return params;
	}

	public View getSsoLayout() {
		return ssoLayout;
	}
}
