/*
 * Lays out a content frame at full width with a holder view placed just past its right edge. It
 * shows or hides the holder by scrolling the whole row sideways. Callers add the row body through
 * setContentView; open and shrink change the scroll offset that isOpen reads.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallenor.meike_user.R;

/**
 * A list row that slides left to show its delete area ("holder") beside the content.
 */
public class SliderView extends ViewGroup {
	private FrameLayout content;
	private View holder;

	public SliderView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		content = (FrameLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		content.addView(view);
	}

	/** Slides the row open. */
	public void open() {
		// Scrolling by the holder's measured width moves the content left by exactly that amount,
		// bringing the holder fully into view.
		scrollTo(holder.getMeasuredWidth(), 0);
	}

	/** Slides the row closed. */
	public void shrink() {
		scrollTo(0, 0);
	}

	public boolean isOpen() {
		// Any non-zero horizontal scroll counts as open.
		return getScrollX() != 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The content gets the full given width and its own natural height, and that height then
		// sets the row's height.
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = content.getMeasuredHeight();
		// The holder takes its own width but is forced to the content's height.
		holder.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		content.layout(0, 0, width, content.getMeasuredHeight());
		// The holder starts at x = width, outside the row until it scrolls. For example, width
		// 1080 with a 200 px holder spans 1080 to 1280.
		holder.layout(width, 0, width + holder.getMeasuredWidth(), holder.getMeasuredHeight());
	}
}
