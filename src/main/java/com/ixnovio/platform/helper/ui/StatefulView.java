/*
 * Decodes three drawable resources, scales them if asked and joins them into a StateListDrawable.
 * The view itself draws nothing and is used only for its resources.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Builds the pressed/focused/normal background of a button from three drawables.
 */
public class StatefulView extends View {

	public StatefulView(Context context) {
		super(context);
	}

	/**
	 * @param resIds normal, pressed and focused drawables
	 * @param width  width the drawables are scaled to
	 * @param height height the drawables are scaled to
	 */
	public StateListDrawable setbg(Integer[] resIds, int width, int height) {
		// resIds needs at least three entries, read as normal, pressed and focused.
		StateListDrawable drawable = new StateListDrawable();
		// Order matters because the first matching state wins: pressed beats focused, and the
		// empty set, added last, is the fallback.
		drawable.addState(new int[] { android.R.attr.state_pressed }, scaled(resIds[1], width, height));
		drawable.addState(new int[] { android.R.attr.state_focused }, scaled(resIds[2], width, height));
		drawable.addState(new int[] {}, scaled(resIds[0], width, height));
		return drawable;
	}

	private Drawable scaled(int resId, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		// A failed decode, or a size of 0 or less, keeps the image unscaled.
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return new BitmapDrawable(getResources(), bitmap);
	}
}
