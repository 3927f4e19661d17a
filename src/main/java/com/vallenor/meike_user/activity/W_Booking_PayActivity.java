/*
 * Runs the payment screen for a booked or delivered service order, settling it by card balance,
 * coin balance, coupon or an external payment channel. onCreate reads the order from the Intent
 * and starts GetBalancePrice. Its reply fills balance, coin and amount, then calls count, which
 * picks the visible rows and pay options and sets PayType. Picking a coupon recomputes
 * discountValue and CustCouponList, then runs getdiscountdtate, which passes the remaining sum
 * back to count. Confirming either posts the order straight through UpdateAppointModel when the
 * pay options are hidden, or runs PaymentTask and waits for a result that reaches
 * UpdateAppointModel only through showMsg on "success".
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.CouponInfo;
import com.vallenor.meike_user.bean.CustCoupon;
import com.vallenor.meike_user.bean.PayTypeBean;
import com.vallenor.meike_user.bean.PaymentRequest;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ServicePriceInterface;
import com.vallenor.meike_user.utils.SharedPrefsUtil;
import com.vallenor.meike_user.utils.ShowCouponPicker_More;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//预约付款页面
public class W_Booking_PayActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private RadioGroup radioGroup;
	private RadioButton zhifubao, wechat,ywt;

	private Button confirm;
	private TextView couponPayT, balancePayT, otherPayT, cardBalance, money,
			cardPayT, coupon, meikebiT;
	private RelativeLayout pay_detail, balanceRel, coupon_rel, coupon_pay_rel,meikebiR;
	private MyDialogs myDialog;
	private Context context;
	/**
	 * 网络地址
	 */
	private String HttpUrl = WebResponse.url();

	/**
	 * 判断支付方式
	 */
	private String PayType;
	/**
	 * Sum to pay in yuan. It starts as the Intent's amount and may be replaced by SalePrice when
	 * the balance reply is handled; later coupon math uses the replaced value.
	 */
	private float amount;
	private float SalePrice;
	private String RealPrice;
	/**
	 * IsCoinPay is read from the Intent only inside the successful balance reply, and count reads
	 * it in its coin branches.
	 */
	private String ShopId, Client_Ip, UserId, IsCoinPay;
	private String Coin,ServiceName,ServiceId,OrderId;
	/**
	 * Parsed from the balance reply with commas removed; they stay 0 until then, and count treats
	 * 0 as no funds of that kind.
	 */
	private float balance;
	private float coin;

	public static String CustCouponId, DiscountType, DiscountValue,
			DiscountCeiling;

	private RelativeLayout balance_rel, card_rel, payMethod_rel, other_rel;
	private View view;
	//服务订单时使用
	private String OrderDetailId;
	//服务类型  1预约，2配送
	private int OrderType;
	/**
	 * Sum left for the external channel, rounded to two decimals; PaymentTask sends it to the
	 * server in fen.
	 */
	private float weiM = 0.00f;
	/**
	 * Coupon deduction in yuan: capped at amount for cash coupons and at the coupon's ceiling for
	 * rate coupons; 0 means no coupon applies.
	 */
	private float discountValue = 0.00f;
	// 弹窗
		private Dialog dialog;
	// 支付请求码
	private final static int REQUEST_CODE_PAYMENT = 1;
	// 支付渠道
	private static String CHANNEL_WECHAT;


	private ToastUtil util;

	private MToast mtoast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_pay);
		context = this;
		util = new ToastUtil(context);
		// 接收到的值
		Intent intent = getIntent();
		OrderId = intent.getStringExtra("OrderId");
		ServiceName= intent.getStringExtra("ServiceName");
		ServiceId= intent.getStringExtra("ServiceId");
		OrderDetailId= intent.getStringExtra("OrderDetailId");
		ShopId = getIntent().getStringExtra("ShopId");
		amount = intent.getFloatExtra("amount", 0);
		SalePrice = intent.getFloatExtra("SalePrice", 0);
		// OrderType falls back to 1 (booking) when the extra is missing; PaymentTask and
		// UpdateAppointModel both send it.
		OrderType = intent.getIntExtra("OrderType", 1);

		mtoast = new MToast((Activity) context);
		back = (ImageView) findViewById(R.id.booking_back1);
		confirm = (Button) findViewById(R.id.booking_button1);
		radioGroup = (RadioGroup) findViewById(R.id.booking_group);
		zhifubao = (RadioButton) findViewById(R.id.booking_payment_zhifubao_RadioButton);
		wechat = (RadioButton) findViewById(R.id.booking_payment_wechat_RadioButton);
		ywt = (RadioButton) findViewById(R.id.booking_payment_yiwangtong_RadioButton);
		cardPayT = (TextView) findViewById(R.id.card_pay);
		couponPayT = (TextView) findViewById(R.id.coupon_pay);
		coupon = (TextView) findViewById(R.id.text_coupon2);
		balancePayT = (TextView) findViewById(R.id.balance_pay);
		otherPayT = (TextView) findViewById(R.id.other_pay);
		cardBalance = (TextView) findViewById(R.id.booking_money1);
		money = (TextView) findViewById(R.id.booking_money);
		meikebiT= (TextView) findViewById(R.id.booking_money2);

		pay_detail = (RelativeLayout) findViewById(R.id.rela2);
		card_rel = (RelativeLayout) findViewById(R.id.rel1);
		balance_rel = (RelativeLayout) findViewById(R.id.rel2);
		other_rel = (RelativeLayout) findViewById(R.id.rel3);
		payMethod_rel = (RelativeLayout) findViewById(R.id.booking_payment);
		balanceRel = (RelativeLayout) findViewById(R.id.balancerel);
		coupon_rel = (RelativeLayout) findViewById(R.id.coupon_rel);
		coupon_pay_rel = (RelativeLayout) findViewById(R.id.rel4);
		meikebiR= (RelativeLayout) findViewById(R.id.meikebi);
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
		coupon_rel.setOnClickListener(this);

		
		
		// Started last, after every view is bound, because its onPostExecute writes to those
		// views.
		new GetBalancePrice().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.booking_back1:// 返回
			finish();
			break;
		case R.id.coupon_rel:
			
			// 获取优惠券
				new ShowCouponPicker_More(context, ShopId,ServiceId, new ServicePriceInterface() {
					@Override
					public void change(CouponInfo info) {
						CustCouponList.clear();
						discountValue = 0;
						coupon.setText(info.getCouponName());
						if (info.getDiscountType().equals("1")) {
							// 现金抵用券
							double DiscountValue = Double.valueOf( info.getDiscountValue());
							BigDecimal   b   =   new   BigDecimal(DiscountValue);
							// Cash coupon: the value is rounded to 3 places and capped at amount,
							// e.g. value "20" with amount 15 gives discountValue 15.
							double dis = b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
							if (dis>amount) {
								//说明优惠券更多,则优惠后为零
								discountValue=amount;	
							}else {
								discountValue =    (float) dis ;						
							}
						} else if (info.getDiscountType().equals("2")) {
							// 折扣抵用券
							// 最终金额
							double DiscountValue = Double.valueOf( info.getDiscountValue());		
							// Rate coupon: the value is read in tenths, so "8" means paying 80%;
							// with amount 100 the deduction is 100 - 80 = 20, and a ceiling of
							// "10" cuts it to 10.
							double shopMoney = DiscountValue*0.1;
							double amountOff = amount - amount * shopMoney;					
							BigDecimal   b   =   new   BigDecimal(amountOff);
							double finalmoney = b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
							
							//抵用上限
							double DiscountCeiling = Double.valueOf( info.getDiscountCeiling());
							if (finalmoney>DiscountCeiling) {
								discountValue =    (float) DiscountCeiling ;
							}else {
								discountValue = (float) finalmoney;
							}
						}else {
							discountValue=0;
						}
						// Only a coupon with a non-empty id is added, so a pick without an id
						// shows its name but sends no coupon.
						if (info.getCustCouponId().length() > 0) {
							CustCoupon cop = new CustCoupon();
							cop.setCustCouponId(info.getCustCouponId());
							cop.setDiscountMoney("" + discountValue);
							CustCouponList.add(cop);
						}

						getdiscountdtate();
					}
				}).showCouponPicker(coupon);

			break;

			case R.id.booking_button1:// 立即付款
				// count and getdiscountdtate hide the radio group when balance, coin or coupon
				// covers the sum. A hidden group leads to direct settlement; a visible one needs a
				// checked channel first.
				if (radioGroup.getVisibility() != View.GONE && (zhifubao.isChecked() || wechat.isChecked()|| ywt.isChecked())) {
					initChatWindow1();
				} else {

					if(radioGroup.getVisibility()== View.GONE){
						initChatWindow3();
					}else{
						mtoast.Show("请选择支付方式");
					}

				}
				break;
			default:
				break;
		}
	}

	//余额支付
	private ChatWindow chatWindow;
	private void initChatWindow3() {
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
				// Direct settlement: no charge is requested, UpdateAppointModel sends the current
				// PayType and coupons. The button is disabled so repeat taps start no second
				// request and is enabled again only after a successful update.
				chatWindow.dismiss();
				new UpdateAppointModel().execute();

				confirm.setClickable(false);
				confirm.setBackgroundResource(R.color.gray);
				confirm.setText("正在支付......");
			}
		}, R.string.dialog_btn_confirm);

		builder.setMessage(R.string.dialog_payment_message);
		chatWindow = builder.create();
		chatWindow.show();

	}
	
	private void initChatWindow1() {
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
				// PayType comes from the radio listener set up in GetBalancePrice: "5", "9" and
				// "15" map to the three channel names; another value leaves the previous channel.
				if (PayType.equals("5")) {
					// 微信
					CHANNEL_WECHAT = "wx";
				} else if (PayType.equals("9")) {
					// 支付宝
					CHANNEL_WECHAT = "alipay";
				}else if (PayType.equals("15")) {
					// 约惠通
					CHANNEL_WECHAT = "cmb_wallet";
				}
				new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, amount * 100));

				confirm.setClickable(false);
				confirm.setBackgroundResource(R.color.gray);
			}
		}, R.string.dialog_btn_confirm);

		builder.setMessage(R.string.dialog_payment_message);
		chatWindow = builder.create();
		chatWindow.show();

	}

	// 余额不足
	protected void initChatWindow2() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_card_message);
		chatWindow = builder.create();
		chatWindow.show();

	}

	/**
	 * payTypeList is filled only when a coupon covers the whole sum; CustCouponList is what
	 * UpdateAppointModel sends as "CustCoupon".
	 */
	private List<PayTypeBean> payTypeList = new ArrayList<PayTypeBean>();
	private List<CustCoupon> CustCouponList = new ArrayList<CustCoupon>();

	/**
	 * Applies discountValue to amount: a full cover settles with PayType "14" and hides all
	 * funding rows, otherwise the remainder goes through count.
	 */
	private void getdiscountdtate() {
			
		double Afterdiscount =0.00;
		// Rounded to 3 places before comparing, so float noise in discountValue does not move the
		// branch choice.
		double discountValue1 = new BigDecimal(discountValue)   .setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		if (discountValue1 > 0.00) {
			
			coupon_pay_rel.setVisibility(View.VISIBLE);
			//优惠后余额
			if (discountValue1>=amount) {
				couponPayT.setText("-"+amount+"元");
				card_rel.setVisibility(View.GONE);
				balance_rel.setVisibility(View.GONE);
				other_rel.setVisibility(View.GONE);
				payMethod_rel.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				payTypeList.clear();
				PayTypeBean info3=new PayTypeBean();
				info3.setPayType("14");
				info3.setPayMoney("0");
				payTypeList.add(info3);
				PayType = "14";
				confirm.setText("立即支付");
				Afterdiscount=0.00;
				weiM = (float) (Math.round(Afterdiscount * 100) / 100f);
			}else {
				// Example: amount 30, deduction 10 gives Afterdiscount 20, shows "-10.0元" and lets
				// count decide how 20 is paid.
				Afterdiscount = amount-discountValue1;
				couponPayT.setText("-"+discountValue1+"元");
				
				count(Afterdiscount);
			}			
		} else {
			//优惠券没有使用
			coupon_pay_rel.setVisibility(View.GONE);
			Afterdiscount=amount;
			count(Afterdiscount);
		}
		
	}
	
	/**
	 * Chooses the funding for Afterdiscount: card balance is checked first (PayType "2"), then
	 * coin (PayType "14"), else the channel options stay visible for the remainder.
	 */
	private void count(double Afterdiscount) {
		//判断是否有卡余额
		if (balance == 0.00) {
			//余额不足，无法使用余额抵用
			card_rel.setVisibility(View.GONE);
			if (coin ==0) {
				payMethod_rel.setVisibility(View.VISIBLE);
				radioGroup.setVisibility(View.VISIBLE);
				// Rounds to two decimals: 12.346 becomes 1234.6, rounds to 1235, and gives 12.35.
				weiM = (float) (Math.round(Afterdiscount * 100) / 100f);
				confirm.setText("立即支付" + weiM + "元");
			}else {
				//有梅克币
				balance_rel.setVisibility(View.VISIBLE);
				// Example: balance 0, coin 50, Afterdiscount 30 hides the channel options and sets
				// PayType "14"; the button omits the sum only when IsCoinPay is "1".
				if (coin>= Afterdiscount) {
					if(IsCoinPay.equals("1")){
						confirm.setText("立即支付");
					}else{
						weiM = (float) (Math.round(Afterdiscount * 100) / 100f);
						confirm.setText("立即支付" + weiM + "元");
					}
					payMethod_rel.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					PayType = "14";
				}else {
					payMethod_rel.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);
					weiM = (float) (Math.round(Afterdiscount * 100) / 100f);
					confirm.setText("立即支付" + weiM + "元");
				}
			}
			
		} else {
			card_rel.setVisibility(View.VISIBLE);
			
			// Example: balance 100 and Afterdiscount 30 hides the channel options and settles by
			// card with PayType "2"; coin is then not consulted.
			if (balance >=Afterdiscount) {
				//如果余额充足
				confirm.setText("立即支付");
				payMethod_rel.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				PayType = "2";
			}else {
				if (coin ==0) {
					payMethod_rel.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);
					weiM = (float) (Math.round(Afterdiscount * 100) / 100f);
					//实际三方支付价格
					confirm.setText("立即支付" + weiM + "元");
				}else if(coin >= Afterdiscount) {
					//有梅克币，并且梅克币充足
					if(IsCoinPay.equals("1")){
						confirm.setText("立即支付");
					}else{
						weiM = (float) (Math.round(Afterdiscount * 100) / 100f);
						confirm.setText("立即支付" + weiM + "元");
					}
					payMethod_rel.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					PayType = "14";
				}else {
					payMethod_rel.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);
					weiM = (float) (Math.round(Afterdiscount *100) / 100f);
					confirm.setText("立即支付" + weiM + "元");
				}
			}					
		}
	}

	/**
	 * Loads the card and coin balances for this user and shop, then sets up the pay options from
	 * them; a loading dialog covers the request.
	 */
	private class GetBalancePrice extends AsyncTask<String, Void, String> {

		/**
		 * 第一步
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog = new MyDialogs(context, "正在加载...");
			myDialog.Show();
		}

		/**
		 * 第二步 进行Json封包
		 */
		@Override
		protected String doInBackground(String... params) {

			// 调用WebService
			String result = "";
			JSONObject json = new JSONObject();
			try {
				// 获取到手机存储的信息
				SharedPreferences shard = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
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
		 * 第三步，对取回的数据处理
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			myDialog.Dismiss();
			// The pay choice is listened to whatever the balance reply was.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group,int checkedId) {
					if(checkedId==wechat.getId()){
						//选择微信支付
						wechat.setChecked(true);	
						PayType = "5";
					}else if(checkedId==zhifubao.getId()){
						//选择支付宝
						zhifubao.setChecked(true);
						PayType = "9";
					}else if(checkedId==ywt.getId()){
						//约惠通
						ywt.setChecked(true);
						PayType = "15";
					}
				}
			});
			
			try {
				// The reply is parsed only when util.MsgToast accepts it; code 4202 hides the
				// balance row and skips count, keeping the initial layout.
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code==4202) {//如果没有余额
						// 没有添加余额账户，添加余额赋予付款方式权限
						balanceRel.setVisibility(View.GONE);
					}else {
						if (util.CodeToast(code)) {
							JSONObject temp = json.getJSONObject("Data");
							String Balance = temp.getString("Balance");// 余额
							Coin=temp.getString("Coin");//梅克币
							// The server may send the text "null"; it becomes "0" so the float
							// parse below does not throw.
							if(Coin.equals("null")){
								Coin = "0";
							}					
							String CardId = temp.getString("CardId");// 卡Id
							if (Balance == null ||Balance.equals("") || Balance.equals("null") ||Balance.equals(" ")) {
								Balance = "0";
							}
							// 去除逗号
							String num = Balance.replace(",", "");
							balance = Float.valueOf(num);
							// 去除逗号
							String num1 = Coin.replace(",", "");
							coin = Float.valueOf(num1);
							IsCoinPay = getIntent().getStringExtra("IsCoinPay");
							// 判断使用哪种支付方式
							if (!CardId.equals("")) {
								if(IsCoinPay.equals("1")){// 全付梅克币
									if(balance>=amount){
										count(amount);
									}else if(coin >=amount ){
										count(amount);
									}else{
										count(SalePrice);
										amount = SalePrice;
									}
								}else{
									if(balance>=amount){
										count(amount);
									}else if(coin >=amount ){
										count(SalePrice);
										amount = SalePrice;
									}else{
										count(SalePrice);
										amount = SalePrice;
									}
								}
							} else {
								count(SalePrice);
								amount = SalePrice;
							}
							// Shows amount after any SalePrice replacement, so the displayed price
							// matches what coupon math will use.
							RealPrice = amount + "";
							money.setText(RealPrice+ "元");
							cardBalance.setText(balance + "元");
							// The coin row appears only when the Coin text is not "0.00" and
							// IsCoinPay is "1".
							if (! Coin.equals("0.00") && IsCoinPay.equals("1")) {
								meikebiR.setVisibility(View.VISIBLE);
								meikebiT.setText(coin + "元");
							}
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收支付页面返回的支付结果、错误描述和其他信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled; other result codes leave the screen and the disabled button
		// as they are.
		if (requestCode == REQUEST_CODE_PAYMENT) {

			if (resultCode == Activity.RESULT_OK) {
				// 支付结果
				String result = data.getExtras().getString("pay_result");
				// 错误信息
				String errorMsg = data.getExtras().getString("error_msg");
				// 其他信息
				String extraMsg = data.getExtras().getString("extra_msg");
				showMsg(result, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * Joins the result with any non-empty messages on new lines, so only a bare "success" with no
	 * messages settles the order; anything else opens the failure screen and closes this one.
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
			myDialog = new MyDialogs(context, "");
			myDialog.Show();
			new UpdateAppointModel().execute();
		}else{
			Intent intent = new Intent(context,W_PayFailActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
		/**
		 * Asks the server for a charge for weiM on the chosen channel, then opens the payment
		 * screen with it for a result.
		 */
		class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

			@Override
			protected void onPreExecute() {
			}

			/**
			 * 第二步 进行Json封包
			 */
			@Override
			protected String doInBackground(PaymentRequest... pr) {
				String data = null;
				Client_Ip = Utils.GetIp();
				if(!Utils.checkIp(Client_Ip)){
					Client_Ip = "127.0.0.1";
				}
				JSONObject json = new JSONObject();
				try {
					int type = 0;
					json.put("Id",OrderId );
					// OrderType 1 (booking) is sent as type 1, 2 (delivery) as 7, any other value
					// as 0.
					if(OrderType==1){
						//服务为预约付款
						type=1;
					}else if(OrderType==2){
						//服务为配送付款
						type=7;
					}
					json.put("type", type);
					json.put("CustId",SharedPrefsUtil.getValue(context, "UserId", "") );
					// weiM in yuan times 100, truncated to an int number of fen.
					json.put("amount", (int)(weiM * 100));
					json.put("body", "预约服务");
					json.put("channel", CHANNEL_WECHAT);
					json.put("client_ip", Client_Ip);
					json.put("currency", "cny");
					json.put("order_no", "123456789");
					json.put("subject", ServiceName);
					data = WebResponse.getPayInfo(json, context);
					Log.e("支付",""+json);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return data;
			}

			/**
			 * 第三步，对取回的数据处理
			 */
			@Override
			protected void onPostExecute(String data) {
				try {
					// A null reply is routed through showMsg with a non-"success" title, so it
					// ends on the failure screen.
					if (data == null) {
						showMsg("请求出错", "请检查URL", "URL无法获取charge");
					}else{
						JSONObject json = new JSONObject(data);
						String charge = json.getString("Data");
						Intent intent = new Intent();
						String packageName = getPackageName();
						// Starts the component named <package>.wxapi.WXPayEntryActivity, passing
						// the charge under the Ping++ CHARGE extra key; its result returns to
						// onActivityResult with REQUEST_CODE_PAYMENT.
						ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
						W_Booking_PayActivity.this.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	

	/**
	 * Records the payment for the order with Type, Id, PayType and any coupon, then on success
	 * opens the success screen.
	 */
	private class UpdateAppointModel extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();

			try {
				json.put("Type", OrderType);
				json.put("Id", OrderId);
				json.put("PayType",PayType);

				// Each coupon entry carries its id, deduction and this screen's OrderDetailId; the
				// array is left out when no coupon was picked.
				if (CustCouponList.size() > 0) {
					JSONArray array1 = new JSONArray();
					for (int i = 0; i < CustCouponList.size(); i++) {
						JSONObject json1 = new JSONObject();
						json1.put("CustCouponId", CustCouponList.get(i).getCustCouponId());
						json1.put("DiscountMoney", CustCouponList.get(i).getDiscountMoney());
						json1.put("OrderDetailId", OrderDetailId);
						array1.put(json1);
					}
					json.put("CustCoupon", array1);
				}
				Log.e("json****", json.toString() + "");
				// 调用WebService
				result = WebResponse.UpdateAppointModel(json,context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				myDialog.Dismiss();
				if (util.MsgToast(result)) {
					JSONObject json4 = new JSONObject(result);
					int code = json4.getInt("code");
					// On success the button is enabled again, and both this screen and the
					// activity held in OrderDetailsActivity.Act are finished.
					if (util.CodeToast(code)) {
						mtoast.Show("支付成功");
						Intent intent = new Intent(context,
								W_PaySuccessActivity.class);
						startActivity(intent);
						confirm.setClickable(true);
						confirm.setBackgroundResource(R.color.q_croci);
						OrderDetailsActivity.Act.finish();
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
