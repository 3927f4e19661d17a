/*
 * Binds a phone number to the WeChat OpenId saved in the "USERMESSAGE" preferences. GetRetCode
 * requests an SMS code, and WeChatRegister then sends the phone, the code, Source 5 and the
 * OpenId. On success it stores the login flag and UserId, broadcasts "fresh", closes this screen
 * and PhoneLoginActivity, and starts BindClient. The fields UserTel, yzm and UserId are set on the
 * UI thread before each task reads them in the background.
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
import com.vallenor.meike_user.utils.SharedPrefsUtil;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private Context context;
	private Button mYzmBtn, mNextBtn;
	private ImageView back;
	private EditText mPhone, mYzm;
	/**
	 * UserTel starts as "" and is re-read from the input on every click. UserId is set only by a
	 * successful WeChatRegister.
	 */
	private String UserTel = "", yzm, UserId;
	private ToastUtil utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered);
		context = this;
		utils = new ToastUtil(context);
		back = (ImageView) findViewById(R.id.back);
		mPhone = (EditText) findViewById(R.id.register_phone);
		mYzm = (EditText) findViewById(R.id.register_yanz);
		mYzmBtn = (Button) findViewById(R.id.register_yzm_btn);
		mNextBtn = (Button) findViewById(R.id.next);
		back.setOnClickListener(this);
		mYzmBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register_yzm_btn:
			UserTel = mPhone.getText().toString().trim();
			if (UserTel.equals("") || !Utils.checkPhone(UserTel)) {
				utils.toast("请输入正确格式的手机号");
			} else {
				// The grey background marks the button as counting down until the countdown
				// listener restores it.
				mYzmBtn.setBackgroundColor(getResources().getColor(R.color.gray));
				startCount();
				new GetRetCode().execute();
			}
			break;
		case R.id.next:
			// `flags` collects the validation result. The phone is checked first, so only one
			// toast appears, and the bind request runs only when both checks pass.
			boolean flags = true;
			UserTel = mPhone.getText().toString().trim();
			yzm = mYzm.getText().toString().trim();
			if (UserTel.equals("") || !Utils.checkPhone(UserTel)) {
				utils.toast("请输入正确格式的手机号");
				flags = false;
			} else {
				if (yzm.equals("")) {
					utils.toast("请输入验证码");
					flags = false;
				}
			}
			if (flags) {
				new WeChatRegister().execute();
			}
			break;
		default:
			break;
		}
	}

	private void startCount() {
		CountDownButtonHelper helper = new CountDownButtonHelper(mYzmBtn, "", 60, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				mYzmBtn.setText("重新获取");
				mYzmBtn.setBackgroundResource(R.drawable.buttonclick);
			}
		});

		helper.start();
	}

	// 绑定账号
	private class WeChatRegister extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// The OpenId is read with MODE_PRIVATE and defaults to "" when absent. The same file
			// is later written with MODE_MULTI_PROCESS.
			SharedPreferences shard = getSharedPreferences("USERMESSAGE", MODE_PRIVATE);
			String OpenId = shard.getString("OpenId", "");
			JSONObject json = new JSONObject();
			try {
				json.put("UserTel", UserTel);
				json.put("AuthCode", yzm);
				json.put("Source", 5);
				json.put("OpenId", OpenId);
				result = WebResponse.WeChatRegister(context, json);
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
			Log.e("注册结果", "" + result);
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					// A response with no Data.UserId throws and is caught after the success toast,
					// so no login state is saved in that case.
					if (utils.CodeToast(code)) {
						utils.toast("绑定成功");
						JSONObject json = js.getJSONObject("Data");
						UserId = json.getString("UserId");
						// finish() only schedules closing, so the preference writes, the broadcast
						// and BindClient below still run.
						finish();
						SharedPreferences.Editor edt = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS).edit();
						edt.putBoolean("ISLOGIN", true);
						edt.putString("UserId", UserId);
						SharedPrefsUtil.putValue(context, "UserId", UserId);
						edt.commit();
						Intent intent = new Intent();// 启动广播
						intent.setAction("fresh");
						sendBroadcast(intent);
						// This closes the phone login screen if it was opened earlier in the
						// process.
						if (PhoneLoginActivity.instance != null) {
							PhoneLoginActivity.instance.finish();
						}
						new BindClient().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 获取验证码
	private class GetRetCode extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				// This request uses the lowercase key "phone" and a different WebResponse call
				// than PhoneLoginActivity's code request.
				json.put("phone", UserTel);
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
					utils.CodeToast(code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Mirrors PhoneLoginActivity's BindClient: it reads UserId set by WeChatRegister and sends
	 * ClientId only when one is stored.
	 */
	private class BindClient extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("CustId", UserId);
				String ClientId = SharedPrefsUtil.getValue(context, "ClientId", "");
				if (!ClientId.equals("")) {
					json.put("ClientId", ClientId);
				}
				result = WebResponse.BindClient(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					utils.CodeToast(code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
