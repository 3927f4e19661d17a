/*
 * Wraps a loading dialog built from the loading_dialog layout, with the message set once at
 * construction; Show and Dismiss pass straight through to it.
 */
package com.vallenor.meike_user.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.vallenor.meike_user.R;

/**
 * The loading dialog with its message.
 */
public class MyDialogs {
	private Dialog dialog;

	public MyDialogs(Context context, String message) {
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.loading_dialog);
		((TextView) dialog.findViewById(R.id.txt_progresstext)).setText(message);
	}

	public void Show() {
		dialog.show();
	}

	public void Dismiss() {
		dialog.dismiss();
	}
}
