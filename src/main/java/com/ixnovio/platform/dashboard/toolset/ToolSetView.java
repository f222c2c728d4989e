package com.ixnovio.platform.dashboard.toolset;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * The dashboard's toolset tab.
 */
public class ToolSetView {
	private final KNPlatformDashboardActivity activity;
	/** Receives SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG around requests. */
	private final Handler handler;
	private RelativeLayout frameBound;

	public ToolSetView(KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}
}
