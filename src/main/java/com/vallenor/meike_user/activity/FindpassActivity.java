/*
 * Resets a forgotten password in two server calls that share the UserTel field. The code button
 * checks the phone number, greys the button, starts a countdown and runs GetAuthCode. The next
 * button checks the phone number, the verification code and the new password before it runs
 * ForgotPassword. Both tasks build a JSON body in the background from fields set on the click,
 * send it through WebResponse, and then let ToastUtil judge the reply on the main thread. A
 * successful reset shows a message and closes the screen, and the check box switches the new
 * password between masked and plain text.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.CountDownButtonHelper;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 * 
 */
public class FindpassActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ToastUtil utils;
	private EditText mName, mNewpass, mYzm;
	private Button mYzmBtn, mNext;
	private ImageView back;
	private String yzm;
	private CheckBox box;

	/**
	 * Written by onClick just before a task is executed and read by that task's doInBackground, so
	 * each request body uses the values from the latest click.
	 */
	private String UserTel = "";
	private String Password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpass);
		context = this;
		utils = new ToastUtil(context);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		mName = (EditText) findViewById(R.id.find_phone);
		mNewpass = (EditText) findViewById(R.id.find_pass);
		mYzm = (EditText) findViewById(R.id.find_yanz);
		mNext = (Button) findViewById(R.id.next);
		mYzmBtn = (Button) findViewById(R.id.find_yzm_btn);
		box = (CheckBox) findViewById(R.id.find_check);
		// When checked, the password is shown as typed; when unchecked, it is masked again.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mNewpass.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mNewpass.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});

		back.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mYzmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.find_yzm_btn:
			UserTel = mName.getText().toString().trim();
			// An empty phone number is checked first, then Utils.checkPhone, and both cases show
			// the same message.
			if (UserTel.equals("") || !Utils.checkPhone(UserTel)) {
				utils.toast("请输入正确格式的手机号");
			} else {
				mYzmBtn.setBackgroundColor(getResources().getColor(R.color.gray));
				startCount();
				new GetAuthCode().execute();
			}
			break;
		case R.id.next:
			UserTel = mName.getText().toString().trim();
			Password = mNewpass.getText().toString().trim();
			yzm = mYzm.getText().toString().trim();

			if (UserTel.equals("") || !Utils.checkPhone(UserTel)) {
				utils.toast("请输入正确格式的手机号");
			} else {
				if (yzm.equals("")) {
					utils.toast("请输入验证码");
				} else {
					// Lengths 0 through 5 are rejected, so the new password needs at least 6
					// characters.
					if (Password.equals("") || Password.length() < 6) {
						utils.toast("请输入六位以上的新密码");
					} else {
						new ForgotPassword().execute();
					}
				}
			}
			break;

		}
	}

	/**
	 * A new helper is created for each request; when it finishes, the button is relabelled for
	 * another request and gets its clickable background drawable back, undoing the grey set in
	 * onClick.
	 */
	private void startCount() {
		CountDownButtonHelper helper = new CountDownButtonHelper(mYzmBtn, "",
				60, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				mYzmBtn.setText("重新获取");
				mYzmBtn.setBackgroundResource(R.drawable.buttonclick);
			}
		});
		helper.start();
	}

	/**
	 * 忘记密码
	 * 
	 * @param UserTel
	 *            String 手机号码
	 * @param AuthCode
	 *            String 验证码
	 * @param NewPassword
	 *            String 密码
	 */
	private class ForgotPassword extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The server receives a hash of the phone number joined with the new password, never
			// the password itself.
			String pass = Utils.MD5Str(UserTel + Password);
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("UserTel", UserTel);
				json.put("AuthCode", yzm);
				json.put("NewPassword", pass);

				result = WebResponse.ForgotPassword(json, context);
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

			// MsgToast decides whether the raw reply gets parsed at all; only after that is the
			// code checked.
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					// The value is not used, but a reply without "msg" throws here and skips the
					// success path.
					js.getString("msg");
					int code = js.getInt("code");
					// Only a code that CodeToast accepts shows the success message and closes this
					// screen.
					if (utils.CodeToast(code)) {
						utils.toast("修改成功，请重新登录");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param Phone
	 *            String 手机号码
	 */
	private class GetAuthCode extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("Phone", UserTel);
				result = WebResponse.GetAuthCode(json, context);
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
					// Only feedback is shown here; the countdown started in onClick keeps running
					// whatever the reply.
					utils.CodeToast(code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
