/*
 * Shows a bottom sheet with a single wheel of fixed colour names, starting on the first, and on
 * confirm writes the chosen name into the given text before closing.
 */
package com.vallenor.meike_user.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.NumberAdapter;

/**
 * Bottom picker for the car's colour; confirm writes it into the text.
 */
public class ShowCarColorPicker {
	/**
	 * The wheel position indexes this array directly, so adding a colour here adds a row and keeps
	 * confirm in step.
	 */
	private String[] colors = { "白色", "黑色", "银色", "灰色", "红色", "蓝色", "其他" };
	private Context context;

	public ShowCarColorPicker(Context context) {
		this.context = context;
	}

	public void showCarColorPicker(final TextView text) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_car, null);
		dialog.setContentView(view);
		final WheelView1 wheel = (WheelView1) view.findViewById(R.id.wheel1);
		wheel.setAdapter(new NumberAdapter(context, colors));
		wheel.setSelection(0, true);
		wheel.setUnselectedAlpha(0.5f);
		view.findViewById(R.id.OK).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				text.setText(colors[wheel.getSelectedItemPosition()]);
				dialog.dismiss();
			}
		});
		// Bottom gravity and full width make the dialog sit as a sheet along the bottom edge.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
}
