/*
 * Asks for the old and new password in hidden fields and sends both in the URL tail; success only
 * closes the dialog.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import com.android.volley.Response;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;

import org.json.JSONObject;

/**
 * Dialog content that changes the password; the server checks the old one.
 */
public class PasswordEditView2 extends EditDialogView {
	private EditText oldPassword;
	private EditText newPassword;

	public PasswordEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler) {
		super(activity, handler, dismissHandler, null, 4);
	}

	public void createView() {
		createFrame("k9_dashboard_profile_password");
		oldPassword = addEdit("k9_profile_old_password_hint", "", true);
		newPassword = addEdit("k9_profile_new_password_hint", "", true);
		addButtons();
	}

	@Override
	protected void onConfirm() {
		// Neither value is trimmed, so spaces are part of what is sent; each is Uri-encoded
		// because it sits in a URL path.
		request(Constants.RESET_PROFILE_PATH, Constants.RESET_PWD_METHOD,
				"/old_password/" + Uri.encode(oldPassword.getText().toString()) + "/new_password/"
						+ Uri.encode(newPassword.getText().toString()), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// No profile row shows the password, so finish gets no item.
						finish(null, null);
					}
				});
	}
}
