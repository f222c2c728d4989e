package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Dialog content that binds an e-mail and password to the current (weak) account.
 */
public class ProfileEditView {
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private Handler dismissHandler;
	private RelativeLayout frameBound;

	public ProfileEditView(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler) {
		this.activity = activity;
		this.handler = handler;
		this.dismissHandler = dismissHandler;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}
}
