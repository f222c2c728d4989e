package com.ixnovio.platform.login.sso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service through which platform apps on one device share their single sign-on accounts.
 * KNPlatform.init starts it.
 */
public class ISsoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
