package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Dialog content that changes the user's nickname.
 */
public class NicknameEditView2 {
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private Handler dismissHandler;
	private Handler profileHandler;
	private RelativeLayout frameBound;

	public NicknameEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, Handler profileHandler) {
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
