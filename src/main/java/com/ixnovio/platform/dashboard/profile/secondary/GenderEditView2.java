package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Dialog content that changes the user's sex: 1 male, 2 female, anything else other.
 */
public class GenderEditView2 {
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private Handler dismissHandler;
	private int sex;
	private RelativeLayout frameBound;

	public GenderEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, int sex) {
		this.activity = activity;
		this.handler = handler;
		this.dismissHandler = dismissHandler;
		this.sex = sex;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}
}
