/*
 * Holds the constant colours, design-unit text sizes and corner and stroke values of the platform
 * screens. It also holds static helpers: rounded GradientDrawable backgrounds, a
 * landscape/portrait variant that scales radius and stroke, a bitmap scaler and rotator, a
 * one-call alpha animation and the welcome toast. account and isEasyLoginView are static state
 * shared between the login flow and showToast, which falls back to account when no nickname is
 * stored.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Shared colours, text sizes and drawing helpers of the platform screens. Sizes are in units of
 * the 1334x750 design and are multiplied by the screen scale by the callers.
 */
public class UIUtils {
	// colours
	public static final int BG_WHITE = Color.WHITE;
	public static final int BG_LINE = 0xFFD8D8D8;
	public static final int CN_BG_WHITE = 0xFFF7F7F7;
	public static final int CN_BG_GRAY = 0xFFE6E6E6;
	public static final int TEXT_COLOR = 0xFF333333;
	public static final int TEXT_BLUE_COLOR = 0xFF1E88E5;
	public static final int TXT_COLOR_HINT_GREY = 0xFF9E9E9E;
	public static final int EDIT_TXT_COLOR_GREEN = 0xFF3BB54A;
	public static final int BUTTON_COLOR_COMMONDAILOG_GREEN = 0xFF2E9E3C;
	public static final int DIALOG_TITLE_COLOR = 0xFF2E9E3C;
	public static final int BINNER_NAME_TEXT_COLOR = 0xFF222222;
	public static final int BINNER_NOTE_TIME_COLOR = 0xFF8A8A8A;
	public static final int SEARCH_DROPDOWN_COLOR = 0xFFF0F0F0;
	public static final int SYS_MSG_INDEX_PRESS = 0xFF2E9E3C;
	public static final int SYS_MSG_INDEX_UNPRESS = 0xFF8A8A8A;

	// text sizes in design units
	public static final int MINIMUM_TEXT_SIZE = 16;
	public static final int SMALL_TEXT_SIZE = 20;
	public static final int MEDIUM_TEXT_SIZE = 26;
	public static final int NEW_TEXT_SIZE_18 = 18;
	public static final int NEW_TEXT_SIZE_19 = 19;
	public static final int NEW_TEXT_SIZE_20 = 20;
	public static final int NEW_TEXT_SIZE_22 = 22;
	public static final int NEW_TEXT_SIZE_24 = 24;
	public static final int NEW_TEXT_SIZE_25 = 25;
	public static final int NEW_TEXT_SIZE_28 = 28;
	/** Fraction of the content width. */
	public static final float NEW_TEXT_SIZE_SMALL = 0.035f;
	/** Fraction of the row width taken by an edit field. */
	public static final float NEW_EDIT_TEXT_SIZE_RATE = 0.6f;

	// rounded buttons: landscape uses the LARGE values, portrait the SMALL ones
	public static final int BUTTON_RADIUS_LARGE = 10;
	public static final int BUTTON_RADIUS_SMALL = 8;
	public static final int BUTTON_STROKE_LARGE = 2;
	public static final int BUTTON_STROKE_SMALL = 1;
	public static final int BUTTON_SOLID_COLOR = Color.TRANSPARENT;

	/** The weak account made by the easy login, shown once after the login dialog closes. */
	public static String account;
	public static String pwd;
	public static boolean isEasyLoginView = false;

	public static Drawable getRoundCornerBackground(boolean topLeft, boolean topRight, boolean bottomRight,
			boolean bottomLeft, float radius, int solidColor, int strokeColor, int strokeWidth) {
		// Each corner takes the radius or stays square; e.g. setting only topLeft and topRight
		// gives a tab rounded on top.
		float tl = topLeft ? radius : 0, tr = topRight ? radius : 0;
		float br = bottomRight ? radius : 0, bl = bottomLeft ? radius : 0;
		GradientDrawable drawable = new GradientDrawable();
		// GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
		// bottom-right, bottom-left.
		drawable.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
		drawable.setColor(solidColor);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	public static void setRoundCornerBackgroundDrawable(View view, boolean isLandscape, float scale_w, float scale_h,
			int radiusLarge, int radiusSmall, int solidColor, int strokeLarge, int strokeSmall) {
		// Landscape scales by scale_h and portrait by scale_w. For example, landscape with scale_h
		// 1.5, radiusLarge 10 and strokeLarge 2 gives radius 15 and stroke 3. Portrait with
		// scale_w 0.5 and strokeSmall 1 gives (int) 0.5 = 0, which is raised to the 1 px floor.
		float scale = isLandscape ? scale_h : scale_w;
		int radius = isLandscape ? radiusLarge : radiusSmall;
		int stroke = Math.max(1, (int) ((isLandscape ? strokeLarge : strokeSmall) * scale));
		// The stroke is always EDIT_TXT_COLOR_GREEN; only the fill comes from solidColor.
		view.setBackgroundDrawable(getRoundCornerBackground(true, true, true, true, radius * scale, solidColor,
				EDIT_TXT_COLOR_GREEN, stroke));
	}

	/** Scales src to width x height and turns it by degrees; null when src is null. */
	public static Bitmap zoomAndRotateImageBySize(Bitmap src, int width, int height, int degrees) {
		// A target width or height of 0 or less also gives null.
		if (src == null || width <= 0 || height <= 0) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Scaling comes first, so width and height are those of the unrotated image. For example,
		// 200x100 to 100x100 at 90 degrees scales x by 0.5 and y by 1, then turns the square.
		matrix.postScale((float) width / src.getWidth(), (float) height / src.getHeight());
		matrix.postRotate(degrees);
		// createBitmap sizes the result to the transformed bounds, so a 90-degree turn swaps width
		// and height.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	public static void runAlphaAnimation(View view, float from, float to, long durationMillis,
			AnimationListener listener) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(durationMillis);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	/** Greets the user who has just logged in, by nickname, else by the easy-login account. */
	public static void showToast() {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity == null) {
			return;
		}
		String name = PreferenceUtils.loadString(activity, PreferenceUtils.PREFS_NICKNAME, "");
		if (TextUtils.isEmpty(name)) {
			// An empty stored nickname falls back to account, and a null account to an empty name,
			// so the text is never null.
			name = account == null ? "" : account;
		}
		final String text = KNPlatformResource.getInstance().getString(activity, "k9_login_welcome_text") + " " + name;
		// The toast is posted to the UI thread, so showToast may be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
