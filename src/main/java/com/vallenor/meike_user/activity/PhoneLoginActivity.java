/*
 * Signs a user in with a phone number and an SMS code, or hands sign-in to the WeChat app. onClick
 * validates the inputs into the fields `name` and `yanzma`, then starts GetVerificationCodeLoad to
 * request a code or VerificationCodeLoad to check it. On a successful check the login flag and
 * UserId are stored and broadcast, the screen closes, and BindClient sends the UserId with any
 * stored ClientId. The fields are written on the UI thread and read by the background tasks, so
 * they must be set before `execute()` is called. The static `instance` lets RegisterActivity close
 * this screen.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.CountDownButtonHelper;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.SharedPrefsUtil;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.UploadLocation;
import com.vallenor.meike_user.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginActivity extends Activity implements View.OnClickListener {
	private EditText phone, yzm;
	private Button Yzmbtn, Loginbtn;
	/**
	 * Trimmed snapshots of the two inputs, taken in onClick and read later by the tasks'
	 * doInBackground.
	 */
	private String name, yanzma;
	private Intent intent;
	/**
	 * Set in VerificationCodeLoad.onPostExecute just before BindClient starts, which reads it for
	 * CustId.
	 */
	private String token, UserId;
	private Context context;
	private ToastUtil utils;
	private TextView mText;
	private ImageView back;
	ImageView weixinI;
	private MyDialogs dialogs;
	/**
	 * Created and registered in onCreate, so it is reassigned each time this activity is created.
	 */
	public static IWXAPI WXapi;
	/**
	 * The same id must go to both createWXAPI and registerApp.
	 */
	private static String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Assigned in onCreate; RegisterActivity finishes this screen through it after a successful
	 * binding.
	 */
	public static PhoneLoginActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonelogin);
		context = this;
		dialogs = new MyDialogs(context, "");
		WXapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		// Registration comes before any sendReq in onClick.
		WXapi.registerApp(WX_APP_ID);
		utils = new ToastUtil(context);
		instance = this;
		phone = (EditText) findViewById(R.id.phonlogin_name);
		yzm = (EditText) findViewById(R.id.phonlogin_yanz);
		Yzmbtn = (Button) findViewById(R.id.phone_yzm_btn);
		Loginbtn = (Button) findViewById(R.id.next);
		weixinI = (ImageView) findViewById(R.id.imag);
		back = (ImageView) findViewById(R.id.back);
		Yzmbtn.setOnClickListener(this);
		Loginbtn.setOnClickListener(this);
		weixinI.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			name = phone.getText().toString().trim();
			yanzma = yzm.getText().toString().trim();
			// The phone is checked before the code, so invalid input shows only one toast, and no
			// request starts until both pass.
			if (name.equals("") || !Utils.checkPhone(name)) {
				utils.toast("请输入正确的电话号码");
			} else {
				if (yanzma.equals("")) {
					utils.toast("请输入验证码");
				} else{
					new VerificationCodeLoad().execute();
				}
			}
			break;
		case R.id.phone_yzm_btn:
			// Moves focus to the code field so the user can type the code while the countdown
			// runs.
			yzm.setFocusable(true);
			yzm.setFocusableInTouchMode(true);
			yzm.requestFocus();
			yzm.requestFocusFromTouch();
			name = phone.getText().toString().trim();
			if (name.equals("") || !Utils.checkPhone(name)) {
				utils.toast("请输入正确的电话号码");
			} else {
				// The countdown starts before the request is sent and does not depend on whether
				// the send succeeds.
				Yzmbtn.setBackgroundResource(R.drawable.yzmbtn);
				startCount();// 开始倒计时
				new GetVerificationCodeLoad().execute();
			}
			break;
		case R.id.imag:
			// Without the WeChat client the handler only shows a toast and stays on this screen.
			if(!WXapi.isWXAppInstalled()){
				Toast.makeText(context.getApplicationContext(), "您还未安装微信客户端！", 0).show();
				break;
			}
			// The dialog is dismissed right after sendReq, and the activity then finishes, so
			// nothing here waits for the authorization result.
			dialogs.Show();
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo"; 
			req.state = "wechat_sdk_demo";
			WXapi.sendReq(req);
			dialogs.Dismiss();
			finish();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void startCount() {
		// When the countdown finishes, the listener relabels the button and restores the clickable
		// background that was replaced at the send click.
		CountDownButtonHelper helper = new CountDownButtonHelper(Yzmbtn, "", 60, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				Yzmbtn.setText("重新获取");
				Yzmbtn.setBackgroundResource(R.drawable.buttonclick);
			}
		});

		helper.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 发送验证码
	private class GetVerificationCodeLoad extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Starts empty, so if building the request throws, onPostExecute receives an empty
			// string.
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("Phone", name);
				result = WebResponse.GetVerificationCodeLoad(json, context);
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
			// The JSON is parsed only when MsgToast accepts the raw result. CodeToast's return
			// value is ignored because a sent code needs no follow-up.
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

	private class VerificationCodeLoad extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				// `name` and `yanzma` hold the values validated in the click that started this
				// task.
				json.put("Phone", name);
				json.put("Code", yanzma);
				json.put("RetSource", 5);
				result = WebResponse.VerificationCodeLoad(json, context);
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
					// Everything below runs only when CodeToast accepts the response code. A
					// response with no Data.UserId throws and is caught, so no login state is
					// saved.
					if (utils.CodeToast(code)) {
						new UploadLocation(context, 1);
						JSONObject json = js.getJSONObject("Data");
						UserId = json.getString("UserId");
						// The login flag and UserId go to "USERMESSAGE". UserId is also written
						// through SharedPrefsUtil, and commit() writes synchronously before the
						// broadcast.
						SharedPreferences shard = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
						SharedPreferences.Editor edt = shard.edit();
						edt.putBoolean("ISLOGIN", true);
						edt.putString("UserId", UserId);
						SharedPrefsUtil.putValue(context, "UserId", UserId);
						edt.commit();
						// The same intent with action "add" is both broadcast and returned as the
						// result, with result code 0.
						Intent intent = new Intent();// 启动广播
						intent.setAction("add");
						sendBroadcast(intent);
						setResult(0, intent);
						// finish() does not cancel AsyncTasks, so BindClient still runs after this
						// screen closes and reads the UserId stored above.
						finish();
						new BindClient().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends CustId, the logged-in UserId, together with the stored ClientId. The ClientId key is
	 * left out entirely when none is stored.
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
					// The result only produces toasts; nothing else depends on the binding
					// succeeding.
					utils.CodeToast(code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
