/*
 * Builds a rounded white dialog in code: a centred message above a row of one or two buttons,
 * padded by 16 dp. Each button dismisses the dialog and then calls onFirst or onSecond, which do
 * nothing here. The static helpers show such a dialog for network, server or given errors, and
 * onErrorCodeWithCallback overrides onFirst to run the caller's callback.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Message dialog with one button (first) or two (first, second). A tap closes the dialog and then
 * calls onFirst or onSecond, which subclasses override.
 */
public class CommonDialog extends Dialog {

	public interface CommonDialogCallback {
		void callback();
	}

	public CommonDialog(Context context, String firstButton, String secondButton, String message,
			boolean twoButtons) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
		// Only a button or the back key closes the dialog, and a back-key cancel calls neither
		// onFirst nor onSecond.
		setCanceledOnTouchOutside(false);
		// This is 16 dp in pixels, e.g. 32 px at density 2; the background corner radius is half
		// of it, 16 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, pad / 2,
				UIUtils.BG_WHITE, UIUtils.BG_LINE, 1));

		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(UIUtils.TEXT_COLOR);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 0, 0, pad);
		root.addView(text);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// Width 0 with weight 1 makes the buttons share the row equally, and a lone first button
		// fills the whole row.
		buttons.addView(createButton(context, firstButton, true),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// Without twoButtons the secondButton label is not used.
		if (twoButtons) {
			buttons.addView(createButton(context, secondButton, false),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttons);
		setContentView(root);
	}

	private Button createButton(Context context, String label, final boolean first) {
		Button button = new Button(context);
		button.setText(label);
		button.setTextColor(UIUtils.BG_WHITE);
		// The first button is green and the second grey, both with a white 2 px border and 8 px
		// corners.
		button.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 8,
				first ? UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN : UIUtils.TXT_COLOR_HINT_GREY,
				UIUtils.BG_WHITE, 2));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already closing when the hook runs, so a hook never needs to close
				// it.
				dismiss();
				if (first) {
					onFirst();
				} else {
					onSecond();
				}
			}
		});
		return button;
	}

	public void onFirst() {
	}

	public void onSecond() {
	}

	public static void onRequsetError(Context context) {
		onErrorCode(context, KNPlatformResource.getInstance().getString(context, "k9_retry_by_network_error"));
	}

	public static void onServerError(Context context) {
		onErrorCode(context, KNPlatformResource.getInstance().getString(context, "k9_common_dialog_server_error_text"));
	}

	public static void onErrorCode(Context context, String message) {
		onErrorCodeWithCallback(context, message, null, false);
	}

	/** Shows message with an OK button (and a cancel button when twoButtons); OK runs callback. */
	public static void onErrorCodeWithCallback(Context context, String message, final CommonDialogCallback callback,
			boolean twoButtons) {
		KNPlatformResource res = KNPlatformResource.getInstance();
		new CommonDialog(context, res.getString(context, "k9_common_dialog_ok_text"),
				res.getString(context, "k9_common_dialog_cancel_text"), message, twoButtons) {
			@Override
			public void onFirst() {
				// Without a callback, OK only closes the dialog; the cancel button always only
				// closes it.
				if (callback != null) {
					callback.callback();
				}
			}
		}.show();
	}
}
