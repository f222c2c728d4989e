/*
 * Builds the home tab on the shared dashboard list. A nickname label is put in the header and
 * filled from the stored preference, and each server item becomes a row that opens its url in
 * whatever app handles ACTION_VIEW.
 */
package com.ixnovio.platform.dashboard.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.DashboardListView;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.UIUtils;

import org.json.JSONObject;

/**
 * The dashboard's home tab: the user's nickname (the frame shows the avatar beside it) above the
 * platform's activities; tapping one opens its page.
 */
public class HomeView extends DashboardListView {
	/**
	 * Created in createView(). getNewName() writes to it, so getNewName() may only be called after
	 * createView().
	 */
	private TextView nickname;

	public HomeView(KNPlatformDashboardActivity activity, Handler handler) {
		super(activity, handler, Constants.GET_HOME_ACTIVE);
	}

	@Override
	public void createView() {
		super.createView();
		// Starts empty and is filled by getNewName() right after it is added.
		nickname = text("", UIUtils.NEW_TEXT_SIZE_28);
		// The 170 * scale left padding leaves room for the avatar beside the name. At scale 1 that
		// is 170 px on the left and 40 px above and below.
		nickname.setPadding((int) (170 * scale), (int) (40 * scale), 0, (int) (40 * scale));
		header.addView(nickname);
		getNewName();
	}

	/** Shows the nickname again after the user changed it. */
	public void getNewName() {
		// The stored nickname is held URI-encoded and decoded here for display. If nothing is
		// stored, the label is empty.
		nickname.setText(Uri.decode(PreferenceUtils.loadString(activity, "nickname", "")));
	}

	@Override
	protected void addRow(JSONObject item) {
		final String url = item.optString("url");
		addRow(item.optString("image"), item.optString("title"), item.optString("content"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows with an empty or missing url do nothing when tapped.
				if (!TextUtils.isEmpty(url)) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
	}
}
