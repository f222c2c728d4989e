/*
 * Base for dashboard pages that fetch one list and render it. createView builds a header above a
 * scrolling column of rows and then calls load. load sends a signed request and, on reply, either
 * logs out, shows a retry row, or replaces the rows with one per list entry through the subclass's
 * addRow. Subclasses fill the header and may choose the host through domain(); row, text and the
 * four-argument addRow help them draw at the activity's scale. createView must run before any row
 * is added, since rows, scale and imageLoader are set there.
 */
package com.ixnovio.platform.dashboard;

import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.EditDialogView;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A dashboard page that shows the "list" of one server request as rows under an optional header.
 * SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG go to the handler around the request; a network
 * failure shows a retry row, error codes 1 to 19 log out.
 */
public abstract class DashboardListView {
	private static final String TAG = "DashboardListView";
	protected final KNPlatformDashboardActivity activity;
	protected final Handler handler;
	private final String path;
	protected RelativeLayout frameBound;
	protected LinearLayout header;
	private LinearLayout rows;
	private ImageLoader imageLoader;
	/**
	 * Set in createView from the height scale in landscape or the width scale in portrait; every
	 * size below is multiplied by it.
	 */
	protected float scale;

	protected DashboardListView(KNPlatformDashboardActivity activity, Handler handler, String path) {
		this.activity = activity;
		this.handler = handler;
		this.path = path;
	}

	public void createView() {
		scale = activity.getIsLandscape() ? activity.getHeightScale() : activity.getWidthScale();
		frameBound = new RelativeLayout(activity);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.VERTICAL);
		page.addView(header);
		rows = new LinearLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		// The background shows through the 1px bottom margin under each row, drawing a divider
		// line.
		rows.setBackgroundColor(UIUtils.BG_LINE);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(rows);
		// Height 0 with weight 1 lets the scroll view fill whatever height the header leaves.
		page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		frameBound.addView(page, new RelativeLayout.LayoutParams(activity.getContentWidth(), activity.getContentHeight()));
		// One loader for all rows, backed by the shared queue and LruImageCache.
		imageLoader = new ImageLoader(VolleyQueue.get(activity.getApplicationContext()), LruImageCache.getInstance());
		// Called last, so rows and imageLoader exist before any response arrives.
		load();
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/** Asks the server for the list again and shows it in place of the rows. */
	private void load() {
		// domain() is read on every load, so an override also applies to retries.
		String url = EditDialogView.signedUrl(activity, domain() + path, "");
		KLog.d(TAG, url);
		// The progress dialog is shown before the request and hidden in both the response and
		// error listeners, so every outcome takes it down.
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		CustomVolleyRequest<JSONObject> request = new CustomVolleyRequest<JSONObject>(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						// A missing "error" reads as 0, and with a list present the reply is
						// treated as success.
						int error = response.optInt("error");
						JSONArray list = response.optJSONArray("list");
						// Codes 1 to 19 log the user out. 0 with a list draws rows. Anything else
						// shows the retry row, such as 20, a negative code, or a missing list.
						if (error > 0 && error < 20) {
							LoginController.getInstance().logout(activity, handler);
						} else if (error != 0 || list == null) {
							showRetry();
						} else {
							// Old rows, including a retry row, are cleared first so repeated loads
							// do not stack.
							rows.removeAllViews();
							for (int i = 0; i < list.length(); i++) {
								// optJSONObject gives null for an entry that is not an object, and
								// that null is passed to addRow.
								addRow(list.optJSONObject(i));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						KLog.d(TAG, error.toString());
						handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						showRetry();
					}
				});
		// The queue is taken from the root activity's application context, not from this page's
		// activity.
		RequestQueue queue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		queue.add(request);
		queue.start();
	}

	private void showRetry() {
		// Replaces all rows with a single tappable text; tapping runs load again, which shows the
		// progress dialog anew.
		rows.removeAllViews();
		TextView retry = text(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"),
				UIUtils.NEW_TEXT_SIZE_24);
		retry.setGravity(Gravity.CENTER);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		rows.addView(retry);
	}

	/** The host of the request, read when it is sent. */
	protected String domain() {
		// Defaults to the platform domain; overriding it sends the list request to another host.
		return Constants.PF_DOMAIN;
	}

	/** Adds the row of one list entry. */
	protected abstract void addRow(JSONObject item);

	/** Adds a row with the icon at iconUrl (none when null), a title and a line below it. */
	protected void addRow(String iconUrl, String title, String line, View.OnClickListener onClick) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 1;
		rows.addView(row(iconUrl, title, line, onClick), params);
	}

	protected LinearLayout row(String iconUrl, String title, String line, View.OnClickListener onClick) {
		// Scaled from 16, for example 16px at scale 1 or 24px at 1.5; the int cast truncates any
		// fraction.
		int pad = (int) (16 * scale);
		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		row.setBackgroundColor(UIUtils.BG_WHITE);
		if (iconUrl != null) {
			ImageView icon = new ImageView(activity);
			// The default icon is set before the request, so the row has an image while the URL
			// loads.
			int defaultIcon = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon");
			icon.setImageResource(defaultIcon);
			imageLoader.get(iconUrl, new CustomImageListener(icon, defaultIcon, defaultIcon, 0));
			// A scaled 90-unit square, for example 90px at scale 1 or 45px at 0.5.
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (90 * scale), (int) (90 * scale));
			iconParams.rightMargin = pad;
			row.addView(icon, iconParams);
		}
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.addView(text(title, UIUtils.NEW_TEXT_SIZE_24));
		// A null line leaves a title-only row.
		if (line != null) {
			TextView second = text(line, UIUtils.NEW_TEXT_SIZE_20);
			second.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
			texts.addView(second);
		}
		// Width 0 with weight 1 lets the texts take all the room left after the icon.
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.setOnClickListener(onClick);
		return row;
	}

	protected TextView text(String value, int size) {
		TextView text = new TextView(activity);
		text.setText(value);
		text.setTextColor(UIUtils.TEXT_COLOR);
		// Sizes are raw pixels scaled by the page, so size 24 at scale 0.5 gives 12px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
		return text;
	}
}
