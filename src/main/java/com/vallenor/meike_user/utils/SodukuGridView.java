package com.vallenor.meike_user.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo grid of a complaint: a grid that shows all its cells.
 */
public class SodukuGridView extends MyGridView {
	public SodukuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
