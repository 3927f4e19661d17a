/*
 * Shows the coin rules in a full-width popup with a close button.
 */
package com.vallenor.meike_user.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vallenor.meike_user.R;

/**
 * Bottom sheet with the rules of the coins.
 */
public class CoinDetailWindow extends PopupWindow {
	private Activity context;

	/**
	 * Only stores the activity; setView must be called before showing, since the content, size and
	 * backdrop are set there.
	 */
	public CoinDetailWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
	}

	/**
	 * Each call inflates a fresh layout and replaces the previous content.
	 */
	public void setView() {
		View view = context.getLayoutInflater().inflate(R.layout.coinpopwindow, null);
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
