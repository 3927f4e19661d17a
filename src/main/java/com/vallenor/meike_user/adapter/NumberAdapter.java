/*
 * Supplies picker-wheel rows from a plain string array, building a new centred black WheelTextView
 * of fixed height for every position. The province, city and area adapters turn their lists into
 * this array before calling the constructor.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallenor.meike_user.utils.TosGallery;
import com.vallenor.meike_user.utils.WheelTextView;

/**
 * The rows of a picker wheel: one text each, tagged with its index.
 */
public class NumberAdapter extends BaseAdapter {
	private Context context;
	private String[] data;
	private int height;

	public NumberAdapter(Context context, String[] data) {
		this.context = context;
		this.data = data;
		// 40 dp converted to pixels, for example density 2.0 gives 80 px; the cast drops any
		// fraction.
		height = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call creates a new view.
		WheelTextView text = new WheelTextView(context);
		text.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(15);
		text.setTextColor(Color.BLACK);
		text.setText(data[position]);
		// The position is kept as the view's tag, so the view itself tells which index it shows.
		text.setTag(position);
		return text;
	}
}
