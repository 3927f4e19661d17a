// Stand-in for the Ping++ payment component (billing is not rebuilt here). Reached through the
// manifest's activity-alias .wxapi.WXPayEntryActivity with the charge in the extra
// "com.pingplusplus.android.PaymentActivity.CHARGE", it answers at once with "pay_result"
// "cancel": unpaid. Only a test's own call to answerPaid may make it answer "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	private static boolean paid;

	/**
	 * For tests only: whether the next payments answer "success".
	 */
	public static void answerPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("pay_result", paid ? "success" : "cancel");
		result.putExtra("error_msg", "");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
