/*
 * Shows a dialog with one button per share target. A tap closes the dialog and passes the game's
 * ThirdShareItem and the chosen ShareType to Share.shareText. createView() has to be called to
 * build and show the dialog, and the button listeners read the dialog field it sets.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.api.share.ThirdShareItem;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Asks where to share a game (Facebook, email or SMS) and shares it there.
 */
public class ShareView {
	private final KNPlatformDashboardActivity activity;
	private final ThirdShareItem item;
	/**
	 * Assigned in createView(). The click listeners dismiss this instance, so they only work after
	 * createView() has run.
	 */
	private Dialog dialog;

	public ShareView(KNPlatformDashboardActivity activity, ThirdShareItem item) {
		this.activity = activity;
		this.item = item;
	}

	public void createView() {
		// The style is looked up by its resource name through KNPlatformResource, not through a
		// generated R constant.
		dialog = new Dialog(activity, KNPlatformResource.getInstance().getStyleResourceId(activity, "CommonDialog"));
		// A tap outside closes the dialog and shares nothing.
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(UIUtils.BG_WHITE);
		// The buttons appear from top to bottom in the order of these calls.
		addButton(layout, "k9_share_facebook_text", Share.ShareType.FACEBOOK);
		addButton(layout, "k9_share_email_text", Share.ShareType.EMAIL);
		addButton(layout, "k9_share_sms_text", Share.ShareType.SMS);
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * label is a string resource name, resolved to localized text here.
	 */
	private void addButton(LinearLayout layout, String label, final Share.ShareType type) {
		Button button = new Button(activity);
		button.setText(KNPlatformResource.getInstance().getString(activity, label));
		button.setTextColor(UIUtils.BG_WHITE);
		// White text on the green rounded background, with an 8 px corner radius and a 2 px white
		// border.
		button.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 8,
				UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN, UIUtils.BG_WHITE, 2));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before sharing, so it does not stay on screen behind
				// whatever the share call opens.
				dialog.dismiss();
				Share.shareText(activity, item, type);
			}
		});
		// Each button fills the dialog's width and wraps its height.
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
