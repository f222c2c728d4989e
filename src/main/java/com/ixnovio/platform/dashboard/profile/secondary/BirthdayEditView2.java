/*
 * Fills an edit dialog with a date picker preset from the stored birthday. On confirm, it sends
 * the chosen date to the reset-birth method and then finishes with an Intent holding year, month
 * and day. The stored form is "MM/DD/YYYY", and the request sends "YYYY-MM-DD".
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.os.Handler;
import android.widget.DatePicker;

import com.android.volley.Response;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Dialog content that changes the user's birthday, shown as "MM/DD/YYYY".
 */
public class BirthdayEditView2 extends EditDialogView {
	private final String birth;
	private DatePicker picker;

	public BirthdayEditView2(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, String birth) {
		// No profile handler is passed; this dialog reports only through finish().
		super(activity, handler, dismissHandler, null, 5);
		this.birth = birth;
	}

	public void createView() {
		createFrame("k9_dashboard_profile_birthday");
		picker = new DatePicker(activity);
		picker.setCalendarViewShown(false);
		// A null birth gives no parts. An empty birth splits into a single empty part, so both
		// cases leave the picker on its default date.
		String[] date = birth == null ? new String[0] : birth.split("/");
		if (date.length == 3) {
			// For example, "03/15/1990" gives updateDate(1990, 2, 15), because DatePicker months
			// start at 0.
			picker.updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[0]) - 1, Integer.parseInt(date[1]));
		}
		body.addView(picker);
		addButtons();
	}

	@Override
	protected void onConfirm() {
		final int year = picker.getYear();
		// Turned back to a 1-based month for the request and the result.
		final int month = picker.getMonth() + 1;
		final int day = picker.getDayOfMonth();
		request(Constants.RESET_PROFILE_PATH, Constants.RESET_BIRTH_METHOD,
				String.format(Locale.US, "/birthday/%04d-%02d-%02d", year, month, day), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Runs only on a successful response; the extras carry the 1-based month.
						finish("Birthday", new Intent().putExtra("month", month).putExtra("day", day).putExtra("year", year));
					}
				});
	}
}
