package com.ixnovio.platform.dashboard.toolset;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Content of the dialog that tells the user that screen recording needs a newer Android; its
 * button closes the dialog.
 */
public class AndroidErrorDialog {
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params;

	public void onCreate(Activity activity, final Dialog dialog) {
		KNPlatformResource res = KNPlatformResource.getInstance();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				activity.getResources().getDisplayMetrics());
		layout = new RelativeLayout(activity);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, pad / 2,
				UIUtils.BG_WHITE, UIUtils.BG_LINE, 1));
		params = new RelativeLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 2 / 3,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		TextView text = new TextView(activity);
		text.setId(0x7E1);
		text.setText(res.getString(activity, "k9_toolset_android_error"));
		text.setTextColor(UIUtils.TEXT_COLOR);
		text.setGravity(Gravity.CENTER);
		layout.addView(text, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		Button ok = new Button(activity);
		ok.setText(res.getString(activity, "k9_common_dialog_ok_text"));
		ok.setTextColor(UIUtils.BG_WHITE);
		ok.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, pad / 2,
				UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN, UIUtils.BG_WHITE, 1));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		okParams.addRule(RelativeLayout.BELOW, text.getId());
		okParams.topMargin = pad;
		layout.addView(ok, okParams);
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public RelativeLayout.LayoutParams getParams() {
		return params;
	}
}
