/*
 * Lets the user top up a pet card. GetPrice loads the recharge tiers for the intent's CardId into
 * a grid, and the user picks a tier and a pay type, then confirms in a dialog. The confirm starts
 * GetCardRecharge, which creates a record, keeps its id in Data, maps PayType to a channel and
 * runs PaymentTask. PaymentTask fetches a charge and launches WXPayEntryActivity for a result,
 * which comes back through onActivityResult to showMsg; on success UpdateMemberRecord reports the
 * payment, otherwise the fail screen opens. The fields RsId, amount, name, PayType and Data carry
 * state from step to step, so each task relies on the earlier ones having set them.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.ChargePriceAdapter;
import com.vallenor.meike_user.bean.ChargePriceInfo;
import com.vallenor.meike_user.bean.PaymentRequest;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.MyGridView;
import com.vallenor.meike_user.utils.SharedPrefsUtil;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W_PetCardChargeActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ImageView back;
	private Button chargeBtn;
	private MyGridView mlist;
	private ChargePriceAdapter adapter;
	private List<ChargePriceInfo> list = new ArrayList<ChargePriceInfo>();
	private RadioButton radioBtn4, radioBtn5, radioBtn6;
	private RadioGroup radioGroup2;
	/**
	 * CardId comes from the intent. RsId is set while tiers load and again on the charge click,
	 * and PayType is set by the radio group. Data comes from the recharge reply. UserId and ShopId
	 * are read from preferences in GetCardRecharge.
	 */
	private String CardId, RsId, PayType, UserId, ShopId, Data;
	private ToastUtil util;
	private MyDialogs mDialog;
	private SharedPreferences sp;
	private ChatWindow chatWindow;
	private boolean isSelect = false;
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Static, and set from PayType just before PaymentTask reads it; holds "wx", "alipay" or
	 * "cmb_wallet".
	 */
	private static String CHANNEL_WECHAT;
	/**
	 * Recharge amount of the chosen tier; PaymentTask sends it multiplied by 100.
	 */
	private float amount;
	private String name;
	private MToast mtoast;
	private String Client_Ip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pet_card_charge);
		context = this;
		util = new ToastUtil(context);
		mtoast = new MToast((Activity)context);
		// CardId must be set before GetPrice runs, because GetPrice sends it as the lookup key.
		CardId = getIntent().getStringExtra("CardId");
		initView();
		new GetPrice().execute();
		
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.pet_card_charge_back);
		chargeBtn = (Button) findViewById(R.id.chargeBtn);
		radioBtn4 = (RadioButton) findViewById(R.id.FouthRadio);
		radioBtn5 = (RadioButton) findViewById(R.id.FifthRadio);
		radioBtn6 = (RadioButton) findViewById(R.id.sixthRadio);
		radioGroup2 = (RadioGroup) findViewById(R.id.paytypeRG);
		mlist = (MyGridView) findViewById(R.id.chargeList);
		chargeBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// Maps the checked button to a PayType code: fourth gives "9", fifth "5", sixth "15".
		// GetCardRecharge later turns these into the channels alipay, wx and cmb_wallet.
		radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				if(checkId == radioBtn4.getId()){
					radioBtn4.setChecked(true);
					PayType = "9";
				}else if (checkId == radioBtn5.getId()) {
					radioBtn5.setChecked(true);
					PayType = "5";
				}else if (checkId == radioBtn6.getId()) {
					radioBtn6.setChecked(true);
					PayType = "15";
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pet_card_charge_back:
			finish();
			break;
		case R.id.chargeBtn:
			// Scans every tier. If more than one is chosen, the last one wins for RsId,
			// amount and name.
			for(int i = 0 ;i<list.size();i++){
				if(list.get(i).getChoose() == ChargePriceInfo.TYPE_CHOSE){
					isSelect = true;
					
					RsId = list.get(i).getRsId();
					
					String num1 =  list.get(i).getRsRechargeAmt() + "".replace(",","");
					amount = Float.valueOf(num1);
					String num2 =  list.get(i).getRsGiveAmt() + "".replace(",","");
					// Example: recharge 100 and give 20 gives "充100元送20元". A give value of "" or
					// "0" drops the bonus part and gives "充100元".
					if (!num2.equals("") && num2 != null && !num2.equals("0")) {
						name = "充" + num1 + "元送" + num2 + "元";
					} else {
						name = "充" + num1 + "元";
					}
				}
			}
			
			
			// Checks run in order, tier first and pay type second; each failure shows a one-button
			// dialog and leaves without starting a charge.
			if(isSelect == false){
				initChatWindow3();
				break;
			}
			if(!(radioBtn4.isChecked()) && !(radioBtn5.isChecked()) && !(radioBtn6.isChecked())){
				initchatWindow2();
				break;
			}
			
			// All three branches open the same confirm dialog; the chosen pay type travels in
			// PayType, not in the branch taken.
			if(radioBtn4.isChecked()){
				initChatWindow();
			}else if(radioBtn5.isChecked()) {
				initChatWindow();
			}else if(radioBtn6.isChecked()) {
				initChatWindow();
			}
			break;
		
		}
	}

	/**
	 * One-button notice for a missing tier. Its confirm closes the dialog through the chatWindow
	 * field, which always holds the most recently created dialog.
	 */
	private void initChatWindow3() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_noPrice_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	private void initchatWindow2() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_noPayType_message);
		
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * Back only closes the dialog. Confirm starts GetCardRecharge, then disables and greys the
	 * charge button so the same screen cannot start a second order.
	 */
	private void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
				new GetCardRecharge().execute();
				chargeBtn.setClickable(false);
				chargeBtn.setBackgroundResource(R.color.gray);
				
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_payment_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the payment request is handled; any other result code leaves the
		// screen unchanged.
		if (requestCode == REQUEST_CODE_PAYMENT) {

			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				showMsg(result, errorMsg, extraMsg);
				
			}
		}
	}

	/**
	 * Joins the title with each non-empty message on its own line. Only an exact "success" with
	 * both messages empty counts as paid. Example: ("success", "", null) gives "success" and runs
	 * UpdateMemberRecord, while ("fail", "x", null) gives "fail\nx" and opens the fail screen.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		
		
		String str = title;
		
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
	
		if(str.equals("success")){
			// This empty-text loading dialog stays up until UpdateMemberRecord's onPostExecute
			// dismisses it.
			mDialog = new MyDialogs(context, "");
			mDialog.Show();
			new UpdateMemberRecord().execute();
		}else{
			Intent intent = new Intent(context, W_PayFailActivity.class );
			startActivity(intent);
			finish();
		}
		
	}

	/**
	 * Reports the paid record (Id from Data plus PayType) to the server. Only a reply that passes
	 * both MsgToast and CodeToast opens the success screen and closes this one with result code 5.
	 */
	private class UpdateMemberRecord extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				
				json.put("Id", Data);
				json.put("PayType", PayType);
				// If building the JSON throws, result stays "" and is still passed on to
				// onPostExecute.
				result = WebResponse.UpdateMemberRecord(json, context);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissed first, so the loading dialog closes even when the reply is rejected.
				mDialog.Dismiss();
				Boolean ok = util.MsgToast(result);
				if (ok) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						
						Toast.makeText(context, "充值成功", Toast.LENGTH_SHORT)
						.show();
						
						Intent intent = new Intent(context,W_PaySuccessActivity.class);
						startActivity(intent);
						
						chargeBtn.setClickable(false);
						chargeBtn.setBackgroundResource(R.color.q_croci);
						
						setResult(5);
						finish();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	//获取充值金额
	private class GetPrice extends AsyncTask<String, Void, String>{

		/**
		 * Loads the recharge tiers for CardId and shows a loading dialog in the shared mDialog
		 * field until the reply arrives.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new MyDialogs(context, "正在加载...");
			mDialog.Show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				
				json.put("CardId", CardId );
				result = WebResponse.getChargePrice(json, context);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.Dismiss();
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						// Each entry must carry RsRechargeAmt, RsGiveAmt and RsId. A missing or
						// non-integer amount throws JSONException, which stops the loop before the
						// adapter is set.
						JSONArray priceList = json.getJSONArray("Data");
						
						for (int i = 0; i < priceList.length(); i++) {
							JSONObject temp = priceList.getJSONObject(i);
							ChargePriceInfo info = new ChargePriceInfo();
							int chargeP = temp.getInt("RsRechargeAmt");
							int giveP = temp.getInt("RsGiveAmt");
							
							// The field is overwritten on each pass, so after loading it holds the
							// last tier's id until the charge click replaces it with the chosen
							// one.
							RsId = temp.getString("RsId");
							info.setRsId(RsId);
							info.setRsGiveAmt(giveP);
							info.setRsRechargeAmt(chargeP);
							
							
							list.add(info);
						}
						// The adapter gets the same list instance that onClick scans for the
						// chosen flag.
						adapter = new ChargePriceAdapter(context, list);
						mlist.setAdapter(adapter);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	
	/**
	 * Builds the payment request from the shared fields Data, amount, name and CHANNEL_WECHAT,
	 * then hands the returned charge to the payment screen.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			String data = null;
			// The local IP is replaced with the loopback address when Utils.checkIp rejects it.
			Client_Ip = Utils.GetIp(); // 获取本地IP
			if (!Utils.checkIp(Client_Ip)) // 判断IP地址是否合法
				Client_Ip = "127.0.0.1";
			JSONObject json = new JSONObject();
			try {

				json.put("Id", Data);
				// CustId is read through SharedPrefsUtil under the "UserId" key, with "" when it
				// is absent.
				json.put("CustId", SharedPrefsUtil.getValue(context,
						"UserId", ""));
				json.put("type", 3);// 3为会员充值

				// 总金额，以分为单位
				json.put("amount", amount * 100);
				json.put("body", "会员充值");
				// 支付使用的第三方支付渠道
				json.put("channel", CHANNEL_WECHAT);
				// 发起支付请求客户端的 IP 地址
				json.put("client_ip", Client_Ip);

				json.put("currency", "cny");

				json.put("order_no", "123456789");
				json.put("subject", name);

				Log.e("发起支付", "发起支付"+json.toString());
				data = WebResponse.getPayInfo(json,context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {

			try {
				// data is null when getPayInfo gives null or the JSON step throws. showMsg then
				// routes to the fail screen, as it does for a reply without a charge.
				if (data == null) {
					showMsg("请求出错", "请检查URL", "URL无法获取charge");
				} else {
					JSONObject json = new JSONObject(data);
					// The reply's Data string is passed through unchanged as the charge extra.
					String charge = json.getString("Data");
					// 调用 Ping++ SDK
					Intent intent = new Intent();
					String packageName = getPackageName();
					// The payment screen is WXPayEntryActivity under this app's package; its
					// result returns to onActivityResult under REQUEST_CODE_PAYMENT.
					ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					
					intent.setComponent(componentName);
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
			}
		}
	}

	/**
	 * Creates the recharge record. It sends UserId from USERMESSAGE and ShopId from SHOPMESSAGE
	 * (key "ShoId"), with CardId, PayType, RsId and Source "6"; both missing values default to "".
	 */
	private class GetCardRecharge extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			
			SharedPreferences shard = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			SharedPreferences remdname = getSharedPreferences("SHOPMESSAGE", Context.MODE_MULTI_PROCESS);
			ShopId = remdname.getString("ShoId", "");
			try {
				json.put("UserId", UserId); 
				json.put("CardId", CardId); 
				json.put("ShopId", ShopId);
				json.put("PayType", PayType); 
				json.put("RechargeSetId", RsId); 
				json.put("Source", "6"); 
				Log.e("办卡", ""+json);
				result = WebResponse.getCardRecharge(context,json);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");

					if (util.CodeToast(code)) {
						// Record id, sent as Id by both PaymentTask and UpdateMemberRecord.
						Data = json.getString("Data");
						
						
						// A PayType outside these three codes leaves CHANNEL_WECHAT as it was
						// before this call.
						if(PayType.equals("5")){
							CHANNEL_WECHAT = "wx";
						}else if(PayType.equals("9")){
							CHANNEL_WECHAT = "alipay";
						}else if(PayType.equals("15")){
							CHANNEL_WECHAT = "cmb_wallet";
						}
						new PaymentTask().execute(new PaymentRequest(
								CHANNEL_WECHAT, amount*100));
						
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
}
