package com.vallenor.meike_user.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The picker wheel: the selected row stands in the middle and the others are faded. A drag
 * turns the wheel by whole rows, a tap selects the row tapped; with scroll cycle on, turning
 * past an end comes round to the other.
 */
public class WheelView1 extends TosGallery {
	private boolean cycle;
	private float unselectedAlpha = 1f;
	private float downY;
	private final int slop;

	public WheelView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setUnselectedAlpha(float alpha) {
		unselectedAlpha = alpha;
		onSelectionChanged();
	}

	@Override
	protected void onSelectionChanged() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(i == selected ? 1f : unselectedAlpha);
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View row = getSelectedView();
		if (row != null) {
			scrollTo(0, row.getTop() - (getHeight() - row.getHeight()) / 2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0) {
			float dy = ev.getY() - downY;
			int target;
			if (Math.abs(dy) < slop) {
				target = selected;
				float y = ev.getY() + getScrollY();
				for (int i = 0; i < getChildCount(); i++) {
					if (y >= getChildAt(i).getTop() && y < getChildAt(i).getBottom()) {
						target = i;
					}
				}
			} else {
				int rows = Math.round(-dy / Math.max(1, getChildAt(0).getHeight()));
				target = selected + (rows == 0 ? (dy < 0 ? 1 : -1) : rows);
			}
			int n = getChildCount();
			target = cycle ? ((target % n) + n) % n : Math.max(0, Math.min(n - 1, target));
			if (target != selected) {
				setSelection(target, true);
			}
		}
		return true;
	}
}
