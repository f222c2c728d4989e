/*
 * Shows one field holding the stored nickname and sends the trimmed text on OK; on success it
 * updates the Nickname row and sends CHANGE_NAME to profileHandler.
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

import org.json.JSONObject;

/**
 * Dialog content that changes the user's nickname.
 */
public class NicknameEditView2 extends EditDialogView {
	private EditText nickname;

	public NicknameEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, Handler profileHandler) {
		super(activity, handler, dismissHandler, profileHandler, 6);
	}

	public void createView() {
		createFrame("k9_dashboard_profile_nickname");
		nickname = addEdit("k9_dashboard_profile_nickname",
				Uri.decode(PreferenceUtils.loadString(activity, "nickname", "")), false);
		addButtons();
	}

	@Override
	protected void onConfirm() {
		// Trimmed once and used both for sending and for the row, so "  ab " goes out and shows as
		// "ab".
		final String name = nickname.getText().toString().trim();
		request(Constants.RESET_PROFILE_PATH, Constants.RESET_NAME_METHOD, "/nickname/" + Uri.encode(name), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				finish("Nickname", new Intent().putExtra("nickname", name));
				profileHandler.sendEmptyMessage(KNPlatformDashboardActivity.CHANGE_NAME);
			}
		});
	}
}
