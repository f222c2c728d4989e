/*
 * Adds and removes one ImageView over the root activity's content, kept in a static field so show
 * does nothing when the button exists and hide can find it. Both methods write the preference at
 * once on the calling thread but post the view work to the UI thread, so the flag can change
 * before the view does. The badge is decided only when the button is built, so a flag that changes
 * while the button is shown takes effect only after hide and then show.
 */
package com.ixnovio.platform.api.dashboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The floating button over the game that opens the dashboard. The preference "menushow" is 1
 * while it is shown, so that polling can refresh it; the flags "cseventtag" and
 * "activityeventtag" that polling sets to "1" put a badge on it.
 */
public class Kick9PlantformFloatMenu {
	private static ImageView button;

	public static void showDashboardButton() {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		// Written before the UI work runs, and even if the button already exists.
		PreferenceUtils.saveInt(activity, "menushow", 1);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (button != null) {
					return;
				}
				KNPlatformResource res = KNPlatformResource.getInstance();
				// A square button a twelfth of the screen width; for example, a screen 1080 px
				// wide gives 90 px.
				int size = activity.getResources().getDisplayMetrics().widthPixels / 12;
				Integer[] resIds = { res.getDrawableResourceId(activity, "new_k9_float_menu"),
						res.getDrawableResourceId(activity, "new_k9_float_menu_pressed"),
						res.getDrawableResourceId(activity, "new_k9_float_menu_pressed") };
				button = new ImageView(activity);
				button.setBackgroundDrawable(new StatefulView(activity).setbg(resIds, size, size));
				// A red dot in the corner tells of unread support messages or new activities.
				if ("1".equals(PreferenceUtils.loadString(activity, "cseventtag", "-1"))
						|| "1".equals(PreferenceUtils.loadString(activity, "activityeventtag", "-1"))) {
					GradientDrawable badge = new GradientDrawable();
					badge.setShape(GradientDrawable.OVAL);
					badge.setColor(Color.RED);
					button.setScaleType(ImageView.ScaleType.FIT_XY);
					// Inset by two thirds from the left and the bottom, so the dot fills the
					// top-right third; at 90 px it is 30 px across.
					button.setImageDrawable(new InsetDrawable(badge, size * 2 / 3, 0, 0, size * 2 / 3));
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dashboard.launchHome();
					}
				});
				// Pinned to the top-left corner of the content.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
				activity.addContentView(button, params);
			}
		});
	}

	public static void hideDashboardButton() {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		PreferenceUtils.saveInt(activity, "menushow", 0);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checking for a parent lets hide run before show, or twice in a row.
				if (button != null && button.getParent() != null) {
					((ViewGroup) button.getParent()).removeView(button);
				}
				// Cleared so the next show builds a new button with a new badge state.
				button = null;
			}
		});
	}
}
