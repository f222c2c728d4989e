/*
 * Builds the sign-up page of the login dialog: an e-mail field, a hidden password field, a button
 * that hands both to SignUpController, and a back button that posts BACK_LOGIN_VIEW to the
 * dialog's handler. The form is placed in a frame, and that frame becomes frameBound.
 */
package com.ixnovio.platform.login.signup;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.ixnovio.platform.helper.ui.SimpleForm;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.LoginPage;

/**
 * Login dialog page for a new account by e-mail. It has no phone or e-mail sub-pages, so its own
 * handler gets no messages.
 */
public class SignUpView extends LoginPage {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private Handler innerHandler = new Handler();

	public SignUpView(KNPlatformLoginActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void createView() {
		SimpleForm form = new SimpleForm(activity);
		final EditText email = form.field("k9_login_email_hint", false);
		final EditText password = form.field("k9_login_password_hint", true);
		form.button("k9_signup_button_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The e-mail is trimmed, but the password is sent exactly as typed, spaces
				// included.
				SignUpController.getInstance().signUpByEmail(activity, handler, email.getText().toString().trim(),
						password.getText().toString());
			}
		});
		form.button("k9_login_back_text", handler, KNPlatformLoginDialog.BACK_LOGIN_VIEW);
		frameBound = form.inFrame();
	}

	public Handler getInnerHandler() {
		return innerHandler;
	}
}
