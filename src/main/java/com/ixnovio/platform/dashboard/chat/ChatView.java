package com.ixnovio.platform.dashboard.chat;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * The dashboard's chat room page, under the community tab.
 */
public class ChatView {
	private final KNPlatformDashboardActivity activity;
	/** Receives SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG around requests. */
	private final Handler handler;
	private RelativeLayout frameBound;

	public ChatView(KNPlatformDashboardActivity activity, Handler handler) {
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
