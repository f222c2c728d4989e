package com.ixnovio.platform.dashboard.home;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * The dashboard's home tab.
 */
public class HomeView {
	private final KNPlatformDashboardActivity activity;
	/** Receives SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG around requests. */
	private final Handler handler;
	private RelativeLayout frameBound;

	public HomeView(KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/** Shows the nickname again after the user changed it. */
	public void getNewName() {
	}
}
