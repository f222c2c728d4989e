/*
 * Chooses its server call by account type when OK is tapped: a weak account binds e-mail and
 * password, any other account resets its e-mail. Either way, success clears the weak flag, stores
 * the e-mail in VariableManager and preferences, and updates the Account row.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import com.android.volley.Response;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.VariableManager;

import org.json.JSONObject;

/**
 * Dialog content that binds an e-mail and password to the current (weak) account, or changes the
 * e-mail of an account that has one.
 */
public class ProfileEditView extends EditDialogView {
	private EditText email;
	private EditText password;

	public ProfileEditView(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler) {
		super(activity, handler, dismissHandler, null, 2);
	}

	public void createView() {
		createFrame("k9_dashboard_profile_account");
		// Weak accounts start with a blank e-mail; others see the stored one, Uri-decoded.
		email = addEdit("k9_profile_email_hint", VariableManager.getInstance().isWeakAccount() ? ""
				: Uri.decode(PreferenceUtils.loadString(activity, "email", "")), false);
		password = addEdit("k9_profile_password_hint", "", true);
		addButtons();
	}

	@Override
	protected void onConfirm() {
		final String account = email.getText().toString().trim();
		// Read at confirm time, not when the view was built.
		boolean weak = VariableManager.getInstance().isWeakAccount();
		request(weak ? Constants.EASH_BIND_PATH : Constants.RESET_PROFILE_PATH,
				weak ? Constants.EASH_BIND_USER_METHOD : Constants.RESET_EMAIL_METHOD,
				"/email/" + Uri.encode(account) + "/password/" + Uri.encode(password.getText().toString()), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// After a bind the account is no longer weak, so the next dialog prefills
						// the e-mail and resets it instead of binding.
						VariableManager.getInstance().setWeakAccount(false);
						VariableManager.getInstance().setEmail(account);
						PreferenceUtils.saveString(activity, "email", account);
						finish("Account", new Intent().putExtra("account", account));
					}
				});
	}
}
