package com.ixnovio.platform.login;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixnovio.platform.helper.ui.SimpleForm;

/**
 * Login dialog page with the account and password form.
 */
public class LoginView {
	private KNPlatformLoginActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams params;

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
				LoginController.getInstance().loginByAccount(activity, handler, account.getText().toString().trim(),
						password.getText().toString(), false);
			}
		});
		form.button("k9_login_signup_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.POP_SIGN_UP_VIEW_FROM_LOGIN);
			}
		});
		form.button("k9_login_forget_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.POP_FORGET_PASSWORD_FROM_LOGIN);
			}
		});
		form.button("k9_login_back_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.BACK_SNS_FROM_LOGIN);
			}
		});
		frameBound = form.inFrame();
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return params;
	}
}
