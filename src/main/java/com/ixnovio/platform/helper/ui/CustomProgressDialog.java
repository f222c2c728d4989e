/*
 * A dialog in the shared "CommonDialog" style whose only content is a default ProgressBar spinner,
 * with no text or buttons.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Spinner shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
		setContentView(new ProgressBar(context));
	}
}
