package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Dialog content that picks the avatar effect.
 */
public class EffectEditView {
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private Handler dismissHandler;
	private Handler profileHandler;
	private RelativeLayout frameBound;

	public EffectEditView(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, Handler profileHandler) {
		this.activity = activity;
		this.handler = handler;
		this.dismissHandler = dismissHandler;
		this.profileHandler = profileHandler;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}
}
