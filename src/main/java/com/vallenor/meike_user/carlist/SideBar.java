/*
 * onTouchEvent maps the touch height to one of 27 equal bands, stores it in chosen and
 * invalidates, and onDraw repaints each letter with the chosen one in orange; the listener and the
 * text view are both optional and skipped while null.
 */
package com.vallenor.meike_user.carlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z letter bar beside the brand list: touching a letter tells the listener and shows the
 * letter in the given text view until the touch ends.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int chosen = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slice with its baseline at 80% of it; e.g. height 540 gives
		// slices of 20, so "B" is drawn at 36.
		float each = getHeight() / (float) letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == chosen ? Color.rgb(255, 138, 0) : Color.DKGRAY);
			canvas.drawText(letters[i], getWidth() / 2f, each * i + each * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch height as a share of the bar, times 27; e.g. y 100 of 540 gives 5, "F". A touch
		// outside the bar yields an index outside 0..26, which is ignored.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (index != chosen && index >= 0 && index < letters.length) {
			// Acting only on a new index keeps a slide within one letter from calling the listener
			// again.
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
			if (textView != null) {
				textView.setText(letters[index]);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true claims the gesture, so the moves and the final up keep arriving here.
		return true;
	}
}
