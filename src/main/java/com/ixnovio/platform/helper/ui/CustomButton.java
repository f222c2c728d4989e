/*
 * A plain Button with centred text, padding cleared and text in EDIT_TXT_COLOR_GREEN; it sets no
 * background of its own.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

/**
 * Flat text button of the dashboard, drawn in the platform green.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);
		setTextColor(UIUtils.EDIT_TXT_COLOR_GREEN);
	}
}
