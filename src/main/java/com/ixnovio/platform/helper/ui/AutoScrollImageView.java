/*
 * Lays out its children side by side, each one page wide, and shows a page by scrolling the view
 * to that child's left edge. startScroll shows the first page and posts autoTurn, which turns the
 * page every INTERVAL_MS and posts itself again. A touch pauses the cycle, and lifting or
 * cancelling the touch resumes it once startScroll has run. showPage keeps current, the scroll
 * position and the observer's dots in step.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovio.platform.dashboard.gamelist.IndicatorLinearLayout;

/**
 * Carousel whose children are its pages, side by side. After startScroll() it turns to the next
 * page every few seconds; a swipe turns the page by hand and a tap reports the page shown. The
 * observer's dots follow the current page.
 */
public class AutoScrollImageView extends ViewGroup {
	private static final long INTERVAL_MS = 4000;

	public interface OnItemClickListener {
		void onClick(int index, View childview);
	}

	private final int pageWidth;
	private final int turnDistance;
	private int current;
	private float downX;
	private IndicatorLinearLayout observer;
	private OnItemClickListener listener;
	private boolean scrolling;

	private final Runnable autoTurn = new Runnable() {
		@Override
		public void run() {
			// With fewer than two pages the cycle stops, because it is not posted again. The last
			// page wraps: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
			if (getChildCount() > 1) {
				showPage((current + 1) % getChildCount());
				postDelayed(this, INTERVAL_MS);
			}
		}
	};

	public AutoScrollImageView(Context context, String tag) {
		this(context, tag, 0, 0);
	}

	/**
	 * @param pageWidth    width of a page; 0 means the width of this view
	 * @param turnDistance distance a swipe must cover to turn the page; 0 means a quarter page
	 */
	protected AutoScrollImageView(Context context, String tag, int pageWidth, int turnDistance) {
		super(context);
		setTag(tag);
		this.pageWidth = pageWidth;
		this.turnDistance = turnDistance;
	}

	public void setObserver(IndicatorLinearLayout observer) {
		this.observer = observer;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** Starts turning the pages, from the first one. */
	public void startScroll() {
		removeCallbacks(autoTurn);
		showPage(0);
		scrolling = true;
		postDelayed(autoTurn, INTERVAL_MS);
	}

	private void showPage(int index) {
		// An index out of range, which is every index on an empty view, leaves everything as it
		// was.
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		current = index;
		scrollTo(getChildAt(index).getLeft(), 0);
		if (observer != null) {
			// The observer gets the current index and the last index, e.g. 2 and 4 for five pages.
			observer.notifyDraw(current, getChildCount() - 1);
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		current = 0;
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child is laid out at least as wide as it measured, but the next page still starts
			// one page width further on.
			int width = pageWidth > 0 ? pageWidth : r - l;
			child.layout(x, 0, x + Math.max(width, child.getMeasuredWidth()), child.getMeasuredHeight());
			x += width;
		}
		// Scrolling again after layout keeps the current page in view when sizes change.
		if (current < getChildCount()) {
			scrollTo(getChildAt(current).getLeft(), 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Returning true on the down event is what brings the up or cancel event to this view.
			removeCallbacks(autoTurn);
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// For example, an 800 px view with turnDistance 0 needs 200 px: dx -250 turns forward,
			// +250 turns back, and ±100 counts as a tap.
			int distance = turnDistance > 0 ? turnDistance : Math.max(1, getWidth() / 4);
			if (dx <= -distance) {
				// The index is clamped at both ends, so a swipe past the last or first page does
				// not wrap.
				showPage(Math.min(current + 1, getChildCount() - 1));
			} else if (dx >= distance) {
				showPage(Math.max(current - 1, 0));
			} else if (listener != null && current < getChildCount()) {
				listener.onClick(current, getChildAt(current));
			}
			// fall through: auto turning goes on after the touch
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				postDelayed(autoTurn, INTERVAL_MS);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing autoTurn here stops the cycle once the view leaves the window.
		removeCallbacks(autoTurn);
		super.onDetachedFromWindow();
	}
}
