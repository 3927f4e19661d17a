/*
 * Lets the user replace their phone number after entering a verification code. The code button
 * checks the new number, starts a countdown on the button and runs GetRetCode. The submit button
 * checks again and runs ChangeTelNum with the old number, the new number and the code. The fields
 * Tel and yzm are written in onClick and read by the background tasks when they run. On success
 * the new number goes back to the caller through setResult(RESULT_OK) with the extra TelNum.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.CountDownButtonHelper;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class W_Modify_TelActivity extends Activity implements View.OnClickListener {

	private Button submit, yzm_btn;
	private ImageView back;
	private EditText TelEdit, YanzEdit;
	/**
	 * Current number passed in by the caller. It is sent as OldPhone and compared against the
	 * input so that no code is requested for an unchanged number.
	 */
	private String TelNum;
	private Context context;
	private String Tel;
	private ToastUtil utils;
	SharedPreferences shared;
	private String UserId;
	private String yzm;
	private MyDialogs dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_tel);

		TelNum = getIntent().getStringExtra("TelNum");
		context = W_Modify_TelActivity.this;
		shared = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
		utils = new ToastUtil(context);
		UserId = shared.getString("UserId", "");
		submit = (Button) findViewById(R.id.submit1);
		back = (ImageView) findViewById(R.id.back1);
		TelEdit = (EditText) findViewById(R.id.teledit);
		YanzEdit = (EditText) findViewById(R.id.yanzhengedit);
		yzm_btn = (Button) findViewById(R.id.phone_yzm_btn1);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		yzm_btn.setOnClickListener(this);
		dialog = new MyDialogs(context, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back1:
			finish();
			break;
		case R.id.phone_yzm_btn1:
			Tel = TelEdit.getText().toString().trim();
			// Compares the trimmed input with the caller's number; if TelNum is null, any input
			// passes this check.
			if (!Tel.equals(TelNum)) {
				// The empty check runs before Utils.checkPhone, so an empty field is rejected
				// without calling it.
				if (!Tel.equals("") && Utils.checkPhone(Tel)) {
					// The background change and the countdown begin before the request is sent, so
					// they happen even if GetRetCode fails.
					yzm_btn.setBackgroundResource(R.drawable.yzmbtn);
					startCount();
					new GetRetCode().execute();
				} else {
					utils.toast("请输入正确格式的手机号");
				}
			} else {
				utils.toast("两次手机号一样");
			}

			break;
		case R.id.submit1:
			Tel = TelEdit.getText().toString().trim();
			yzm = YanzEdit.getText().toString().trim();
			// Submit only checks the number's format and that a code was typed; it does not
			// compare the number with TelNum again.
			if (!Tel.equals("") && Utils.checkPhone(Tel)) {
				if (yzm.equals("")) {
					utils.toast("请输入验证码");
				} else {
					new ChangeTelNum().execute();
				}

			} else {
				utils.toast("请输入正确格式的手机号");
			}

			break;
		}

	}

	private void startCount() {
		// A new helper is built for each request. When it finishes, the listener below restores
		// the button's text and background so the user can ask again.
		CountDownButtonHelper helper = new CountDownButtonHelper(yzm_btn, "", 60, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

			@Override
			public void finish() {
				yzm_btn.setText("重新获取");
				yzm_btn.setBackgroundResource(R.drawable.buttonclick);

			}
		});
		helper.start();
	}

	private class ChangeTelNum extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("OldPhone", TelNum);
				json.put("NewPhone", Tel);
				json.put("Code", yzm);
				result = WebResponse.ChangeTelNum(json, context);
				Log.e("ttt", result + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.Show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			if (utils.MsgToast(result)) {

				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");

					// The number is returned and the screen closed only after CodeToast accepts
					// the server code; otherwise the user stays on this screen.
					if (utils.CodeToast(code)) {
						utils.toast("修改成功");

						Intent intent = new Intent();
						intent.putExtra("TelNum", Tel);
						// Hands the new number back through the TelNum extra, the same key the
						// caller used to pass the old one in.
						setResult(RESULT_OK, intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/***
	 * 获取验证码
	 */
	private class GetRetCode extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("phone", Tel);
				result = WebResponse.GetRetCode(json, context);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (utils.MsgToast(result)) {
				try {

					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					// The return value is ignored, so the countdown keeps running whatever code
					// the server returns.
					utils.CodeToast(code);

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}

	}

}
