/*
 * Plays a GIF from a raw resource in an endless loop, stretched to the view's size.
 */
package com.ixnovio.platform.dashboard.home.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays an animated GIF from a raw resource in a loop, stretched to the view's size.
 */
public class GifView extends View {
	private Movie movie;
	private long start;

	public GifView(Context context) {
		super(context);
		// Movie drawing needs a software layer; a hardware-accelerated canvas will not render it.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int rawResId) {
		// A resource id of 0 leaves no movie, so onDraw draws nothing.
		movie = rawResId == 0 ? null : Movie.decodeStream(getResources().openRawResource(rawResId));
		start = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// 0 marks that playback has not started, so the first drawn frame sets the clock.
		if (start == 0) {
			start = now;
		}
		int duration = movie.duration();
		// For example, start 1000, now 3500 and duration 1000 give frame 500. A duration of 0
		// stays on frame 0.
		movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
		canvas.save();
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Asking for a redraw after each frame keeps the animation running while the view is
		// shown.
		invalidate();
	}
}
