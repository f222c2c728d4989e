/*
 * Builds a white, fixed-size panel with the failure message and a retry button centred in it.
 * Callers construct it, call createView, then take getFrameBound and getParams to place it; both
 * getters return null until createView has run. The retry button only posts a DO_RETRY message to
 * the handler given at construction, so the retry itself happens wherever that handler is owned.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Message and retry button shown when a pre-login (type 0) or cross-promotion (type 1) request
 * failed. Status code 401 means the server refused the request's time, so the message asks to
 * check the clock.
 */
public class RetryView {
	private int type;
	private Activity context;
	private Handler handler;
	private int width;
	private int height;
	private int statusCode;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams params;

	/**
	 * Passes status 0, which always selects the network message.
	 */
	public RetryView(int type, Activity context, Handler handler, int width, int height) {
		this(type, context, handler, width, height, 0);
	}

	public RetryView(int type, Activity context, Handler handler, int width, int height, int statusCode) {
		this.type = type;
		this.context = context;
		this.handler = handler;
		this.width = width;
		this.height = height;
		this.statusCode = statusCode;
	}

	public void createView() {
		frameBound = new RelativeLayout(context);
		frameBound.setBackgroundColor(Color.WHITE);
		// The panel takes the caller's width and height. createView builds new views on every
		// call, so calling it twice replaces what the getters return.
		params = new RelativeLayout.LayoutParams(width, height);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView message = new TextView(context);
		message.setTextColor(Color.DKGRAY);
		message.setGravity(Gravity.CENTER);
		// A missing string resource gives "" from KNPlatformResource, so the message can be blank
		// instead of failing.
		message.setText(KNPlatformResource.getInstance().getString(context,
				statusCode == 401 ? "k9_retry_by_time_error" : "k9_retry_by_network_error"));
		box.addView(message);
		Button retry = new Button(context);
		retry.setText(KNPlatformResource.getInstance().getString(context, "k9_common_dialog_retry_text"));
		retry.setTag("k9_common_dialog_retry_text");
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message code depends on type: 1 selects CrossPromotionDialog.DO_RETRY, and
				// any other value selects the login activity's DO_RETRY.
				handler.sendEmptyMessage(type == 1 ? CrossPromotionDialog.DO_RETRY : KNPlatformLoginActivity.DO_RETRY);
			}
		});
		box.addView(retry);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centring uses a RelativeLayout rule, so the box stays centred whatever its wrapped size.
		boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameBound.addView(box, boxParams);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return params;
	}
}
