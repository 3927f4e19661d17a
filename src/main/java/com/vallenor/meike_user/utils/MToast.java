/*
 * Shows a short toast with the given text in the stored activity.
 */
package com.vallenor.meike_user.utils;

import android.app.Activity;
import android.widget.Toast;

public class MToast {
	private Activity activity;

	public MToast(Activity activity) {
		this.activity = activity;
	}

	public void Show(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
