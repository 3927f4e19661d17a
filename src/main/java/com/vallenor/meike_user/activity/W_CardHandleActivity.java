/*
 * Lets the user pay for the membership card passed in the launching intent. The user picks one of
 * three payment methods and confirms in a dialog, and then three background tasks run in a chain.
 * GetCardRecharge registers the card order with the server and stores the returned order id in
 * Data. Its success starts PaymentTask, which asks the server for a charge string and opens the
 * in-app payment screen for a result. onActivityResult passes that result to showMsg, which on
 * success runs UpdateVipState to report the payment, while PayType, Data, amount and
 * CHANNEL_WECHAT must each be set by an earlier step before a later one reads them.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Card;
import com.vallenor.meike_user.bean.PaymentRequest;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.SharedPrefsUtil;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class W_CardHandleActivity extends Activity implements View.OnClickListener {
	private MToast mtoast;
	private ImageView back;
	private RadioGroup radioGroup1;// 支付方式的RadioGroup类
	private RadioButton radioBtn1;// 第一个单选按钮
	private RadioButton radioBtn2;// 第二个单选按钮
	private RadioButton radioBtn3;// 第三个单选按钮
	private Button chargeBtn;
	private TextView cardNameT;
	private TextView cardMoneyT;

	private ToastUtil util;
	private Context context;
	private ChatWindow chatWindow;// 自定义窗体;
	private String RechargePrice;

	private String UserId;
	private String ShopId;
	/**
	 * Server code for the chosen payment method, set by the radio listener to 9, 5 or 15; it stays
	 * null until a button is checked.
	 */
	private String PayType;
	private String CardTypeId;
	private String CardName;
	/**
	 * Order id from the open-card response; PaymentTask and UpdateVipState both send it again as
	 * Id.
	 */
	private String Data;

	private Card card;
	private SharedPreferences sp;

	private static final int REQUEST_CODE_PAYMENT = 1;// 请求码
	/**
	 * Payment channel name derived from PayType after the order is created; it is static, so all
	 * instances of this activity share it.
	 */
	private static String CHANNEL_WECHAT;
	private String Client_Ip;
	/**
	 * Card price in yuan parsed from RechargePrice; the payment request sends it multiplied by
	 * 100.
	 */
	private float amount;
	private MyDialogs mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpay);
		context = this;
		util = new ToastUtil(context);
		mtoast = new MToast((Activity) context);

		Intent intent = getIntent();

		// The intent must carry a Card under "Card"; if it is absent, card is null and the next
		// line throws.
		card = (Card) intent.getSerializableExtra("Card");
		CardTypeId = card.getCardTypeId();
		CardName = card.getCardTypeName();
		ShopId = intent.getStringExtra("ShopId");
		RechargePrice = card.getChargeAmt();

		initView();

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.card_charge_back);
		chargeBtn = (Button) findViewById(R.id.chargeBtn1);
		radioGroup1 = (RadioGroup) findViewById(R.id.paytypeRG11);
		radioBtn1 = (RadioButton) findViewById(R.id.FirstRadio1);
		radioBtn2 = (RadioButton) findViewById(R.id.secondRadio2);
		radioBtn3 = (RadioButton) findViewById(R.id.secondRadio3);
		cardNameT = (TextView) findViewById(R.id.cardtype);
		cardMoneyT = (TextView) findViewById(R.id.cardmoney);
		cardNameT.setText(CardName);
		cardMoneyT.setText(RechargePrice + "元");

		chargeBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// First button maps to 9, second to 5 and third to 15; these codes are
						// later turned into channel names in GetCardRecharge.onPostExecute.
						if (checkedId == radioBtn1.getId()) {

							radioBtn1.setChecked(true);
							PayType = "9";

						} else if (checkedId == radioBtn2.getId()) {

							radioBtn2.setChecked(true);
							PayType = "5";

						} else if (checkedId == radioBtn3.getId()) {

							radioBtn3.setChecked(true);
							PayType = "15";

						}

					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_charge_back:

			W_CardHandleActivity.this.finish();

			break;
		case R.id.chargeBtn1:

			// With no method checked, a one-button dialog asks for a payment method and no request
			// is sent.
			if ((!radioBtn1.isChecked()) && (!radioBtn2.isChecked())
					&& (!radioBtn3.isChecked())) {
				initchatWindow2();

			} else {
				// All three choices open the same confirmation dialog, because the chosen method
				// is already held in PayType.
				if (radioBtn1.isChecked()) {

					initChatWindow();

				} else if (radioBtn2.isChecked()) {
					initChatWindow();
				} else if (radioBtn3.isChecked()) {
					initChatWindow();
				}
			}

			break;

		default:
			break;
		}

	}

	private void initchatWindow2() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();

			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_noPayType_message);

		chatWindow = builder.create();
		chatWindow.show();
	}

	private void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		});

		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();

				// The button is disabled and greyed as soon as the request starts, so a second tap
				// cannot create a second order; only the success path of UpdateVipState enables it
				// again.
				new GetCardRecharge().execute();
				chargeBtn.setClickable(false);
				chargeBtn.setBackgroundResource(R.color.gray);

			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_payment_message);

		chatWindow = builder.create();
		chatWindow.show();
	}

	// 办卡
	private class GetCardRecharge extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			JSONObject json = new JSONObject();
			// UserId comes from the USERMESSAGE preferences, and an empty string is sent if none
			// is stored.
			SharedPreferences shard = getSharedPreferences(
					"USERMESSAGE", Context.MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			try {
				json.put("UserId", UserId);
				json.put("CardId", CardTypeId);
				json.put("ShopId", ShopId);
				json.put("PayType", PayType);

				json.put("RechargePrice", RechargePrice);
				json.put("Source", "6");
				result = WebResponse.getOpenCard(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// MsgToast and CodeToast gate this step: Data is read and payment started only
				// when both pass, otherwise nothing further runs.
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {

						Data = json.getString("Data");
						// 5 becomes wx, 9 becomes alipay and 15 becomes cmb_wallet, matching the
						// radio buttons wired in initView.
						if (PayType.equals("5")) {
							CHANNEL_WECHAT = "wx";
						} else if (PayType.equals("9")) {
							CHANNEL_WECHAT = "alipay";
						} else if (PayType.equals("15")) {

							CHANNEL_WECHAT = "cmb_wallet";

						}

						// Thousands separators are stripped before parsing, so "1,280.00" becomes
						// 1280.0 and is sent as 128000.0; other non-numeric text throws
						// NumberFormatException, which the JSONException catch does not handle.
						String num1 = RechargePrice.replace(",", "");
						amount = Float.valueOf(num1);
						new PaymentTask()
								.execute(new PaymentRequest(CHANNEL_WECHAT,
										Float.valueOf(amount * 100)));

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg");
				// 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				showMsg(result, errorMsg, extraMsg);
			}
		}
	}

	/*
	 * 显示支付结果
	 */
	public void showMsg(String title, String msg1, String msg2) {
		// The title and any non-empty extras are joined with newlines, so the text equals
		// "success" only when pay_result is "success" and both extras are null or empty; "success"
		// with error_msg "x" gives "success\nx" and counts as a failure.
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}

		if (str.equals("success")) {
			mDialog = new MyDialogs(context, "");
			mDialog.Show();		
			// The waiting dialog opened here is dismissed in UpdateVipState.onPostExecute.
			new UpdateVipState().execute();

		} else {
			Intent intent = new Intent(context, W_PayFailActivity.class);

			startActivity(intent);
			W_CardHandleActivity.this.finish();

		}
	}

	// 支付是否成功后修改服务器
	private class UpdateVipState extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			JSONObject json = new JSONObject();

			try {
				// Reports payment for the order id returned by GetCardRecharge, using the same
				// PayType.
				json.put("Id", Data);
				json.put("PayType", PayType);
				result = WebResponse.UpdateVipState(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismisses the waiting dialog from showMsg before the result is checked.
				mDialog.Dismiss();
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						Toast.makeText(context, "办卡成功", Toast.LENGTH_SHORT)
								.show();

						Intent intent = new Intent(context,
								W_PaySuccessActivity.class);

						startActivity(intent);
						
						
						chargeBtn.setClickable(true);
						chargeBtn.setBackgroundResource(R.color.q_croci);

						// After the success screen starts, this activity and the one held in
						// Z_CardActivity.instance are closed, and a broadcast with action "fresh"
						// is sent.
						W_CardHandleActivity.this.finish();

						Z_CardActivity.instance.finish();

						Intent intent1 = new Intent();

						intent1.setAction("fresh");

						sendBroadcast(intent1);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 获取支付charge支付信息
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(PaymentRequest... params) {

			String data = null;

			// Falls back to the loopback address when Utils.checkIp rejects the detected address.
			Client_Ip = Utils.GetIp();
			if (!Utils.checkIp(Client_Ip)) {
				Client_Ip = "127.0.0.1";
			}

			JSONObject json = new JSONObject();
			try {
				json.put("Id", Data);
				json.put("CustId", SharedPrefsUtil.getValue(context, "UserId", ""));
				json.put("type", 2);
				json.put("amount", amount * 100);
				json.put("body", "会员办理");
				json.put("channel", CHANNEL_WECHAT);
				json.put("client_ip", Client_Ip);
				json.put("currency", "cny");
				json.put("order_no", "123456789");
				json.put("subject", CardName);

				data = WebResponse.getPayInfo(json, context);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return data;

		}

		@Override
		protected void onPostExecute(String data) {
			try {
				// A null result, such as when building the JSON failed, goes through showMsg,
				// which treats any text other than "success" as failure and opens the fail screen.
				if (data == null) {
					showMsg("请求出错", "请检查URL", "URL无法获取charge");
					return;
				}
				JSONObject Json = new JSONObject(data);
				String charge = Json.getString("Data");

				Intent intent = new Intent();
				String packageName = getPackageName();
				// The charge string is handed to the payment screen resolved inside this package
				// as .wxapi.WXPayEntryActivity, and its result comes back to onActivityResult
				// under REQUEST_CODE_PAYMENT.
				ComponentName componentName = new ComponentName(packageName,
						packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);

				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

}
