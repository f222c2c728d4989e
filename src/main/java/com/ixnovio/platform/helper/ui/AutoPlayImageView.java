/*
 * Only makes the protected constructor of AutoScrollImageView public, so callers can set the page
 * width and the swipe distance.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;

/**
 * Carousel of fixed-width pages (game screenshots) that plays by itself and turns on a swipe of
 * turnDistance pixels.
 */
public class AutoPlayImageView extends AutoScrollImageView {

	public AutoPlayImageView(Context context, String tag, int pageWidth, int turnDistance) {
		super(context, tag, pageWidth, turnDistance);
	}
}
