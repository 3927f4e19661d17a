/*
 * Turns a mostly horizontal drag on a SliderView row into opening or closing that row. ACTION_DOWN
 * records the start point and the row under it, and closes any other open row. Later events go
 * through slides, which flags the gesture once the drag passes the touch slop and is wider than
 * tall. From then on the list takes the gesture, and on release a leftward drag opens the row
 * while any other direction closes it.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list of SliderView rows: a swipe left opens a row's delete area, a swipe right or a swipe on
 * another row closes it.
 */
public class SilderListView extends ListView {
	/**
	 * Minimum drag distance in pixels, taken from the system configuration.
	 */
	private final int slop;
	private float downX, downY;
	/**
	 * row is the SliderView under the current gesture; openRow is the one left open by the last
	 * leftward slide.
	 */
	private SliderView row, openRow;
	private boolean sliding;

	public SilderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			sliding = false;
			int position = pointToPosition((int) downX, (int) downY);
			// pointToPosition gives an adapter position, so the first visible position is
			// subtracted to get a child index. A touch between rows gives -1 and no row.
			View child = position < 0 ? null : getChildAt(position - getFirstVisiblePosition());
			row = child instanceof SliderView ? (SliderView) child : null;
			// Touching another row, or no row, closes the open one first.
			if (openRow != null && openRow != row) {
				openRow.shrink();
				openRow = null;
			}
		} else if (slides(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Whether the touch has become a sideways slide of a row. */
	private boolean slides(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// For example, with a slop of 16, dx 30 and dy 10 qualifies, but dx 30 and dy 40 does not.
		// Once set, the flag stays on until release.
		if (!sliding && ev.getAction() == MotionEvent.ACTION_MOVE && row != null
				&& Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			sliding = true;
		}
		return sliding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (slides(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// Only the net direction at release counts: any net leftward movement opens the
				// row.
				if (ev.getX() - downX < 0) {
					row.open();
					openRow = row;
				} else {
					row.shrink();
				}
				sliding = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
