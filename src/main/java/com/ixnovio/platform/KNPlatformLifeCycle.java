/*
 * Single instance that platform activities call from their own lifecycle callbacks. Each method
 * checks the concrete activity type and forwards to the matching helper: login activities use
 * login controllers, dashboard activities use bind controllers and billing, and channel activities
 * use billing only. onCreate binds the billing service and onDestroy unbinds it for the same two
 * activity types, so the calls must come in pairs.
 */
package com.ixnovio.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.facebook.FacebookBindController;
import com.ixnovio.platform.login.facebook.FacebookLoginController;
import com.ixnovio.platform.login.googleplus.GooglePlusBindController;
import com.ixnovio.platform.login.googleplus.GooglePlusLoginController;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;
import com.ixnovio.platform.login.twitter.TwitterBindController;
import com.ixnovio.platform.login.twitter.TwitterLoginController;

public class KNPlatformLifeCycle {

	private static KNPlatformLifeCycle lifeCycle;

	private static final String TAG = "KNPlatformLifeCycle";

	private KNPlatformLifeCycle() {
	}

	/**
	 * Lazily created; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized KNPlatformLifeCycle getInstance() {
		if (lifeCycle == null) {
			lifeCycle = new KNPlatformLifeCycle();
		}
		return lifeCycle;
	}

	public void onCreate(final Activity activity, Bundle savedInstanceState) {

		if (activity instanceof KNPlatformLoginActivity) {
			KLog.d(TAG, "onCreateGoogle Client");
			GooglePlusLoginController.getInstance().createGoogleClient(((KNPlatformLoginActivity) activity));
		} else if (activity instanceof KNPlatformDashboardActivity) {
			GooglePlusBindController.getInstance().createGoogleClient((KNPlatformDashboardActivity) activity);
			IABV3Helper helper = IABV3Helper.getInstance();
			// A failed billing bind is printed and does not abort activity creation.
			try {
				helper.bindBillingService(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (activity instanceof KNPlatformChannelActivity) {
			IABV3Helper helper = IABV3Helper.getInstance();
			try {
				helper.bindBillingService(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onNewIntent(final Activity activity, final Intent intent) {

		if (activity instanceof KNPlatformLoginActivity) {
			// Each OAuth callback is handled on a new background thread, off the main thread. No
			// handle is kept, so callbacks from two intents may run concurrently.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					TwitterLoginController.getInstance().handleOauthCallback(activity, intent);
				}
			});
			thread.start();
		} else if (activity instanceof KNPlatformDashboardActivity) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					TwitterBindController.getInstance().handleOauthCallback(activity, intent);
				}
			});
			thread.start();
		}

	}

	public void onResume(final Activity activity) {
		if (activity instanceof KNPlatformLoginActivity) {
			// App events are activated only when an access token is present.
			if (AccessToken.getCurrentAccessToken() != null) {
				AppEventsLogger.activateApp(activity);
			}
		} else if (activity instanceof KNPlatformDashboardActivity) {
			if (AccessToken.getCurrentAccessToken() != null) {
				AppEventsLogger.activateApp(activity);
			}
		}
	}

	public void onPause(Activity activity) {

	}

	public void onDestroy(Activity activity) {

		if (activity instanceof KNPlatformLoginActivity) {
			GooglePlusLoginController.getInstance().onDestroy();

		} else if (activity instanceof KNPlatformDashboardActivity) {
			GooglePlusBindController.getInstance().onDestroy();
			IABV3Helper helper = IABV3Helper.getInstance();
			try {
				// Mirrors the bind in onCreate; failures are printed, not thrown.
				helper.unbindBillingService(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (activity instanceof KNPlatformChannelActivity) {
			IABV3Helper helper = IABV3Helper.getInstance();
			try {
				helper.unbindBillingService(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) {

		if (activity instanceof KNPlatformLoginActivity) {
			// While a login callback manager exists, every result, including request code 998 and
			// avatar codes, goes to it and returns here.
			if (FacebookLoginController.getInstance().getCallbackManager() != null) {
				FacebookLoginController.getInstance().getCallbackManager().onActivityResult(requestCode, responseCode, intent);
				return;
			} else if (requestCode == 998) {
				GooglePlusLoginController.getInstance().onActivityResult(requestCode, responseCode, intent);
				return;
			}

		} else if (activity instanceof KNPlatformDashboardActivity) {
			// The bind's callback manager returns only for the results it handles, so picked
			// pictures still reach the avatar code below.
			if (FacebookBindController.getInstance().getCallbackManager() != null
					&& FacebookBindController.getInstance().getCallbackManager().onActivityResult(requestCode, responseCode, intent)) {
				return;
			} else if (requestCode == 998) {
				GooglePlusBindController.getInstance().onActivityResult(requestCode, responseCode, intent);
				return;
			}
		}

		// avatar upload request codes (camera / photo album capture and crop)
		if (requestCode == UploadAvatarHelper.CAMERA || requestCode == UploadAvatarHelper.ALBUM
				|| requestCode == UploadAvatarHelper.CROP_CAMERA || requestCode == UploadAvatarHelper.CROP_ALBUM) {
			// Only successful results are forwarded, so cancelled captures or crops are dropped.
			// This check also runs for activity types not matched above.
			if (responseCode == Activity.RESULT_OK) {
				UploadAvatarHelper.getInstance().doActivityResult(activity, requestCode, responseCode, intent);
			}

		}
	}

}
