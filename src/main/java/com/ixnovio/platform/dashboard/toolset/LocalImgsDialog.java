package com.ixnovio.platform.dashboard.toolset;

import android.app.Activity;

/**
 * Lets the user pick a local picture and writes a smaller copy of it.
 */
public class LocalImgsDialog {
	private static LocalImgsDialog instance;
	private final Activity activity;

	public LocalImgsDialog(Activity activity) {
		this.activity = activity;
	}

	/** Keeps the dialog that is shown, for the picker's result. */
	public void setInstance(LocalImgsDialog dialog) {
		instance = dialog;
	}

	public void showDialog() {
	}
}
