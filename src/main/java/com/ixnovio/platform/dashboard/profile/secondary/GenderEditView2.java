/*
 * Offers the three sexes as radio buttons, preselects the current one, and on OK sends the checked
 * value to the server, then updates the Gender row.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.ui.UIUtils;

import org.json.JSONObject;

/**
 * Dialog content that changes the user's sex: 1 male, 2 female, 0 other.
 */
public class GenderEditView2 extends EditDialogView {
	/**
	 * Indexed by sex value: 0 other, 1 male, 2 female.
	 */
	private static final String[] NAMES = {"k9_info_upload_profile_other", "k9_info_upload_profile_male",
			"k9_info_upload_profile_female"};
	private final int sex;
	private RadioGroup group;

	public GenderEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, int sex) {
		super(activity, handler, dismissHandler, null, 3);
		this.sex = sex;
	}

	public void createView() {
		createFrame("k9_dashboard_profile_gender");
		group = new RadioGroup(activity);
		group.setOrientation(RadioGroup.HORIZONTAL);
		// Buttons appear in the order male, female, other; each id is sex + 1, so subtracting 1
		// from an id gives back the value.
		for (int i : new int[] {1, 2, 0}) {
			RadioButton button = new RadioButton(activity);
			button.setId(i + 1);
			button.setText(text(NAMES[i]));
			button.setTextColor(UIUtils.BG_WHITE);
			group.addView(button);
		}
		// Values other than 1 and 2 select other: sex 5 gives check(1).
		group.check((sex == 1 || sex == 2 ? sex : 0) + 1);
		body.addView(group);
		addButtons();
	}

	@Override
	protected void onConfirm() {
		// After createView one button is always checked and a radio button cannot be unchecked by
		// tapping, so chosen is 0, 1 or 2; the female button's id 3 gives 2.
		final int chosen = group.getCheckedRadioButtonId() - 1;
		request(Constants.RESET_PROFILE_PATH, Constants.RESET_GENDER_METHOD, "/sex/" + chosen, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				finish("Gender", new Intent().putExtra("gender", chosen));
			}
		});
	}
}
