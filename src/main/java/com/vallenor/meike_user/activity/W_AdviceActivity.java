/*
 * Collects a feedback text and an optional contact phone, checks them, and posts them to the
 * server in a background task. initView wires the views, a live character counter for the feedback
 * box, and a phone label that builds and shows a confirmation window before placing a call.
 * onClick handles back and submit; submit stores the trimmed Content and Phone fields, which
 * GetSendAdvice packs into JSON with the user id taken from the launching intent. When the
 * response passes ToastUtil's message and code checks, a success toast is shown and the activity
 * finishes.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class W_AdviceActivity extends Activity implements View.OnClickListener {

	private Context context;
	private EditText advice, tel;
	private ImageView back;
	private TextView phone, submit, renren_sdk_status_ch_counter;
	private String userid, Content, Phone;
	private ToastUtil util;
	private MToast mtoast;
	private ChatWindow chat;
	private MyDialogs dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice);
		// context is stored before initView runs because the helpers and dialogs built there take
		// it.
		context = this;
		initView();

	}

	/**
	 * 初始化拨号确认窗口
	 */
	private void initChatWindow2() {
		// 1.实例化对象
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		// 2给窗口内返回按钮指定事件的监听
		builder.setBackButton(new android.content.DialogInterface.OnClickListener() {// 返回button

					@Override
					public void onClick(DialogInterface dialog, int which) {
						chat.dismiss();
					}
				});
		// 3给窗口内确定按钮指定事件的监听
		builder.setConfirmButton(
				new android.content.DialogInterface.OnClickListener() {// 确定button

					@Override
					public void onClick(DialogInterface dialog, int which) {
						chat.dismiss();
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which on Android needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:4000000000"));
						startActivity(intent);
					}
				}, R.string.dialog_btn_confirm);
		// 4.设置提示信息
		builder.setMessage(R.string.call);
		// 5.创建窗口对象
		chat = builder.create();
	}

	private void initView() {
		util = new ToastUtil(context);
		dialog = new MyDialogs(context, "正在提交");
		mtoast = new MToast((Activity) context);
		advice = (EditText) findViewById(R.id.editAdvice);
		tel = (EditText) findViewById(R.id.editTel);
		submit = (TextView) findViewById(R.id.vip_advice_submit);
		phone = (TextView) findViewById(R.id.phone);
		back = (ImageView) findViewById(R.id.vip_advice_back);
		renren_sdk_status_ch_counter = (TextView) findViewById(R.id.renren_sdk_status_ch_counter);
		// If the launcher passed no "UserId" extra this is null, and JSONObject.put with a null
		// value leaves UserId out of the request.
		userid = getIntent().getStringExtra("UserId");

		phone.setText("4000000000");
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		advice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = advice.getText().toString();
				// The counter shows the full text length, so 37 characters gives "37/200"; it only
				// displays the count and does not stop typing past 200.
				renren_sdk_status_ch_counter.setText(content.length() + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The window is rebuilt on every tap and replaces chat, so both button listeners
				// dismiss the window that is currently shown.
				initChatWindow2();
				chat.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_advice_back:
			finish();
			break;
		case R.id.vip_advice_submit:
			Content = advice.getText().toString().trim();
			Phone = tel.getText().toString().trim();
			// Content is trimmed first, so whitespace-only feedback counts as empty and nothing is
			// sent.
			if (Content.equals("")) {
				mtoast.Show("请输入意见或建议");
				return;
			}
			// The phone is optional: an empty string is accepted, and anything else must pass
			// Utils.checkPhone before the task starts.
			if (Utils.checkPhone(Phone) || Phone.equals("")) {
				new GetSendAdvice().execute();
			} else {
				mtoast.Show("请输入正确的电话号码");
			}

			break;
		}
	}

	private class GetSendAdvice extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This replaces the dialog made in initView, and onPostExecute dismisses this new
			// instance.
			dialog = new MyDialogs(context, "正在提交...");
			dialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				Phone = tel.getText().toString().trim();
				json.put("UserId", userid);
				json.put("Content", Content);
				json.put("Phone", Phone);
				// If a put throws, result stays the empty string and is handed to onPostExecute as
				// is.
				result = WebResponse.getSendAdvice(context, json);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			// The body is parsed only after MsgToast accepts it, and the activity closes only when
			// CodeToast accepts the code; a parse error leaves the screen open.
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						mtoast.Show("提交成功");
						finish();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
