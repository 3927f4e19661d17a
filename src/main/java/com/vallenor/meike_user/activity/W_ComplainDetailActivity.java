/*
 * Shows the detail of one complaint. onCreate reads the order id and order type from the launching
 * intent, wires the back image and the contact text, then starts GetComplainDetail and shows a
 * waiting dialog. The task posts those two values to WebResponse.GetComplainDetail. Its
 * onPostExecute dismisses the dialog, checks the reply through ToastUtil and fills the text views
 * from the reply's Data object. Tapping the contact text builds a ChatWindow whose confirm button
 * places a phone call.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class W_ComplainDetailActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView resultTime,time,tags,resultT,contentT,textT,feedContent;
	private ImageView imag1;
	private Context context;
	private Intent intent;
	private ChatWindow chat;
	private ToastUtil utils;
	private int OrderType;
	private TextView linT;
	private String OrderId;
	SharedPreferences shared;
	private RelativeLayout rel;
	private MyDialogs dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_detail);
		context=this;
		shared=getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
		utils=new ToastUtil(context);
		intent=getIntent();
		// Defaults to 1 when the extra is absent; the value goes unchanged into the request body
		// next to OrderId.
		OrderType=intent.getIntExtra("OrderType", 1);
		OrderId=intent.getStringExtra("OrderId");
		
		back=(ImageView) findViewById(R.id.booking_success_back);
		imag1=(ImageView) findViewById(R.id.imag1);
		contentT=(TextView) findViewById(R.id.text51);
		resultT=(TextView) findViewById(R.id.text11);
		feedContent=(TextView) findViewById(R.id.text81);
		resultTime=(TextView) findViewById(R.id.text91);
		time=(TextView) findViewById(R.id.text61);
		tags=(TextView) findViewById(R.id.text41);
		textT=(TextView) findViewById(R.id.text71);
		linT=(TextView) findViewById(R.id.lin11);
		back.setOnClickListener(this);
		textT.setOnClickListener(this);
		dialog=new MyDialogs(context, "正在查询");
		// The task is started before the dialog is shown, but onPostExecute runs on the main
		// thread only after onCreate returns, so its Dismiss always comes after this Show.
		new GetComplainDetail().execute();
		dialog.Show();
	}

	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.booking_success_back:
			finish();
			break;
		case R.id.text71:
			// The window is rebuilt on every tap and chat is reassigned, so the dismiss calls in
			// its button listeners act on the window just shown.
			initChatWindow();
			chat.show();
			break;
		default:
			break;
		}
	}
	
	
	private void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {// 确定按钮的事件
				chat.dismiss();
				// ACTION_CALL dials at once instead of opening the dialer, and it needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + "4000000000"));
				startActivity(intent);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.call);
		chat = builder.create();
	}
	
	

	
	
	/**
	 * 投诉详情
	 *
	 */
	private class GetComplainDetail extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// If building the request JSON fails, the empty string is returned and onPostExecute
			// handles it like any other reply.
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("OrderId", OrderId);
				json.put("OrderType", OrderType);
				result = WebResponse.GetComplainDetail(json, context);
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
			dialog.Dismiss();
			// MsgToast decides whether the raw reply is usable, then CodeToast checks the reply
			// code. A missing key throws JSONException and stops the filling at that point,
			// leaving the remaining views as the layout defines them.
			if (utils.MsgToast(result)) {
				try {
					JSONObject js=new JSONObject(result);
					int code=js.getInt("code");
					if (utils.CodeToast(code)) {
						JSONObject data=js.getJSONObject("Data");
						String FeedbackTime=data.getString("FeebackTime");
						String CreateTimeString=data.getString("CreateTimeString");//反馈结果时间
						String Tags=data.getString("TagsId");
						String FeedContent=data.getString("FeedContent");
						String Content=data.getString("Content");//反馈内容
						String IsAccept=data.getString("IsAccept");
						contentT.setText(FeedContent);
						time.setText(FeedbackTime);
						tags.setText("投诉理由："+Tags);
						// Only the exact string "1" counts as handled; it reveals the result text
						// and time and switches the indicator color and dot. Any other value only
						// shows the in-progress text.
						if (IsAccept.equals("1")) {
							resultT.setText("投诉结果：已处理");
							feedContent.setVisibility(View.VISIBLE);
							feedContent.setText(Content);
							resultTime.setVisibility(View.VISIBLE);
							resultTime.setText(CreateTimeString);
							linT.setBackgroundResource(R.color.s_croci);
							imag1.setImageResource(R.drawable.icon_dot);
						}else {
							resultT.setText("投诉结果：客服处理中");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	


}
