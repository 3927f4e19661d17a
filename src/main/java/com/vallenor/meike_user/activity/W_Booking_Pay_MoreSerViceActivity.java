/*
 * Runs the payment screen for an order with several service items. On creation it fetches the
 * user's stored-card balance and platform-coin balance for the shop. From those it picks the price
 * (discounted amount or original SalePrice) and the route: card ("2"), coin ("14"), or a
 * third-party channel chosen on the radio group. Coupons chosen per item in ProductAdapter add up
 * into discountValue, and getdiscountdtate then re-runs count to redo the layout. Paying either
 * sends the order update at once (radio group hidden), or first fetches a charge, runs the payment
 * activity and sends the update only on "success".
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.CouponInfo;
import com.vallenor.meike_user.bean.OrderProducts;
import com.vallenor.meike_user.bean.PayTypeBean;
import com.vallenor.meike_user.bean.PaymentRequest;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.MyListView;
import com.vallenor.meike_user.utils.ServicePriceInterface;
import com.vallenor.meike_user.utils.ShowCouponPicker_More;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the balances, the chosen PayType and the coupon state across the async tasks. Every
 * callback runs on the UI thread, so these fields are read and written without locking.
 */
public class W_Booking_Pay_MoreSerViceActivity extends Activity implements
		View.OnClickListener {
	private Context context; // 上下文
	private Button bookingButton; // 预约按钮
	private MyDialogs myDialog; // 对话框
	private String HttpUrl = WebResponse.url();
	private String ShopId; // 店面Id
	private String UserId; // 顾客Id
	private ChatWindow chatWindow; // 提示框
	private ImageView back; // 返回
	private RadioGroup radioGroup; // 单选组
	private RadioButton zhifubao; // 支付宝
	private RadioButton wechat; // 微信
	private RadioButton ywt; // 钱包
	private ToastUtil util; // 工具类
	private float balance; // 可用余额
	private TextView otherPayT; // 其他支付
	private TextView cardPayT; // 预存卡支付
	private TextView balancePayT; // 平台币支付
	private TextView meikebiT; // 平台币
	private RelativeLayout meikebiR;
	private TextView cardBalance; // 预存卡额度余额
	private RelativeLayout pay_detail; // 支付详情布局
	private RelativeLayout card_rel; // 预存卡布局
	private RelativeLayout balance_rel; // 平台币布局
	private RelativeLayout other_rel; // 其它支付布局
	private RelativeLayout payMethod_rel; // 支付方式
	private TextView booking_money; // 支付金额
	private RelativeLayout balanceRel; // 余额布局
	private float amount; // 金额
	private String OrderId; // 订单Id
	private String RealPrice; // 支付金额
	private String ServiceId; // 服务Id
	private String ServiceName; // 服务名称
	private int OrderType; // 订单类型
	private float SalePrice; // 原价
	private MToast mtoast; // toast
	private RelativeLayout coupon_rel; // 优惠券布局
	private RelativeLayout coupon_pay_rel; // 优惠券支付布局
	private TextView coupon; // 优惠券
	private TextView couponPayT; // 优惠券支付
	/**
	 * Holds the channel name for every third-party provider, not only WeChat. initChatWindow1 sets
	 * it and PaymentTask reads it.
	 */
	private static String CHANNEL_WECHAT;
	private String PayType; // 支付方式 2预存卡 5微信 9支付宝 14平台币 15一网通
	private static final int REQUEST_CODE_PAYMENT = 1;
	private String Client_Ip; // 客户端ip
	/**
	 * Amount in yuan that goes to the third-party charge request, rounded to two decimals. Only
	 * the branches of count that need an external payment, or that refuse coin payment, set it.
	 */
	private float weiM = 0;
	private List<PayTypeBean> payTypeList = new ArrayList<PayTypeBean>();
	private String Coin; // 平台币金额
	private List<OrderProducts> Products = new ArrayList<OrderProducts>(); // 订单项目，也用于判断优惠券是否重复使用
	/**
	 * Sum of every product's preferential amount, rebuilt by getchanged. A value above zero makes
	 * UpdateAppointModel attach the coupon list.
	 */
	private double discountValue = 0.0;
	private String IsCoinPay; // 判断是否能使用平台币支付
	/**
	 * Parsed float form of the Coin string, used for the comparisons in count.
	 */
	private float coin;
	private ProductAdapter adapter;
	private MyListView listView;
	private View view;

	/**
	 * Reads the order data from the Intent and binds the views. The screen is not usable until
	 * GetBalancePrice completes, because that task sets the price, the pay route and the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_pay_more);
		context = this;
		util = new ToastUtil(context);
		Intent intent = getIntent();
		OrderId = intent.getStringExtra("OrderId");
		ServiceName = intent.getStringExtra("ServiceName");
		ShopId = getIntent().getStringExtra("ShopId");
		ServiceId = intent.getStringExtra("ServiceId");
		amount = intent.getFloatExtra("amount", 0);
		SalePrice = intent.getFloatExtra("SalePrice", 0);
		OrderType = intent.getIntExtra("OrderType", 1);
		Products = (List<OrderProducts>) intent
				.getSerializableExtra("Products");
		meikebiR = (RelativeLayout) findViewById(R.id.meikebi);
		mtoast = new MToast((Activity) context);
		back = (ImageView) findViewById(R.id.booking_back1);
		bookingButton = (Button) findViewById(R.id.booking_button1);
		radioGroup = (RadioGroup) findViewById(R.id.booking_group);
		zhifubao = (RadioButton) findViewById(R.id.booking_payment_zhifubao_RadioButton);
		wechat = (RadioButton) findViewById(R.id.booking_payment_wechat_RadioButton);
		ywt = (RadioButton) findViewById(R.id.booking_payment_yiwangtong_RadioButton);
		listView = (MyListView) findViewById(R.id.listview);
		cardPayT = (TextView) findViewById(R.id.card_pay);
		balancePayT = (TextView) findViewById(R.id.balance_pay);
		otherPayT = (TextView) findViewById(R.id.other_pay);
		cardBalance = (TextView) findViewById(R.id.booking_money1);
		meikebiT = (TextView) findViewById(R.id.booking_money2);
		booking_money = (TextView) findViewById(R.id.booking_money);
		pay_detail = (RelativeLayout) findViewById(R.id.rela2);
		card_rel = (RelativeLayout) findViewById(R.id.rel1);
		balance_rel = (RelativeLayout) findViewById(R.id.rel2);
		other_rel = (RelativeLayout) findViewById(R.id.rel3);
		payMethod_rel = (RelativeLayout) findViewById(R.id.booking_payment);
		balanceRel = (RelativeLayout) findViewById(R.id.balancerel);
		coupon_rel = (RelativeLayout) findViewById(R.id.coupon_rel);
		coupon_pay_rel = (RelativeLayout) findViewById(R.id.rel4);
		couponPayT = (TextView) findViewById(R.id.coupon_pay);
		back.setOnClickListener(this);
		bookingButton.setOnClickListener(this);
		// The balance request runs last, so every view field it touches in onPostExecute is
		// already bound.
		payTypeList.clear();
		new GetBalancePrice().execute();
	}

	/**
	 * The back button just closes the screen. The pay button splits on whether the radio group is
	 * visible: hidden means card, coin or coupon covers the price, and shown means a third-party
	 * option must be checked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.booking_back1:
			finish();
			break;
		case R.id.booking_button1:
			// When the group is visible and none of the three buttons is checked, a toast asks for
			// a choice and nothing is sent.
			if (radioGroup.getVisibility() == View.GONE || !zhifubao.isChecked() && !wechat.isChecked() && !ywt.isChecked()) {
				// 支付方式已隐藏时，无需第三方支付
				if (radioGroup.getVisibility() == View.GONE) {
					// 显示弹窗
					initChatWindow3();
					break;
				}
				mtoast.Show("请选择支付方式");
				break;
			}
			initChatWindow1();
			break;
		}
	}

	/**
	 * 提示框3:无需第三方支付时确认支付
	 */
	private void initChatWindow3() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		});
		// Confirming starts the order update straight away. The button is greyed out and made
		// unclickable so a second tap cannot start another update.
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
				// No charge is created on this path. The server is trusted with PayType as count
				// set it.
				new UpdateAppointModel().execute();
				bookingButton.setClickable(false);
				bookingButton.setBackgroundResource(R.color.gray);
				bookingButton.setText("正在支付......");
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_payment_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * 提示框1:确认第三方支付
	 */
	private void initChatWindow1() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
				// 判断支付方式
				// wx微信支付 alipay支付宝支付 cmb_wallet一网通
				if (PayType.equals("5")) {
					CHANNEL_WECHAT = "wx";
				} else if (PayType.equals("9")) {
					CHANNEL_WECHAT = "alipay";
				} else if (PayType.equals("15")) {
					CHANNEL_WECHAT = "cmb_wallet";
				}
				// The channel follows the PayType that the radio listener stored ("5", "9" or
				// "15"). The request itself is built inside PaymentTask from weiM and
				// CHANNEL_WECHAT.
				new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT,
						amount * 100));
				bookingButton.setClickable(false);
				bookingButton.setBackgroundResource(R.color.gray);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_payment_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * 提示框2:预付卡
	 */
	protected void initChatWindow2() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_card_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * 获取支付凭据并发起支付
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs off the UI thread. It builds the charge request JSON and returns the raw server
		 * reply, or null if building the JSON fails.
		 */
		@Override
		protected String doInBackground(PaymentRequest... pr) {
			String data = null;
			// When the detected address does not pass Utils.checkIp, the loopback address is sent
			// in its place.
			Client_Ip = Utils.GetIp();
			if (!Utils.checkIp(Client_Ip)) {
				Client_Ip = "127.0.0.1";
			}
			// 订单类型换算为支付类型
			int type = 0;
			// Maps OrderType to the payment type code: 1 stays 1, 2 becomes 7, and any other value
			// sends 0.
			if (OrderType == 1) {
				type = 1;
			} else if (OrderType == 2) {
				type = 7;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("Id", OrderId);
				json.put("type", type);
				// The amount goes in whole fen. For example, weiM 20.5 becomes 2050.
				json.put("amount", (int) (weiM * 100));
				json.put("body", "预约服务");
				json.put("channel", CHANNEL_WECHAT);
				json.put("client_ip", Client_Ip);
				json.put("currency", "cny");
				json.put("order_no", "123456789");
				json.put("subject", ServiceName);
				data = WebResponse.getPayInfo(json, context);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return data;
		}

		/**
		 * A null reply goes through showMsg with error text. That can never equal "success", so
		 * the fail screen opens.
		 */
		@Override
		protected void onPostExecute(String data) {
			try {
				if (data == null) {
					showMsg("请求出错", "请检查URL", "URL无法获取charge");
				} else {
					Log.e("----支付-----", "charge received");
					// The "Data" field holds the charge string. A reply without it throws
					// JSONException, which is only printed, and no payment screen opens.
					JSONObject jsonObject = new JSONObject(data);
					String charge = jsonObject.getString("Data");
					Intent intent = new Intent();
					// The payment entry activity is found by class name under this app's package.
					// The result returns to onActivityResult with REQUEST_CODE_PAYMENT.
					String packageName = getPackageName();
					ComponentName componentName = new ComponentName(
							packageName, packageName
									+ ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only RESULT_OK from the payment request is handled. A cancel or any other result code leaves
	 * the screen as it is, with the pay button still greyed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");
				showMsg(result, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * Joins the title with each non-empty message, one per line. The payment counts as successful
	 * only when the joined text is exactly "success", so any non-empty error or extra message
	 * sends the user to the fail screen.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		// On success the loading dialog is shown here, and UpdateAppointModel dismisses it when it
		// completes.
		if (str.equals("success")) {
			myDialog = new MyDialogs(context, "");
			myDialog.Show();
			new UpdateAppointModel().execute();
		} else {
			Intent intent = new Intent(context, W_PayFailActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 根据折扣得到最终价格
	 */
	private void getdiscountdtate() {
		// Rounds the coupon total to three decimals with HALF_UP before comparing it to amount.
		BigDecimal b2 = new BigDecimal(discountValue);
		double tmp = b2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		double afterDiscount;
		if (tmp > 0) {
			coupon_pay_rel.setVisibility(View.VISIBLE);
			// When the coupons cover the whole amount, every payment layout is hidden. Returning
			// here skips count, so PayType keeps the value set earlier.
			if (tmp >= amount) {
				couponPayT.setText("-" + amount + "元");
				// 隐藏其他布局
				card_rel.setVisibility(View.GONE);
				balance_rel.setVisibility(View.GONE);
				other_rel.setVisibility(View.GONE);
				payMethod_rel.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				bookingButton.setText("立即支付");
				// Later, with the radio group hidden, the pay button goes through initChatWindow3
				// and sends the update directly.
				return;
			} else {
				afterDiscount = amount - tmp;
				couponPayT.setText("-" + tmp + "元");
			}
		} else {
			coupon_pay_rel.setVisibility(View.GONE);
			afterDiscount = amount;
		}
		// 设置支付方式
		count(afterDiscount);
	}

	/**
	 * 根据余额设置支付方式和应付金额
	 * 
	 * @param afterDiscount
	 */
	private void count(double afterDiscount) {
		// 预存卡余额为0
		if (balance == 0) {
			// No card balance: coin decides the route. A zero coin balance, or one smaller than
			// the price, shows the third-party options.
			card_rel.setVisibility(View.GONE);
			// 平台币为0
			if (coin == 0) {
				payMethod_rel.setVisibility(View.VISIBLE);
				radioGroup.setVisibility(View.VISIBLE);
				// Rounds to two decimals as a float. For example, 12.346 gives round(1234.6) =
				// 1235, then 1235 / 100 = 12.35.
				weiM = (float) Math.round(afterDiscount * 100) / 100;
				bookingButton.setText("立即支付" + weiM + "元");
			} else {
				balance_rel.setVisibility(View.VISIBLE);
				// Coin that covers the price hides the third-party options and sets the coin
				// route. weiM is set only when IsCoinPay is not "1".
				if (coin >= afterDiscount) {
					// 判断是否可使用平台币支付
					if (IsCoinPay.equals("1")) {
						bookingButton.setText("立即支付");
					}
					// 不可使用平台币支付
					else {
						weiM = (float) Math.round(afterDiscount * 100) / 100;
						bookingButton.setText("立即支付" + weiM + "元");
					}
					payMethod_rel.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					// IsCoinPay must be non-null to reach here, because equals is called on it
					// above.
					PayType = "14";
				} else {
					payMethod_rel.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);
					weiM = (float) Math.round(afterDiscount * 100) / 100;
					bookingButton.setText("立即支付" + weiM + "元");
				}
			}
		} // 预存卡付款
		else {
			card_rel.setVisibility(View.VISIBLE);
			// A card balance that covers the price always wins over coin, and the card route "2"
			// is chosen.
			if (balance >= afterDiscount) {
				bookingButton.setText("立即支付");
				payMethod_rel.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				// When the card falls short, the same coin rules as the no-card branch apply
				// below.
				PayType = "2";
			} else {
				if (coin == 0) {
					payMethod_rel.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);
					weiM = (float) Math.round(afterDiscount * 100) / 100;
					bookingButton.setText("立即支付" + weiM + "元");

				} else if (coin >= afterDiscount) {
					// 判断是否可使用平台币支付
					if (IsCoinPay.equals("1")) {
						bookingButton.setText("立即支付");
					}
					// 不可使用平台币支付
					else {
						weiM = (float) Math.round(afterDiscount * 100) / 100;
						bookingButton.setText("立即支付" + weiM + "元");
					}
					payMethod_rel.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					PayType = "14";
				} else {
					payMethod_rel.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);
					weiM = (float) Math.round(afterDiscount * 100) / 100;
					bookingButton.setText("立即支付" + weiM + "元");
				}
			}
		}

	}

	/**
	 * 获取优惠
	 */
	private void getchanged() {
		// Resets and re-sums each product's preferential amount, so replacing a coupon on one item
		// does not count twice.
		discountValue = 0;
		for (int i = 0; i < Products.size(); i++) {
			discountValue += Products.get(i).getPreferential();
		}
	}

	/**
	 * 判断优惠券Id是否重复
	 * 
	 * @param Id
	 * @return
	 */
	private boolean checkId(String Id) {
		// Rejects a coupon id already stored on any product, the item being edited included.
		// Picking the same coupon again for the same item is refused too.
		for (int i = 0; i < Products.size(); i++) {
			if (Products.get(i).getCustCouponId().length() > 0
					&& Id.equals(Products.get(i).getCustCouponId())) {
				util.toast("优惠券不可重复使用");
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新预约
	 * 
	 */
	private class UpdateAppointModel extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends Type, Id and PayType. When coupons apply, it adds a CustCoupon entry for each
		 * product that has a coupon id, with that item's discount and detail id.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("Type", OrderType);
				json.put("Id", OrderId);
				json.put("PayType", PayType);
				// Products with an empty coupon id are left out of the array.
				if (discountValue > 0) {
					JSONArray array1 = new JSONArray();
					for (int i = 0; i < Products.size(); i++) {
						if (Products.get(i).getCustCouponId().length() != 0) {
							JSONObject json1 = new JSONObject();
							json1.put("CustCouponId", Products.get(i)
									.getCustCouponId());
							json1.put("DiscountMoney", Products.get(i)
									.getPreferential());
							json1.put("OrderDetailId", Products.get(i)
									.getOrderDetailId());
							array1.put(json1);
						}
					}
					json.put("CustCoupon", array1);
				}
				Log.e("json****", "" + json.toString());
				result = WebResponse.UpdateAppointModel(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Success shows a toast, opens the success screen, restores the pay button and finishes
		 * both this screen and the order details screen. A failed check leaves the button greyed.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// myDialog is the last dialog created: the loading dialog from showMsg, or the one
				// from GetBalancePrice on the direct path.
				myDialog.Dismiss();
				if (util.MsgToast(result)) {
					int code = new JSONObject(result).getInt("code");
					if (util.CodeToast(code)) {
						mtoast.Show("支付成功");
						Intent intent = new Intent(context,
								W_PaySuccessActivity.class);
						startActivity(intent);
						bookingButton.setClickable(true);
						bookingButton.setBackgroundResource(R.color.q_croci);
						// Relies on the static Act field holding the order details activity.
						OrderDetailsActivity.Act.finish();
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 获取预存卡余额 **/
	private class GetBalancePrice extends AsyncTask<String, Void, String> {

		/**
		 * Shows a blocking loading dialog, which onPostExecute dismisses whatever the result.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog = new MyDialogs(context, "正在加载...");
			myDialog.Show();
		}

		/**
		 * Sends the UserId saved in the "USERMESSAGE" preferences together with ShopId. An empty
		 * string is sent when no UserId is stored.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				// MODE_MULTI_PROCESS makes the preferences reread values that another process may
				// have written.
				SharedPreferences shard = getSharedPreferences("USERMESSAGE",
						MODE_MULTI_PROCESS);
				UserId = shard.getString("UserId", "");
				json.put("UserId", UserId);
				json.put("ShopId", ShopId);
				result = WebResponse.getCardBanlance(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Parses the balances, picks the price and the first layout, then fills in the amount, the
		 * balance texts and the product list.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			myDialog.Dismiss();
			try {
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					// Code 4202 only hides the balance layout. The price texts and the adapter are
					// not set in that case, but the radio listener below is still registered.
					if (code == 4202) {
						balanceRel.setVisibility(View.GONE);
					} else if (util.CodeToast(code)) {
						JSONObject temp = json.getJSONObject("Data");
						String Balance = temp.getString("Balance");
						Coin = temp.getString("Coin");
						// A JSON null read as a string turns into "0", and so does an empty or
						// blank Balance, so the float parse gets a number.
						if (Coin.equals("null")) {
							Coin = "0";
						}
						if (Balance == null || Balance.equals("")
								|| Balance.equals("null")
								|| Balance.equals(" ")) {
							Balance = "0";
						}
						String CardId = temp.getString("CardId");
						// Thousands separators are removed before parsing. For example, "1,200.50"
						// becomes 1200.5.
						String num = Balance.replace(",", "");
						balance = Float.valueOf(num);
						String num1 = Coin.replace(",", "");
						coin = Float.valueOf(num1);
						// IsCoinPay comes from the Intent, and count and the coin row below need
						// it.
						IsCoinPay = getIntent().getStringExtra("IsCoinPay");
						// 判断是否有预存卡
						if (!CardId.equals("")) {
							if (IsCoinPay.equals("1")) {
								// 判断是否可使用卡支付
								if (balance >= amount) {
									// With coin payment allowed, the discounted amount is kept
									// when either the card or the coin covers it. Otherwise the
									// price falls back to SalePrice, and every item's paid money
									// becomes its sale price.
									count(amount);
								} else {
									// 判断是否可使用平台币支付
									if (coin >= amount) {
										count(amount);
									} else {
										// 按原价设置支付方式
										count(SalePrice);
										// 将实际支付的金额换成原价
										amount = SalePrice;
										// 将所有项目的paidMoney改成原价
										for (int j = 0; j < Products.size(); j++) {
											Products.get(j)
													.setPaidMoney(
															Products.get(j)
																	.getSalePice());
										}
									}
								}
							} else {
								// 判断是否可使用卡支付
								if (balance >= amount) {
									// Without coin payment, only a card balance that covers the
									// amount keeps the discounted price, and both other branches
									// use SalePrice. Example: amount 80, SalePrice 100, card 50,
									// coin 90 gives count(100), then card and coin both fall
									// short, so the radio group shows and the button reads 100.0.
									count(amount);
								} else {
									// 判断平台币是否足够
									if (coin >= amount) {
										// count runs with SalePrice before amount is replaced.
										// From here on, coupons and the payment amount work from
										// the original price.
										count(SalePrice);
										// 将实际支付的金额换成原价
										amount = SalePrice;
										// 将所有项目的paidMoney改成原价
										for (int j = 0; j < Products.size(); j++) {
											Products.get(j)
													.setPaidMoney(
															Products.get(j)
																	.getSalePice());
										}
									} else {
										// 按原价设置支付方式
										count(SalePrice);
										// 将实际支付的金额换成原价
										amount = SalePrice;
										// 将所有项目的paidMoney改成原价
										for (int j = 0; j < Products.size(); j++) {
											Products.get(j)
													.setPaidMoney(
															Products.get(j)
																	.getSalePice());
										}
									}
								}
							}
						} else {
							// 按原价设置支付方式
							count(SalePrice);
							// 将实际支付的金额换成原价
							amount = SalePrice;
							// 将所有项目的paidMoney改成原价
							for (int j = 0; j < Products.size(); j++) {
								// Without a card, the original price always applies.
								Products.get(j).setPaidMoney(
										Products.get(j).getSalePice());
							}
						}
						// 显示金额
						RealPrice = amount + "";
						// RealPrice shows amount after any fallback to SalePrice.
						booking_money.setText(RealPrice + "元");
						cardBalance.setText(balance + "元");
						// 平台币不等于0
						if (!Coin.equals("0.00")) {
							// The coin row appears only when the raw Coin string is not "0.00" and
							// IsCoinPay is "1". This is a plain text compare, not a numeric one.
							if (IsCoinPay.equals("1")) {
								// 显示平台币
								meikebiR.setVisibility(View.VISIBLE);
								meikebiT.setText(coin + "元");
							}
						}
						// The adapter shares the Products list, so coupon changes made in the rows
						// land in the same objects that UpdateAppointModel sends.
						adapter = new ProductAdapter(Products);
						listView.setAdapter(adapter);
					}
					// Maps the checked button to PayType: WeChat "5", Alipay "9", the wallet "15".
					// count can later overwrite this with "2" or "14".
					radioGroup
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {
									if (checkedId == wechat.getId()) {
										wechat.setChecked(true);
										PayType = "5";
									} else if (checkedId == zhifubao.getId()) {
										zhifubao.setChecked(true);
										PayType = "9";
									} else if (checkedId == ywt.getId()) {
										ywt.setChecked(true);
										PayType = "15";
									}
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private Dialog dialog; // 对话框

	/**
	 * Lists the order items and lets the user attach one coupon per eligible item. Each choice
	 * updates the item's discount and final price, then recalculates the whole page.
	 */
	class ProductAdapter extends BaseAdapter {
		private List<OrderProducts> data;

		public ProductAdapter(List<OrderProducts> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View v = LayoutInflater.from(context).inflate(R.layout.order_pro_item, null);
			final TextView name = (TextView) v.findViewById(R.id.name);
			final TextView price = (TextView) v.findViewById(R.id.price);
			final TextView youhui = (TextView) v.findViewById(R.id.youhui);
			name.setText(data.get(position).getServiceName());
			price.setText(data.get(position).getPaidMoney());
			// Only items with ProType "1" or "2" and a paid money of zero or more get a coupon
			// picker. All others show a hint instead.
			if (data.get(position).getProType().equals("1")
					|| data.get(position).getProType().equals("2")) {
				if (Double.valueOf(data.get(position).getPaidMoney()) >= 0) {
					youhui.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker gets the shop and the item's service id. The change
							// callback runs when a coupon is chosen.
							new ShowCouponPicker_More(context, ShopId, data
									.get(position).getServiceId(),
									new ServicePriceInterface() {
										@Override
										public void change(CouponInfo info) {
											// The coupon name and id are stored only after the
											// duplicate check passes.
											if (checkId(info.getCustCouponId())) {
												youhui.setText(info
														.getCouponName());
												data.get(position)
														.setCustCouponId(
																info.getCustCouponId());
												double promoney = Double
														.valueOf(data.get(
																position)
																.getPaidMoney());
												// DiscountType "1" takes a fixed amount off. For
												// example, paid 30 and value 50 gives -20, so the
												// final price is clamped to 0 and the discount is
												// capped at 30.
												if (info.getDiscountType()
														.equals("1")) {
													double DiscountValue = Double
															.valueOf(info
																	.getDiscountValue());
													double reducedPrice = promoney
															- DiscountValue;
													BigDecimal b1 = new BigDecimal(
															reducedPrice);
													double finalmoney = b1
															.setScale(
																	3,
																	BigDecimal.ROUND_HALF_UP)
															.doubleValue();
													// A negative result means the coupon is worth more
													// than the item, so the discount is cut down to the
													// paid amount.
													if (finalmoney < 0) {
														finalmoney = 0;
														data.get(position)
																.setPreferential(
																		promoney);
													} else {
														data.get(position)
																.setPreferential(
																		DiscountValue);
													}
													data.get(position)
															.setFinalmoney(
																	finalmoney);
												} else if (info
														.getDiscountType()
														.equals("2")) {
													// DiscountType "2" is a rate where the value is in
													// tenths. For example, 8 gives a multiplier of 0.8,
													// so paid 100 becomes 80 and the saving is 20.
													double DiscountValue = Double
															.valueOf(info
																	.getDiscountValue());
													DiscountValue = DiscountValue * 0.1;
													double discountedPrice = promoney
															* DiscountValue;
													BigDecimal b2 = new BigDecimal(
															discountedPrice);
													double finalmoney = b2
															.setScale(
																	3,
																	BigDecimal.ROUND_HALF_UP)
															.doubleValue();
													double changed = promoney
															- finalmoney;
													double DiscountCeiling = Double
															.valueOf(info
																	.getDiscountCeiling());
													// The saving is capped at DiscountCeiling. With a
													// ceiling of 15, the 100 item above ends at 85 and
													// records a discount of 15.
													if (changed > DiscountCeiling) {
														finalmoney = promoney
																- DiscountCeiling;
														data.get(position)
																.setPreferential(
																		DiscountCeiling);
													} else {
														data.get(position)
																.setPreferential(
																		changed);
													}
													data.get(position)
															.setFinalmoney(
																	finalmoney);
												} else {
													// Any other discount type sets both the discount and
													// the final price to 0.
													data.get(position)
															.setPreferential(0);
													data.get(position)
															.setFinalmoney(0);
												}
												// The total must be rebuilt before getdiscountdtate
												// reads discountValue to redo the layout.
												getchanged();
												getdiscountdtate();
											}
										}
									}).showCouponPicker(new TextView(context));
						}
					});
				} else {
					youhui.setHint("该项目不能使用优惠券");
				}
			} else {
				youhui.setHint("该项目不能使用优惠券");
			}
			return v;
		}
	}
}
