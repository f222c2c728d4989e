/*
 * Builds the login dialog's page of login choices as one form. The buttons post messages to the
 * dialog's handler or start the one-click, Facebook, Google+ or Twitter login, each of which gets
 * the handler. Every click listener reads the handler field when it is clicked, so a later
 * setSNStag changes where those buttons report. The back button's message is fixed by the
 * hasSsoAccounts flag given to createView.
 */
package com.ixnovio.platform.login.sns;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.ixnovio.platform.helper.ui.SimpleForm;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.LoginPage;
import com.ixnovio.platform.login.facebook.FacebookLoginController;
import com.ixnovio.platform.login.googleplus.GooglePlusLoginController;
import com.ixnovio.platform.login.twitter.TwitterLoginController;

/**
 * Login dialog page with the ways to log in: account, one-click and the social networks.
 */
public class SNSView extends LoginPage {
	private KNPlatformLoginActivity activity;
	private Handler handler;

	public SNSView(KNPlatformLoginActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void createView(final boolean hasSsoAccounts) {
		SimpleForm form = new SimpleForm(activity);
		// This button keeps the handler it had when the page was built, so a later setSNStag does
		// not change it.
		form.button("k9_login_account_text", handler, KNPlatformLoginDialog.POP_LOGIN_VIEW_FROM_SNS);
		// The one-click account is kept on external storage, so its permission comes first; the
		// activity's permission result goes on with the one-click login.
		form.button("k9_login_oneclick_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runtime permissions start at API 23; below that, the permission granted at
				// install is enough and the login starts at once.
				if (Build.VERSION.SDK_INT < 23
						|| activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					LoginController.getInstance().easyLogin(activity, handler, false);
				} else {
					activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
							KNPlatformLoginActivity.PERMISSIONS_DENIED);
				}
			}
		});
		form.button("k9_login_facebook_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FacebookLoginController.getInstance().login(activity, handler);
			}
		});
		form.button("k9_login_googleplus_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GooglePlusLoginController.getInstance().signIn(activity, handler);
			}
		});
		form.button("k9_login_twitter_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TwitterLoginController.getInstance().getAccessToken(activity, handler);
			}
		});
		// Back returns to the stored accounts when there are some; on the first page it asks to exit.
		form.button("k9_login_back_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is captured when the page is built, so a page made without stored
				// accounts keeps sending KILL_PROCESS.
				handler.sendEmptyMessage(hasSsoAccounts ? KNPlatformLoginDialog.BACK_SSO_FROM_SNS : KNPlatformLoginDialog.KILL_PROCESS);
			}
		});
		frameBound = form.inFrame();
	}

	/**
	 * The back button reports to this handler.
	 */
	public void setSNStag(Handler handler) {
		this.handler = handler;
	}
}
