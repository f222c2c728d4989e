/*
 * Holds one listener per network and starts the bind flow. Each bind call first stores its
 * listener and then opens the dashboard activity with the isBindSNS flag and the network's pid.
 * That order matters: the listener must be in place before the dashboard reads it back through the
 * getters. The set*Callback methods replace a listener without starting a bind. State lives on the
 * lazily created singleton, so a later bind replaces the earlier listener.
 */
package com.ixnovio.platform.api.sns;

import android.app.Activity;
import android.content.Intent;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Binds Facebook, Google+ or Twitter to the logged-in account. A bind opens the dashboard in bind
 * mode, whose controller reports to the listener held here.
 */
public class SNS {
	private static SNS instance;

	private FacebookBindListener facebookBindListener;
	private GooglePlusBindListener googlePlusBindListener;
	private TwitterBindListener twitterBindListener;

	public interface FacebookBindListener {
		void onFacebookBindError(Error error);

		void onFacebookBindComplete();

		void onFacebookBindComplete(String userFacebookDetail);
	}

	public interface GooglePlusBindListener {
		void onGooglePlusBindError(Error error);

		void onGooglePlusBindComplete();

		void onGooglePlusBindComplete(String userGooglePlusDetail);
	}

	public interface TwitterBindListener {
		void onTwitterBindError(Error error);

		void onTwitterBindComplete();
	}

	/**
	 * Synchronized so two first calls cannot create two instances.
	 */
	public static synchronized SNS getInstance() {
		if (instance == null) {
			instance = new SNS();
		}
		return instance;
	}

	public FacebookBindListener getFacebookBindListener() {
		return facebookBindListener;
	}

	public GooglePlusBindListener getGooglePlusBindListener() {
		return googlePlusBindListener;
	}

	public TwitterBindListener getTwitterBindListener() {
		return twitterBindListener;
	}

	public void setFacebookBindCallback(FacebookBindListener listener) {
		facebookBindListener = listener;
	}

	public void setGooglePlusBindCallback(GooglePlusBindListener listener) {
		googlePlusBindListener = listener;
	}

	public void setTwitterBindCallback(TwitterBindListener listener) {
		twitterBindListener = listener;
	}

	public void bindFacebook(FacebookBindListener listener) {
		// Stored before launching, because the dashboard reports to whatever listener is held when
		// the bind finishes.
		facebookBindListener = listener;
		launchBind(KNInitConfiguration.facebookPid);
	}

	public void bindGooglePlus(GooglePlusBindListener listener) {
		googlePlusBindListener = listener;
		launchBind(KNInitConfiguration.googlePlusPid);
	}

	public void bindTwitter(TwitterBindListener listener) {
		twitterBindListener = listener;
		launchBind(KNInitConfiguration.twitterPid);
	}

	/**
	 * Starts from the platform's root activity; the "sns" extra tells the dashboard which network
	 * to bind.
	 */
	private void launchBind(String pid) {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("isBindSNS", true);
		intent.putExtra("sns", pid);
		activity.startActivity(intent);
	}
}
