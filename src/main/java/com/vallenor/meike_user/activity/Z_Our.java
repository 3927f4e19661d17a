/*
 * Shows an about screen with a back button that closes it and a version label filled from a fixed
 * string.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenor.meike_user.R;

/**
 * 关于我们
 */
public class Z_Our extends Activity{
	/*返回*/
	private ImageView back;
	private TextView text;
	private String vresion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_our);
		back = (ImageView) findViewById(R.id.back);
		text = (TextView) findViewById(R.id.version);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The version text is hard-coded, not read from the installed package, so it must be
		// edited by hand.
		vresion = "v 1.6.6";
		text.setText(vresion);
	}
}
