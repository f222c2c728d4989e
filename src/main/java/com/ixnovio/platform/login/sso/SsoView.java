/*
 * Builds the login dialog page that lists the stored sign-on accounts. Each account gets a button,
 * labeled with its nickname, that logs in with that account's token. A last button posts
 * POP_SNS_VIEW_FROM_SSO to move on to the other ways of logging in. The form sits inside
 * frameBound, and getSsoLayout returns that inner form.
 */
package com.ixnovio.platform.login.sso;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnovio.platform.helper.ui.SimpleForm;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.LoginPage;

import java.util.List;

/**
 * Login dialog page offering the accounts that other platform apps on this device stored.
 */
public class SsoView extends LoginPage {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private List<SsoModel> models;
	private RelativeLayout ssoLayout;

	public SsoView(KNPlatformLoginActivity activity, Handler handler, List<SsoModel> models) {
		this.activity = activity;
		this.handler = handler;
		this.models = models;
	}

	public void createView() {
		frameBound = new RelativeLayout(activity);
		SimpleForm form = new SimpleForm(activity);
		// An empty list gives a page with only the other-ways button.
		for (final SsoModel model : models) {
			form.button("k9_sso_login_text", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// As the login activity's token login: the activity closes, then the token logs in.
					activity.finish();
					// The login runs on the singleton LoginController after finish, so it doesn't
					// depend on this activity.
					LoginController.getInstance().loginByToken(model.getToken(), model.getUid(), false);
				}
			}).append(" " + model.getNickname());
		}
		form.button("k9_sso_other_text", handler, KNPlatformLoginDialog.POP_SNS_VIEW_FROM_SSO);
		ssoLayout = form.inFrame();
		frameBound.addView(ssoLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public View getSsoLayout() {
		return ssoLayout;
	}
}
