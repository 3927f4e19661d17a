package com.vallenor.meike_user.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * A row of the picker wheel.
 */
public class WheelTextView extends TextView {
	public WheelTextView(Context context) {
		super(context);
	}
}
