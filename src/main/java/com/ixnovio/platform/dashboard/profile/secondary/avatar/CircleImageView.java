/*
 * Clips all of its drawing, background included, to a centred circle each time it draws.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An ImageView that shows its image and background inside the largest circle that fits.
 */
public class CircleImageView extends ImageView {
	private final Path circle = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		circle.reset();
		// The radius is half the shorter side: 120 by 80 gives centre (60, 40) and radius 40.
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from reaching whatever is drawn after this view.
		canvas.save();
		canvas.clipPath(circle);
		super.draw(canvas);
		canvas.restore();
	}
}
