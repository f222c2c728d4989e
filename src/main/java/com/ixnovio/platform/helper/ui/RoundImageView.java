/*
 * Clips the ImageView's own drawing to a shape rebuilt in each onDraw from the view's current
 * size. Any type other than TYPE_ROUND gives the circle.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Image clipped to a circle (type 0) or to a rectangle with rounded corners (type 1).
 */
public class RoundImageView extends ImageView {
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;
	private int type = TYPE_CIRCLE;
	private int borderRadius;
	private final Path clip = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public void setBorderRadius(int borderRadius) {
		this.borderRadius = borderRadius;
		// The setters invalidate the view so the new shape is drawn at once.
		invalidate();
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		if (type == TYPE_ROUND) {
			clip.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		} else {
			// The radius is half the shorter side, centred: a 100x60 view gets radius 30 at (50,
			// 30).
			clip.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
		}
		// save and restore keep the clip from reaching whatever is drawn after this view's
		// content.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
