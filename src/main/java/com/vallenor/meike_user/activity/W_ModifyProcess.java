/*
 * Shows how far a request to change a car's plate number has got through review. onCreate binds
 * the timeline views, wires the back and support-call buttons, then starts CarAuthProcess. That
 * task shows a loading dialog and posts the CarId extra from the launching Intent to
 * WebResponse.CarAuthProcess on a background thread. Back on the UI thread it fills the timeline
 * from the returned Data object, and the Status string picks one of three layouts. The support row
 * builds a new ChatWindow on each tap; its confirm button places a phone call.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class W_ModifyProcess extends Activity {
	private ImageView back;
	private Context context;
	/**
	 * Loading dialog shared by the task: shown in onPreExecute and dismissed first thing in
	 * onPostExecute.
	 */
	private MyDialogs dialog;
	private ToastUtil util;
	private ImageView dot1, dot2, dot3;
	private TextView line1, line2, line3;
	private RelativeLayout telR;
	private ImageView icon;
	private TextView title;
	private TextView text1, time1, time2, resultT, remarksT,time3;
	/**
	 * Replaced by initChatWindow on every tap of the support row; the dialog's button handlers
	 * dismiss it through this field.
	 */
	private ChatWindow chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_process);
		context = W_ModifyProcess.this;
		dialog = new MyDialogs(context, "");
		util = new ToastUtil(context);
		back = (ImageView) findViewById(R.id.service_back);
		text1 = (TextView) findViewById(R.id.text11);
		time1 = (TextView) findViewById(R.id.text91);
		time2 = (TextView) findViewById(R.id.text101);
		time3 = (TextView) findViewById(R.id.text61);
		resultT = (TextView) findViewById(R.id.text41);
		remarksT = (TextView) findViewById(R.id.text51);
		title = (TextView) findViewById(R.id.booking_success);
		dot1 = (ImageView) findViewById(R.id.imag1);
		dot2 = (ImageView) findViewById(R.id.imag2);
		dot3 = (ImageView) findViewById(R.id.imag3);
		icon = (ImageView) findViewById(R.id.imag_booking_success);
		line1 = (TextView) findViewById(R.id.lin11);
		line2 = (TextView) findViewById(R.id.lin12);
		line3 = (TextView) findViewById(R.id.lin3);
		telR = (RelativeLayout) findViewById(R.id.rela1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		telR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Must run before chat.show(), because chat is null until the first build.
				initChatWindow();
				chat.show();
			}
		});

		// Started once per onCreate, so a recreated activity fetches the progress again.
		new CarAuthProcess().execute();
	}

	private void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();

			}
		});
		builder.setConfirmButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
				// ACTION_CALL dials straight away without a dialer screen, which on Android needs
				// the CALL_PHONE permission or startActivity throws a SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
				startActivity(intent);
			}

		}, R.string.dialog_btn_confirm);
		builder.setMessage("是否拨打客服电话？");

		chat = builder.create();

	}

	private class CarAuthProcess extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if building the request throws, and onPostExecute then receives that
			// empty string.
			String result = "";
			JSONObject json = new JSONObject();

			try {
				// A missing CarId extra gives null, and org.json's put with a null value removes
				// the key, so the request then carries no CarId.
				json.put("CarId", getIntent().getStringExtra("CarId"));
				result = WebResponse.CarAuthProcess(context, json);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.Dismiss();
			Log.e("result", result);
			try {
				// The JSON is only parsed when util.MsgToast accepts the raw text, and Data is
				// only read when util.CodeToast accepts the code.
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						JSONObject temp = json.getJSONObject("Data");
						// getString throws JSONException for any missing key; the catch below then
						// leaves the views as they were before this block.
						String CreateTime = temp.getString("CreateTime");
						String ApproveTime=temp.getString("ApproveTime");
						String Status = temp.getString("Status");
						String AuthCase = temp.getString("AuthCase");
						String CarNo = temp.getString("CarNo");
						text1.setText("修改车牌号 " + CarNo + " 申请");
						// "3" shows the failure with AuthCase as the remark, and "2" hides the
						// third step. Any other value is shown as approved. For example, Status
						// "2" hides line2, line3, time3, the result and the remark, and leaves
						// dot3 invisible but still taking space.
						if (Status.equals("3")) {
							resultT.setText("审核失败");
							remarksT.setText(AuthCase);
							title.setText("审核失败");
							icon.setBackgroundResource(R.drawable.icon_sign_failure);
							line2.setBackgroundResource(R.color.s_croci);
							dot3.setBackgroundResource(R.drawable.icon_dot);
						} else if (Status.equals("2")) {
							title.setText("正在审核");
							line2.setVisibility(View.GONE);
							dot3.setVisibility(View.INVISIBLE);
							resultT.setVisibility(View.GONE);
							remarksT.setVisibility(View.GONE);
							icon.setBackgroundResource(R.drawable.icon_sign);
							line3.setVisibility(View.GONE);
							time3.setVisibility(View.GONE);
						} else {
							title.setText("审核通过");
							line2.setBackgroundResource(R.color.s_croci);
							dot3.setBackgroundResource(R.drawable.icon_dot);
							icon.setBackgroundResource(R.drawable.icon_sign_success);
						}
						// Set in every branch, including the views that the Status "2" branch has
						// hidden.
						time1.setText(CreateTime);
						time2.setText(CreateTime);
						time3.setText(ApproveTime);
					}
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

}
