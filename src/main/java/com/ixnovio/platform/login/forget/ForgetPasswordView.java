/*
 * Builds the reset form with SimpleForm. The send-code button asks SignUpController for a verify
 * code, and only when that call runs its callback do the code, password and reset widgets appear.
 * The reset button passes the e-mail, code and new password to SignUpController.resetPassword, and
 * the back button sends BACK_LOGIN_FROM_FORGET_PASSWORD to the handler.
 */
package com.ixnovio.platform.login.forget;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnovio.platform.helper.ui.SimpleForm;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.LoginPage;
import com.ixnovio.platform.login.signup.SignUpController;

/**
 * Login dialog page that resets a forgotten password: a verify code is sent to the e-mail, then
 * the code and a new password reset it.
 */
public class ForgetPasswordView extends LoginPage {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private EditText code;
	private EditText password;
	private Button reset;

	public ForgetPasswordView(KNPlatformLoginActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void createView() {
		SimpleForm form = new SimpleForm(activity);
		// Read again at each click, so a changed e-mail after the code was sent still reaches the
		// reset call.
		final EditText email = form.field("k9_login_email_hint", false);
		form.button("k9_forget_send_code_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback touches code, password and reset, which are assigned further down
				// createView; it can only run after a click, by which time they are set.
				SignUpController.getInstance().getVerifyCode(activity, handler, email.getText().toString().trim(), new Runnable() {
					@Override
					public void run() {
						code.setVisibility(View.VISIBLE);
						password.setVisibility(View.VISIBLE);
						reset.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		code = form.field("k9_forget_code_hint", false);
		password = form.field("k9_forget_new_password_hint", true);
		reset = form.button("k9_forget_reset_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is not trimmed, unlike the e-mail and code, so spaces are kept as
				// typed.
				SignUpController.getInstance().resetPassword(activity, handler, email.getText().toString().trim(),
						code.getText().toString().trim(), password.getText().toString());
			}
		});
		// The second-step widgets start hidden and stay so until the send-code callback reveals
		// them.
		code.setVisibility(View.GONE);
		password.setVisibility(View.GONE);
		reset.setVisibility(View.GONE);
		form.button("k9_login_back_text", handler, KNPlatformLoginDialog.BACK_LOGIN_FROM_FORGET_PASSWORD);
		frameBound = form.inFrame();
	}
}
