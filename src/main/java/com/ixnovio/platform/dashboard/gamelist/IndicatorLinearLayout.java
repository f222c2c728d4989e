/*
 * Draws round page dots in a horizontal row, rebuilding all of them on each notifyDraw call.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnovio.platform.helper.ui.UIUtils;

/**
 * Row of page dots under a carousel; the dot of the current page is green.
 */
public class IndicatorLinearLayout extends LinearLayout {
	/**
	 * Width scale factor of the screen; it sizes the dots and the gaps between them.
	 */
	private final float scale;

	public IndicatorLinearLayout(Context context, float scale_w) {
		super(context);
		this.scale = scale_w;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/** Draws one dot for each page from 0 to lastIndex (none for -1), current highlighted. */
	public void notifyDraw(int current, int lastIndex) {
		// Old dots are cleared first, so repeated calls do not stack dots.
		removeAllViews();
		// For example, scale 0.5 gives 7 px; scale 0.2 gives 2.8, which truncates to 2 and is
		// raised to the 4 px minimum.
		int size = Math.max(4, (int) (14 * scale));
		for (int i = 0; i <= lastIndex; i++) {
			View dot = new View(getContext());
			// A corner radius of half the size turns each square view into a circle with a 1 px
			// outline. If current is out of range, no dot is green.
			dot.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, size / 2f,
					i == current ? UIUtils.EDIT_TXT_COLOR_GREEN : UIUtils.BG_WHITE, UIUtils.BG_LINE, 1));
			LayoutParams params = new LayoutParams(size, size);
			// Every dot, the last included, is followed by a gap of half a dot.
			params.rightMargin = size / 2;
			addView(dot, params);
		}
	}
}
