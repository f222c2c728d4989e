/*
 * Builds the account page as a SimpleForm. The login button passes the typed account and password
 * to LoginController, and the sign-up, forgotten-password and back buttons each send the dialog's
 * handler their message. createView must run before getFrameBound returns a frame.
 */
package com.ixnovio.platform.login;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.ixnovio.platform.helper.ui.SimpleForm;

/**
 * Login dialog page with the account and password form.
 */
public class LoginView extends LoginPage {
	private KNPlatformLoginActivity activity;
	private Handler handler;

	public LoginView(KNPlatformLoginActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void createView() {
		SimpleForm form = new SimpleForm(activity);
		final EditText account = form.field("k9_login_email_hint", false);
		final EditText password = form.field("k9_login_password_hint", true);
		form.button("k9_login_button_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is trimmed but the password is sent as typed, so its spaces count.
				LoginController.getInstance().loginByAccount(activity, handler, account.getText().toString().trim(),
						password.getText().toString(), false);
			}
		});
		form.button("k9_login_signup_text", handler, KNPlatformLoginDialog.POP_SIGN_UP_VIEW_FROM_LOGIN);
		form.button("k9_login_forget_text", handler, KNPlatformLoginDialog.POP_FORGET_PASSWORD_FROM_LOGIN);
		form.button("k9_login_back_text", handler, KNPlatformLoginDialog.BACK_SNS_FROM_LOGIN);
		frameBound = form.inFrame();
	}
}
