package com.ixnovio.platform.dashboard.toolset;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The floating screen recorder over the game. Started with the extra "manual" true when the user
 * starts it from a button.
 */
public class FxService extends Service {

	/** Callers only need the class of the service to start or stop it. */
	public FxService getService() {
		return this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
