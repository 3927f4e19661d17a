/*
 * Shows a payment-failure page that closes itself when a countdown shown on its button finishes,
 * or at once from the back icon or back key.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.utils.CountDownButtonHelper;

//支付失败
public class W_PayFailActivity extends Activity {
	private ImageView booking_fail_back;
	private Button startCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_pay_fail);
		booking_fail_back = (ImageView) findViewById(R.id.booking_fail_back);
		startCount = (Button) findViewById(R.id.booking_fail_btn1);
		booking_fail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startCount();
	}
	
	private void startCount(){
		// The helper drives the startCount button; its finish callback closes this activity, the
		// same as the back icon.
		CountDownButtonHelper helper = new CountDownButtonHelper(startCount, "后页面将自动关闭", 3, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				W_PayFailActivity.this.finish();
			}
		});
		helper.start();
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes the page directly without waiting for the countdown.
		finish();
	}
}
