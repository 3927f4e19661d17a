/*
 * Lists the card types a shop offers and starts payment for the one the user marks. GetMessageTask
 * loads the types for the ShopId extra into a CardAdapter, which also receives the root view.
 * Tapping pay checks the ISLOGIN flag in the USERMESSAGE preferences, and without it a dialog
 * offers the phone login screen. If the user is logged in but no card is marked TYPE_CHOSE, a
 * prompt dialog shows; otherwise GetUser posts ShopId and UserId to findUser. A response that
 * passes MsgToast with code 200 opens W_CardHandleActivity with the card and the shop id, and any
 * other code goes to CodeToast.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.CardAdapter;
import com.vallenor.meike_user.bean.Card;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务购买(选择卡充值)
 *
 */
public class Z_CardActivity extends Activity implements View.OnClickListener{
	// 门店
	private String shopId;
	/**
	 * Replaced by GetMessageTask; each Card's getChoose value is read on pay to find the user's
	 * pick.
	 */
	private List<Card> list = new ArrayList<Card>();
	private ListView listview;
	private CardAdapter adapter;
	/**
	 * Recomputed from the list on every pay tap.
	 */
	private boolean isSelect = false;
	private Card card;
	private ImageView back;
	private TextView pay;
	private Context context;

	/**
	 * Set in initview to the most recently created instance, giving a static handle to this
	 * activity.
	 */
	public static Z_CardActivity instance = null;
	private ChatWindow chat;
	private ChatWindow chatwindow;
	private Intent intent;
	private String UserId;
	private MyDialogs mDialog;
	private ToastUtil util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_cardac);
		initview();
	}

	private void initview() {
		context = this;
		util = new ToastUtil(context);
		instance = this;
		shopId = getIntent().getStringExtra("ShopId");
		back = (ImageView) findViewById(R.id.back);
		pay = (TextView) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.cardlist);
		// Both dialogs are built up front because onClick only shows them.
		initChatWindow();
		initChatWindow2();
		new GetMessageTask().execute();
	}
	protected void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatwindow.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.no_select);
		chatwindow = builder.create();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.pay:
			// The same file and key are read again in GetUser.
			SharedPreferences user = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
			boolean islogin = user.getBoolean("ISLOGIN", false);
			if (islogin) {
				// 进入卡付款
				isSelect = false;
				// isSelect becomes true if any card carries TYPE_CHOSE.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getChoose() == Card.TYPE_CHOSE) {
						isSelect = true;
					}
				}
				if (isSelect == false) {
					// 弹出选择卡的Dialog
					chatwindow.show();
				} else {
					// If several cards are marked, the last one in list order is the one sent on.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getChoose() == Card.TYPE_CHOSE) {
							card = list.get(i);
						}
					}
					new GetUser().execute();
				}
			} else {
				// 弹出登录对话框
				chat.show();
			}
			break;
		}
	}


	private void initChatWindow2() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
				intent = new Intent(Z_CardActivity.this, PhoneLoginActivity.class);
				startActivityForResult(intent, 0);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.sureloaging);
		chat = builder.create();
	}

	// 获取消息
	class GetMessageTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			list = new ArrayList<Card>();
			// 获取卡类型
			String result = WebResponse.GetCardType(shopId,context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 解析字符串
			list = HttpJson.GetCardType(list, result);
			adapter = new CardAdapter(context, list, findViewById(R.id.main));
			listview.setAdapter(adapter);
		}

	}
	class GetUser extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new progress dialog for each run, dismissed in onPostExecute.
			mDialog = new MyDialogs(context, "正在处理...");
			mDialog.Show();
		}
		@Override
		protected String doInBackground(String... params) {
			SharedPreferences sp = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
			String result = "";
			// Stored in the UserId field, so that field holds the id most recently sent.
			UserId = sp.getString("UserId", "");
			JSONObject jsonobject = new JSONObject();
			try {
				// If building the JSON throws, findUser is not called and result keeps its initial
				// value.
				jsonobject.put("ShopId", shopId);
				jsonobject.put("UserId", UserId);
				result = WebResponse.findUser(jsonobject,context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.Dismiss();
			// 解析字符串
			if (util.MsgToast(result)) {
				try {
					// A response without an integer code throws JSONException, which is only
					// logged, so no screen opens.
					int code = new JSONObject(result).getInt("code");
					if(code == 200){
						intent = new Intent(context, W_CardHandleActivity.class);
						intent.putExtra("Card", card);
						intent.putExtra("ShopId", shopId);
						startActivity(intent);
					}else{
						util.CodeToast(code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
