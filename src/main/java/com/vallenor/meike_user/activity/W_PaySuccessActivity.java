/*
 * Shows a booking-success page that closes itself when a countdown on its button ends, or at once
 * when the back icon or back key is used.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.utils.CountDownButtonHelper;

//预约成功
public class W_PaySuccessActivity extends Activity {
	private ImageView booking_success_back;
	private Button startCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_pay_success);
		booking_success_back = (ImageView) findViewById(R.id.booking_success_back);
		startCount = (Button) findViewById(R.id.booking_success_btn1);
		booking_success_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startCount();
	}

	private void startCount() {
		// The helper runs its countdown on the startCount button, and its finish callback closes
		// this activity just as the back icon does.
		CountDownButtonHelper helper = new CountDownButtonHelper(startCount,
				"后页面将自动关闭", 3, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				W_PaySuccessActivity.this.finish();
			}
		});
		helper.start();
	}

	@Override
	public void onBackPressed() {
		// Back closes the page immediately instead of waiting for the countdown.
		finish();
	}
}
