/*
 * Builds and drives the profile edit dialogs. A subclass calls createFrame, adds its fields to
 * body with addEdit or its own views, then calls addButtons. Cancel only sends dismissWhat to
 * dismissHandler, while OK calls the subclass's onConfirm. onConfirm posts through request, which
 * shows the progress dialog through handler and signs the URL with the stored uid and token. On
 * error 0 it runs the subclass callback, which usually calls finish to close the dialog and
 * refresh a profile row.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.model.BaseRequestModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Content of the profile's edit dialogs: a title, the fields of the subclass, and Cancel / OK.
 * Cancel sends dismissWhat to the dismiss handler; OK calls onConfirm, which saves through
 * request() on the platform server.
 */
public abstract class EditDialogView {
	protected KNPlatformDashboardActivity activity;
	protected Handler handler;
	protected Handler dismissHandler;
	protected Handler profileHandler;
	/**
	 * The message code that both Cancel and finish send to dismissHandler; each subclass passes
	 * its own fixed number.
	 */
	private final int dismissWhat;
	protected RelativeLayout frameBound;
	protected LinearLayout body;
	/**
	 * Factor for every pixel measure in these dialogs: the height scale in landscape and the width
	 * scale otherwise, so a 30-unit padding at scale 1.5 becomes 45 px.
	 */
	protected float scale;

	EditDialogView(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, Handler profileHandler,
			int dismissWhat) {
		this.activity = activity;
		this.handler = handler;
		this.dismissHandler = dismissHandler;
		this.profileHandler = profileHandler;
		this.dismissWhat = dismissWhat;
		this.scale = activity.isLandscape() ? activity.getHeightScale() : activity.getWidthScale();
	}

	/**
	 * Null until createFrame has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Looks a string up by resource name through KNPlatformResource, so titles, hints and button
	 * labels are all passed as names, not ids.
	 */
	protected String text(String name) {
		return KNPlatformResource.getInstance().getString(activity, name);
	}

	/** Builds the frame with the title; subclasses add their fields to body, then call addButtons. */
	protected void createFrame(String titleName) {
		// Replaces any earlier frame and body, so this must run before addEdit and addButtons,
		// which add to body and fail while it is null.
		frameBound = new RelativeLayout(activity);
		body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (30 * scale);
		body.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(activity);
		title.setText(text(titleName));
		title.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.NEW_TEXT_SIZE_28 * scale));
		title.setGravity(Gravity.CENTER);
		body.addView(title);
		frameBound.addView(body, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Adds one single-line field below the views already in body and returns it, so the subclass
	 * can read its text in onConfirm; value is shown as given.
	 */
	protected EditText addEdit(String hintName, String value, boolean password) {
		EditText edit = new EditText(activity);
		edit.setHint(text(hintName));
		edit.setText(value);
		edit.setSingleLine();
		edit.setTextColor(UIUtils.TEXT_COLOR);
		edit.setBackgroundColor(Color.WHITE);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.NEW_TEXT_SIZE_24 * scale));
		// The password variation hides the typed characters; other fields keep the default input
		// type.
		if (password) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (60 * scale));
		params.topMargin = (int) (16 * scale);
		body.addView(edit, params);
		return edit;
	}

	/**
	 * Cancel sends nothing to the server; OK leaves the dialog open until the request in onConfirm
	 * succeeds and finish runs.
	 */
	protected void addButtons() {
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.CENTER);
		buttons.addView(button("k9_common_dialog_cancel_text", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissHandler.sendEmptyMessage(dismissWhat);
			}
		}));
		buttons.addView(button("k9_common_dialog_ok_text", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		}));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (24 * scale);
		body.addView(buttons, params);
	}

	/**
	 * Builds a 200 by 64 unit green rounded button with 12 units of margin on each side; the tag
	 * holds the label's resource name.
	 */
	private TextView button(String name, OnClickListener listener) {
		TextView button = new TextView(activity);
		button.setText(text(name));
		button.setTag(name);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(UIUtils.BG_WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.NEW_TEXT_SIZE_24 * scale));
		button.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
				(int) (UIUtils.BUTTON_RADIUS_SMALL * scale), UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN,
				UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN, UIUtils.BUTTON_STROKE_SMALL));
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (200 * scale), (int) (64 * scale));
		params.leftMargin = params.rightMargin = (int) (12 * scale);
		button.setLayoutParams(params);
		return button;
	}

	/**
	 * Runs on each OK tap and reads the fields as they are at that moment.
	 */
	protected abstract void onConfirm();

	/** Closes the dialog and hands the new value to the profile page's rows, when it is built. */
	protected void finish(String itemName, Intent data) {
		// Dismisses first, then updates the profile row only when itemName is given and the
		// profile view exists; passing null just closes.
		dismissHandler.sendEmptyMessage(dismissWhat);
		if (itemName != null && activity.cnProfileView != null) {
			activity.cnProfileView.updateView(itemName, data);
		}
	}

	/** Sends PATH+METHOD with tail's "/key/value" pairs; error 0 hands the reply to done. */
	protected void request(String path, String method, String tail, Response.Listener<JSONObject> done) {
		// The progress dialog shown here is hidden again by listener or errorListener, whichever
		// Volley calls.
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		// Example: path P, method M and tail "/sex/1" give PF_DOMAIN + P + M, then the packed
		// params, then "/uid/…/token/…", then "/sex/1". Callers must Uri-encode the values inside
		// tail.
		VolleyQueue.get(activity.getApplicationContext()).add(new CustomVolleyRequest<JSONObject>(
				signedUrl(activity, Constants.PF_DOMAIN + path + method, tail), new HashMap<String, String>(), listener(activity, handler, done),
				errorListener(activity, handler)));
	}

	/**
	 * The URL, signed for the signed-in user, with uid, token and then tail. The signature hashes
	 * the action, the part after the URL's last slash.
	 */
	public static String signedUrl(Context context, String url, String tail) {
		BaseRequestModel model = new BaseRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(context, "user_id", "");
		String token = PreferenceUtils.loadString(context, "login_token", "");
		// The action handed to calcSig is only the text after the final slash, and calcSig runs
		// before pack(), the same order the request models keep.
		model.calcSig(url.substring(url.lastIndexOf('/') + 1), token);
		return url + model.pack() + "/uid/" + Uri.encode(uid) + "/token/"
				+ Uri.encode(token) + tail;
	}

	/**
	 * Sends 12, then: error 0 hands the reply to done; 1..19 ends the session as every profile request does;
	 * other errors show the server's message.
	 */
	public static Response.Listener<JSONObject> listener(final Activity activity, final Handler handler,
			final Response.Listener<JSONObject> done) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				// A reply without an error field reads as -1 and so takes the last branch, as does
				// any negative code.
				int error = response.optInt("error", -1);
				if (error == 0) {
					done.onResponse(response);
				} else if (error > 0 && error < 20) {
					// For example error 5 shows the message with a callback that logs out through
					// LoginController, while error 20 falls to the plain message.
					CommonDialog.onErrorCodeWithCallback(activity, response.optString("msg"),
							new CommonDialog.CommonDialogCallback() {
								@Override
								public void callback() {
									LoginController.getInstance().logout(activity, handler);
								}
							}, false);
				} else {
					// A missing msg reaches the dialog as an empty string.
					CommonDialog.onErrorCode(activity, response.optString("msg"));
				}
			}
		};
	}

	/**
	 * Covers failures that bring no JSON reply: it hides the progress dialog and shows the generic
	 * request error, without ending the session.
	 */
	public static Response.ErrorListener errorListener(final Activity activity, final Handler handler) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				CommonDialog.onRequsetError(activity);
			}
		};
	}
}
