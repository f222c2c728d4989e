package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Dialog content that changes the user's birthday, given and shown as "MM/DD/YYYY".
 */
public class BirthdayEditView2 {
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private Handler dismissHandler;
	private String birth;
	private RelativeLayout frameBound;

	public BirthdayEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, String birth) {
		this.activity = activity;
		this.handler = handler;
		this.dismissHandler = dismissHandler;
		this.birth = birth;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}
}
