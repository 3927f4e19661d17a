/*
 * Runs the booking screen for one shop service. The shop, service and slot come from the launching
 * Intent; GetServiceDetail loads the service text, and for logged-in users GetServicePrice loads
 * the price, member balance, coin balance and car id. GetServicePrice then calls count, which
 * decides which payment rows show and sets PayType, weiM and the button label; a coupon pick goes
 * through getdiscountdtate before reaching count. Pressing the button passes the login, car, time
 * and payment checks and opens a confirm dialog; GetAppointmentOrder then creates the order. The
 * server's Bools flag sends the flow either straight to UpdateAppointModel or to PaymentTask,
 * whose charge is paid in an external activity; that result returns through onActivityResult and
 * showMsg. A "fresh" broadcast, or a restart while logged in, reloads the price.
 */
package com.vallenor.meike_user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.vallenor.meike_user.utils.ShowTimePicker1;
import com.vallenor.meike_user.utils.ShowTimePicker2;
import com.vallenor.meike_user.utils.ShowTimePicker3;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.UploadLocation;
import com.vallenor.meike_user.utils.Utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约
 */
@SuppressLint("SimpleDateFormat")
public class W_BookingActivity extends Activity implements OnClickListener {

	public static String CustCouponId;
	public static String DiscountCeiling;
	public static String DiscountType;
	public static String DiscountValue;

	private TextView otherPayT, cardPayT, balancePayT, couponPayT, ser_name,
			ser_price, ser_time, ser_data, serviceInfoText, textb;

	private Button bookingButton;
	private ImageView booking_back, close;
	private TextView coupon, booking_seller, booking_service, booking_money,
			booking_time_show, meikebT,moreDetail;
	private TextView workTime;
	/**
	 * PayType starts as "0". The radio group sets it to "5", "9" or "15", and count sets it to "2"
	 * or "14". GetAppointmentOrder sends it with the order and maps it to the payment channel.
	 */
	private String ShopName, ServiceName, ServiceId, ShopId, UserId, RealPrice,
			PayType = "0", CarId, AppointmentTime, Price, Coin,ServiceInfo,IsCoinPay;
	private RelativeLayout parentview;
	private TextView booking_card_balance, booking_card_balance_text;
	private RadioButton booking_wechat_radioButton, booking_zhifubao_radioButton,
			booking_yiwangtong_radioButton;
	private RadioGroup radioGroup;
	private String MemberBlance;
	/**
	 * Sum due in yuan, rounded to two decimals by count. PaymentTask sends it in cents, so 80.5
	 * becomes 8050.
	 */
	private float weiM = 0;

	private static final int REQUEST_CODE_PAYMENT = 1;

	/**
	 * i holds the member balance, price the list price, amount the parsed RealPrice, and coin the
	 * coin balance. discountValue is the coupon discount after clamping. All of them stay 0 until
	 * GetServicePrice succeeds, so a logged-out user works with zeros.
	 */
	private float i, price, amount, coin, discountValue = 0;

	private Boolean isLogin = false;
	private SharedPreferences shard;
	private RelativeLayout booking_time_rel, coupon_rel, pay_detail, meikebR,
			coupon_pay_rel, card_rel, balance_rel, other_rel,payMethod_rel;
	private List<PayTypeBean> payTypeList = new ArrayList<PayTypeBean>();

	private static String CHANNEL_WECHAT ;
	private String Client_Ip;
	private PopupWindow pop;
	private View mMenuView;
	private List<CustCoupon> CustCouponList = new ArrayList<CustCoupon>();

	private String serviceInfo = "";
	private String StopStartDate = "";
	private String StopEndDate = "";
	private String endTime_hour = "";
	private String endTime_min = "";
	private Context context;
	private String day, hour, min;
	private String payTypeAll;
	private MyDialogs myDialog;
	private ToastUtil util;
	private MToast mtoast;
	private String Bool;
	/**
	 * Read from SHOPMESSAGE with default 0. A value of 0 greys out the booking button, and only 1
	 * lets the button's click go any further.
	 */
	int IsBail;
	private ChatWindow chatWindow;

	private String SalePrice, Cycle, OrderId;

	/**
	 * A "fresh" action reloads the price and marks the user as logged in, so an external login can
	 * refresh this screen. onCreate registers the receiver and onDestroy unregisters it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("fresh")) {
				new GetServicePrice().execute();
				isLogin = true;
			}
		}
	};

	/**
	 * Shows a full-screen popup with the service name, SalePrice, Cycle and serviceInfo. These
	 * fields are filled by GetServiceDetail, so the popup reflects whatever that task has stored
	 * at the time of the call.
	 */
	public void setView() {
		pop = new PopupWindow();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.servicemassagepopwindow, null);

		ser_name = (TextView) mMenuView.findViewById(R.id.servicename);
		ser_name.setText(ServiceName);

		ser_price = (TextView) mMenuView.findViewById(R.id.serviceprice);
		ser_price.setText(SalePrice + "元");

		ser_time = (TextView) mMenuView.findViewById(R.id.servicetime);
		ser_time.setText(Cycle + "分钟");

		ser_data = (TextView) mMenuView.findViewById(R.id.servicedata);
		ser_data.setText(serviceInfo);

		close = (ImageView) mMenuView.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}

		});

		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above the top of the R.id.lin view closes the popup. Returning
				// true consumes every touch, so nothing behind the popup receives it.
				int height = mMenuView.findViewById(R.id.lin).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						pop.dismiss(); // 点击弹窗内容以外的区域时直接消失
					}
				}
				return true;
			}
		});

		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Alpha 248 out of 255 leaves the popup background almost opaque.
		mMenuView.getBackground().setAlpha(248);
		pop.setContentView(mMenuView);
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.FILL_PARENT);
		pop.setFocusable(true);
		pop.showAtLocation(parentview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * context must be set before ToastUtil and MToast are built. The day, hour and min extras must
	 * be read before initView, which formats them into the time label.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_act);
		context = this;
		util = new ToastUtil(context);
		mtoast = new MToast((Activity) context);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fresh");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		Intent intent = getIntent();
		ShopName = intent.getStringExtra("ShopName");
		ServiceName = intent.getStringExtra("ServiceName");
		ServiceId = intent.getStringExtra("ServiceId");
		day = intent.getStringExtra("day");
		hour = intent.getStringExtra("hour");
		min = intent.getStringExtra("min");
		initView();
	}

	/**
	 * The user may have logged in through PhoneLoginActivity while this screen was stopped, so the
	 * flag is read again and the price is reloaded. shard is always set by initView during
	 * onCreate, which runs before any restart.
	 */
	protected void onRestart() {
		super.onRestart();
		isLogin = shard.getBoolean("ISLOGIN", false);
		if (isLogin) {
			new GetServicePrice().execute();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {
		booking_seller = (TextView) findViewById(R.id.booking_seller);
		booking_service = (TextView) findViewById(R.id.booking_service);
		parentview = (RelativeLayout) findViewById(R.id.parentview);
		booking_money = (TextView) findViewById(R.id.booking_money);
		meikebT = (TextView) findViewById(R.id.booking_money2);

		cardPayT = (TextView) findViewById(R.id.card_pay);
		balancePayT = (TextView) findViewById(R.id.balance_pay);
		otherPayT = (TextView) findViewById(R.id.other_pay);

		booking_time_show = (TextView) findViewById(R.id.time);
		workTime = (TextView) findViewById(R.id.booking_time1);
		coupon = (TextView) findViewById(R.id.text_coupon2);
		couponPayT = (TextView) findViewById(R.id.coupon_pay);
		textb = (TextView) findViewById(R.id.text2223);
		booking_time_rel = (RelativeLayout) findViewById(R.id.time_rel);
		coupon_pay_rel = (RelativeLayout) findViewById(R.id.rel4);
		coupon_rel = (RelativeLayout) findViewById(R.id.coupon_rel);
		pay_detail = (RelativeLayout) findViewById(R.id.rela2);
		card_rel = (RelativeLayout) findViewById(R.id.rel1);
		balance_rel = (RelativeLayout) findViewById(R.id.rel2);
		other_rel = (RelativeLayout) findViewById(R.id.rel3);
		payMethod_rel = (RelativeLayout) findViewById(R.id.booking_payment);
		meikebR = (RelativeLayout) findViewById(R.id.meikeb_r);
		booking_card_balance_text = (TextView) findViewById(R.id.booking_money1);
		booking_back = (ImageView) findViewById(R.id.booking_back);
		radioGroup = (RadioGroup) findViewById(R.id.booking_group);
		booking_wechat_radioButton = (RadioButton) findViewById(R.id.booking_payment_wechat_RadioButton);
		booking_zhifubao_radioButton = (RadioButton) findViewById(R.id.booking_payment_zhifubao_RadioButton);
		booking_yiwangtong_radioButton = (RadioButton) findViewById(R.id.booking_payment_yiwangotng_RadioButton);
		bookingButton = (Button) findViewById(R.id.booking_button);

		booking_seller.setText(ShopName);
		booking_service.setText(ServiceName);
		// This label is read back as AppointmentTime in onClick and GetAppointmentOrder, and ":00"
		// is appended before sending. Its text therefore fixes the time format of the order.
		booking_time_show.setText(Utils.GetCurrentTime(day) + " " + hour + ":" + min);

		// MODE_MULTI_PROCESS makes the platform re-read the file on each getSharedPreferences
		// call, so flags written elsewhere are picked up.
		shard = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
		isLogin = shard.getBoolean("ISLOGIN", false);
		SharedPreferences sp = this.getSharedPreferences("SHOPMESSAGE",
				Context.MODE_MULTI_PROCESS);
		IsBail = sp.getInt("IsBail", 0);
		StopStartDate = sp.getString("StopStartDate", "");
		StopEndDate = sp.getString("StopEndDate", "");
		endTime_hour = sp.getString("endTime_hour", "");
		endTime_min = sp.getString("endTime_min", "");

		bookingButton.setOnClickListener(this);
		
		coupon_rel.setOnClickListener(this);
		booking_back.setOnClickListener(this);
		booking_time_rel.setOnClickListener(this);

		// A logged-out user gets no price fetch and no payment section. Tapping a payment option
		// later opens the login prompt instead.
		if (isLogin) {
			new GetServicePrice().execute();
		} else {
			payMethod_rel.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}

		if (IsBail == 0) {
			bookingButton.setClickable(false);
			bookingButton.setBackgroundColor(Color.GRAY);
			bookingButton.setText("此店铺暂未开通预约服务");
		}

		// Service details load whether or not the user is logged in.
		new GetServiceDetail().execute();

		// When logged out, every option is unchecked and the login prompt opens, so no PayType is
		// set. When logged in, the wechat option maps to "5", zhifubao to "9" and yiwangtong to
		// "15".
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (!isLogin) {
							booking_zhifubao_radioButton.setChecked(false);
							booking_wechat_radioButton.setChecked(false);
							booking_yiwangtong_radioButton.setChecked(false);
							initChatWindow();
						} else {
							if (checkedId == booking_wechat_radioButton.getId()) {
								booking_wechat_radioButton.setChecked(true);
								PayType = "5";
							} else if (checkedId == booking_zhifubao_radioButton
									.getId()) {
								booking_zhifubao_radioButton.setChecked(true);
								PayType = "9";
							} else if (checkedId == booking_yiwangtong_radioButton
									.getId()) {
								booking_yiwangtong_radioButton.setChecked(true);
								PayType = "15";
							}
						}

					}
				});
	}

	public void onClick(View v) {
		// The displayed time is captured on every click, so the booking check below sees any time
		// the picker has just written.
		AppointmentTime = booking_time_show.getText().toString().trim();
		switch (v.getId()) {
		case R.id.booking_back:
			finish();
			break;

		case R.id.time_rel:
			// The login flag is read again because it may have changed since initView ran.
			isLogin = shard.getBoolean("ISLOGIN", false);
			if (!isLogin) {
				initChatWindow();
				return;
			} else {
				TimePicker();
			}
			break;

		case R.id.coupon_rel:
			isLogin = shard.getBoolean("ISLOGIN", false);
			if (!isLogin) {
				initChatWindow();
				return;
			}
			// The picker callback turns the chosen coupon into discountValue. Type "1" is a fixed
			// sum capped at amount: a 30 coupon on a 25 bill gives 25. Type "2" treats
			// DiscountValue times 0.1 as the rate that is paid: value 8 on a 100 bill leaves 80,
			// so 20 is off, and a DiscountCeiling of 15 cuts that to 15. Any other type gives 0.
			new ShowCouponPicker_More(context, ShopId, ServiceId,
					new ServicePriceInterface() {

						public void change(CouponInfo info) {
							// Clearing the list first means only the latest coupon is kept, and a
							// previous discount never carries over.
							CustCouponList.clear();
							discountValue = 0;
							coupon.setText(info.getCouponName());
							if (info.getDiscountType().equals("1")) {
								double DiscountValue = Double.valueOf(info
										.getDiscountValue());
								BigDecimal b = new BigDecimal(DiscountValue);
								double dis = b.setScale(3, BigDecimal.ROUND_HALF_UP)
										.doubleValue();
								if (dis > amount) {
									discountValue = amount;
								} else {
									discountValue = (float) dis;
								}
							} else if (info.getDiscountType().equals("2")) {
								double DiscountValue = Double.valueOf(info
										.getDiscountValue()) * 0.1;
								double amountOff = amount - amount * DiscountValue;
								// 四舍五入
								BigDecimal b = new BigDecimal(amountOff);
								double finalmoney = b.setScale(3, BigDecimal.ROUND_HALF_UP)
										.doubleValue();

								double DiscountCeiling = Double.valueOf(info
										.getDiscountCeiling());

								if (finalmoney > DiscountCeiling) {
									discountValue = (float) DiscountCeiling;
								} else {
									discountValue = (float) finalmoney;
								}

							} else {
								discountValue = 0;
							}
							// 保存优惠券信息
							if (info.getCustCouponId().length() > 0) {
								CustCoupon cop = new CustCoupon();
								cop.setCustCouponId(info.getCustCouponId());
								cop.setDiscountMoney(discountValue + "");
								CustCouponList.add(cop);
							}
							// Recomputes the coupon row, the payment rows and the button label
							// from the new discount.
							getdiscountdtate();
						}
					}).showCouponPicker(coupon);

			break;

		case R.id.booking_button:
			// Only IsBail 1 proceeds; any other value makes the tap do nothing.
			if (IsBail == 1) {
				if (!isLogin) {
					initChatWindow();
					return;
				} else {

					// A CarId that is null, " " or "0" opens the add-car dialog instead of
					// booking.
					if (CarId == null || CarId.equals(" ")
							|| CarId.equals("0")) {
						initChatWindow4();
						return;
					}
					if (AppointmentTime.equals("")) {
						mtoast.Show("请选择预约时间");
						return;
					}
					// A hidden radio group counts as a chosen payment, because count or
					// getdiscountdtate hide it when the balance, coins or a full coupon cover the
					// bill.
					if (booking_wechat_radioButton.isChecked()
							|| booking_zhifubao_radioButton.isChecked()
							|| booking_yiwangtong_radioButton.isChecked()||radioGroup.getVisibility() == View.GONE) {
						 initChatWindow1();
	 
					}  else{
						mtoast.Show("请选择支付方式");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void TimePicker() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String CurrentDate = format.format(date);
		try {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 2);
			String afterDate = format.format(c.getTime());

			if (StopStartDate.equals("") || StopEndDate.equals("")) {
				new ShowTimePicker2(context, booking_time_show, "", 2);
			} else {
				// The stop dates must be in yyyy-MM-dd form. Today and the date two days ahead are
				// formatted and then parsed back, so all four Dates fall at midnight; that is why
				// the equality test against today can match.
				Date date1 = format.parse(StopStartDate);
				Date date2 = format.parse(StopEndDate);
				Date date3 = format.parse(CurrentDate);
				Date date4 = format.parse(afterDate);

				// 获取当前时间段
				Calendar nowTime2 = Calendar.getInstance();
				int Time_hour = nowTime2.getTime().getHours();
				int Time_min = nowTime2.getTime().getMinutes();
				// From 23:30 onward the hour is treated as 24, which yields values from 2430 to
				// 2459.
				if (Time_hour == 23 && Time_min >= 30) {
					Time_hour = 24;
				}
    
				// The time is built as the hour followed by two-digit minutes: 9:05 gives "905"
				// and 14:30 gives "1430". It is compared as an integer with the shop cutoff, for
				// example "18"+"00" = 1800.
				String currentTime = "";
				String Time_min1;
				if (Time_min < 10) {
					Time_min1 = "0" + Time_min;
					currentTime = Time_hour + "" + Time_min1;
				} else {
					currentTime = Time_hour + "" + Time_min;
				}

				if (date1.getTime() < date3.getTime()) { // 暂停营业时间早于今天
					if (date2.getTime() < date3.getTime()) { // 暂停营业结束时间早于今天
						new ShowTimePicker2(context, booking_time_show, "", 2);
					} else {
						new ShowTimePicker3(context, booking_time_show, "", 2);
					}
				} else if (date1.getTime() == date3.getTime()) {// 暂停营业开始时间等于今天

					new ShowTimePicker3(context, booking_time_show, "", 2);

				} else if (date1.getTime() > date4.getTime()) {// 暂停营业开始时间晚于两天后

					new ShowTimePicker2(context, booking_time_show, "", 2);

				} else if (date1.getTime() > date3.getTime()) {// 暂停营业开始时间晚于今天
					if ((date1.getTime() <= date4.getTime())) {// 暂停营业开始时间早于/等于两天后
						if (Integer.parseInt(currentTime) >= Integer
								.parseInt(endTime_hour + endTime_min)) {// 当前时间晚于店铺设定时间

							new ShowTimePicker3(context, booking_time_show, "",
									2);
						} else {// 当前时间早于店铺设定时间
							new ShowTimePicker1(context, booking_time_show, "",
									2);
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Login prompt. Confirm opens PhoneLoginActivity, and onRestart refetches the price when the
	 * user returns logged in.
	 */
	private void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						chatWindow.dismiss();
					}
				});

		builder.setConfirmButton(
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						chatWindow.dismiss();
						Intent intent = new Intent(context,
								PhoneLoginActivity.class);
						startActivity(intent);
					}
				}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_login_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * Payment confirmation dialog. On confirm it uploads the location with type 3, places the
	 * order, and greys out the button so repeated taps cannot place a second order. The button is
	 * re-enabled only on a successful UpdateAppointModel.
	 */
	private void initChatWindow1() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						chatWindow.dismiss();
					}
				});

		builder.setConfirmButton(
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new UploadLocation(W_BookingActivity.this,3);

						chatWindow.dismiss();

						new GetAppointmentOrder().execute();
						bookingButton.setClickable(false);
						bookingButton.setBackgroundColor(Color.GRAY);
						bookingButton.setText("正在支付......");
					}
				}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_payment_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * A dialog with one confirm button that only closes it, showing the card message.
	 */
	protected void initChatWindow2() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						chatWindow.dismiss();
					}
				}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_card_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * Add-car prompt. Confirm opens W_AddCarsActivity with request code 7. onActivityResult
	 * handles only REQUEST_CODE_PAYMENT, so the new CarId arrives through the price reload in
	 * onRestart.
	 */
	public void initChatWindow4() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						chatWindow.dismiss();
						Intent intent=new Intent(W_BookingActivity.this, W_AddCarsActivity.class);
						startActivityForResult(intent, 7);
					}
				}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_addcar_message);
		chatWindow = builder.create();
		chatWindow.setCancelable(true);
		chatWindow.show();
	}

	/**
	 * Applies the coupon to amount. When the rounded discount reaches amount, the coupon pays
	 * everything: every payment row is hidden and payTypeList becomes a single entry with type
	 * "14" and money "0". Otherwise the remainder goes to count; for example, amount 100 with
	 * discount 20 calls count(80).
	 */
	private void getdiscountdtate() {
		BigDecimal b = new BigDecimal(discountValue);

		// 实际支付
		double Afterdiscount = 0.000;

		// This local shadows the field with the discount rounded to three places. The field itself
		// keeps its unrounded value.
		double discountValue = b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

		if (discountValue > 0) {
			coupon_pay_rel.setVisibility(View.VISIBLE);
			// 如果折扣值大于实际需要支付的钱
			if (discountValue >= amount) {
				// The coupon row shows amount rather than the larger coupon value, since no more
				// than the bill can be taken off.
				couponPayT.setText("-" + amount + "元");
				// 隐藏各支付方式
				card_rel.setVisibility(View.GONE);
				balance_rel.setVisibility(View.GONE);
				other_rel.setVisibility(View.GONE);
				payMethod_rel.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);

				payTypeList.clear();
				PayTypeBean info3 = new PayTypeBean();
				info3.setPayType("14");
				info3.setPayMoney("0");
				payTypeList.add(info3);

				bookingButton.setText("立即下单");

			} else {
				Afterdiscount = amount - discountValue;
				couponPayT.setText("-" + discountValue + "元");
				count(Afterdiscount);
			}

		} else {
			coupon_pay_rel.setVisibility(View.GONE);
			Afterdiscount = amount;
			count(Afterdiscount);
		}
	}

	/**
	 * Decides how the remaining sum Afterdiscount is paid. If balance i covers it, PayType becomes
	 * "2", the label changes to place-order, and the payment options are hidden. If instead coin
	 * covers it, PayType becomes "14" and the options are hidden; the label reads place-order when
	 * IsCoinPay is "1", otherwise it shows the sum. In every other case, including coin 0, the
	 * options are shown, weiM gets the rounded sum, and PayType stays as set by the radio group.
	 */
	private void count(double Afterdiscount) {

		if (i == 0) { // 余额为零
			if (coin == 0) {
				payMethod_rel.setVisibility(View.VISIBLE);
				radioGroup.setVisibility(View.VISIBLE);

				// 四舍五入
				double finalmoney = Math.round(Afterdiscount * 100) / 100.0;
				weiM = (float) finalmoney;
				bookingButton.setText("立即支付" + weiM + "元");

			} else if(coin >= Afterdiscount){
				if (IsCoinPay.equals("1")) {
					bookingButton.setText("立即下单");
				} else {
					// 四舍五入
					double finalmoney = Math.round(Afterdiscount * 100) / 100.0;
					weiM = (float) finalmoney;
					bookingButton.setText("立即支付" + weiM + "元");
				}
				payMethod_rel.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				PayType = "14";
			}else {
				payMethod_rel.setVisibility(View.VISIBLE);
				radioGroup.setVisibility(View.VISIBLE);

				// 四舍五入
				double finalmoney = Math.round(Afterdiscount * 100) / 100.0;
				weiM = (float) finalmoney;
				bookingButton.setText("立即支付" + weiM + "元");

			}
		} else {// 余额不为零

			if (i >= Afterdiscount) {// 余额大于等于实际需要支付的钱
				bookingButton.setText("立即下单");
				payMethod_rel.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				PayType = "2";
			} else {
				if (coin == 0) {
					payMethod_rel.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);

					// 四舍五入
					double finalmoney = Math.round(Afterdiscount * 100) / 100.0;
					weiM = (float) finalmoney;
					bookingButton.setText("立即支付" + weiM + "元");
				} else if(coin >= Afterdiscount){
					if (IsCoinPay.equals("1")) {
						bookingButton.setText("立即下单");
					} else {
						// 四舍五入
						double finalmoney = Math.round(Afterdiscount * 100) / 100.0;
						weiM = (float) finalmoney;
						bookingButton.setText("立即支付" + weiM + "元");
					}
					payMethod_rel.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					PayType = "14";
				}else {
					payMethod_rel.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);

					// 四舍五入
					double finalmoney = Math.round(Afterdiscount * 100) / 100.0;
					weiM = (float) finalmoney;
					bookingButton.setText("立即支付" + weiM + "元");

				}
			}
		}
	}

	/**
	 * Only a RESULT_OK from the payment activity, started with REQUEST_CODE_PAYMENT, is handled
	 * here; cancelled returns and other request codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - payment succeed
				 * "fail"    - payment failed
				 * "cancel"  - user canceld
				 * "invalid" - payment plugin not installed
				 * */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
				showMsg (result, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * Appends each non-empty message on its own line after the title. The whole string must equal
	 * "success" exactly, so a "success" title that carries any error or extra text opens the fail
	 * screen. Success shows a MyDialogs and updates the order; everything else, including
	 * PaymentTask's null-data call, opens W_PayFailActivity and closes this screen.
	 */
	public void showMsg (String title, String msg1, String msg2) {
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
			//预支成功，修改预约单
			new UpdateAppointModel().execute();
		}else{
			Intent intent = new Intent(context, W_PayFailActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private class UpdateAppointModel extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends Type 1 with the OrderId and payTypeAll returned by GetAppointmentOrder, plus each
		 * recorded coupon with its discount and an empty OrderDetailId.
		 */
		@Override
		protected String doInBackground(String... params) {

			String result = "";

			JSONObject json = new JSONObject();

			try {

				json.put("Type", 1);
				json.put("Id", OrderId);
				json.put("PayType", payTypeAll);

				if (CustCouponList.size() > 0) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < CustCouponList.size(); i++) {
						JSONObject json1 = new JSONObject();
						json1.put("CustCouponId", CustCouponList.get(i)
								.getCustCouponId());
						json1.put("DiscountMoney", CustCouponList.get(i)
								.getDiscountMoney());
						json1.put("OrderDetailId", "");
						array.put(json1);
					}
					json.put("CustCoupon", array);
				}

				Log.e("json*******", "" + json);

				result = WebResponse.UpdateAppointModel(json, context);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismisses whatever MyDialogs myDialog holds at this point: the one from showMsg
			// after a payment, or the last one GetServicePrice created when the order needed no
			// payment.
			myDialog.Dismiss();

			try {
				if (util.MsgToast(result)) {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (util.CodeToast(code)) {
					mtoast.Show("预约成功");

					Intent intent = new Intent(context, W_PaySuccessActivity.class);
					startActivity(intent);
					
				    // The button is enabled again only here, after a confirmed update, just before
				    // the screen finishes.
				    bookingButton.setClickable(true);
					bookingButton.setBackgroundResource(R.color.q_croci);
					finish();
				}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取支付凭据（charge）
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		protected void onPreExecute() {

		}

		protected String doInBackground(PaymentRequest... pr) {

			String data = null;

			Client_Ip = Utils.GetIp();

			if (!Utils.checkIp(Client_Ip)) {
				Client_Ip = "127.0.0.1";
			}
			JSONObject json = new JSONObject();

			try {
				json.put("Id", OrderId);
				json.put("CustId",
						SharedPrefsUtil.getValue(context, "UserId", ""));
				json.put("type", 1);
				// The amount is sent in cents by truncating weiM times 100; 80.5 gives 8050.
				json.put("amount", (int) (weiM * 100));
				json.put("body", "预约服务");
				json.put("channel", CHANNEL_WECHAT);
				json.put("client_ip", Client_Ip);
				json.put("currency", "cny");
				json.put("order_no", "123456789");
				json.put("subject", ServiceName);

				Log.e("网银", "" + json);

				data = WebResponse.getPayInfo(json, context);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {

			try {
				// No response goes through showMsg with a title other than "success", which opens
				// the fail screen.
				if (data == null) {
					showMsg("请求出错", "请检查URL", "URL无法获取charge");
					return;
				} else {
					JSONObject json = new JSONObject(data);
					String charge = json.getString("Data");
					Intent intent = new Intent();
					String packageName = getPackageName();
					// The charge string from Data goes to the app's own wxapi.WXPayEntryActivity.
					// It is started with REQUEST_CODE_PAYMENT so that its result comes back to
					// onActivityResult.
					ComponentName componentName = new ComponentName(packageName,
							packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	private class GetAppointmentOrder extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "";

			// The time is read from the label at send time, and ShopId and UserId are taken from
			// preferences again rather than from earlier fetches.
			AppointmentTime = booking_time_show.getText().toString().trim();

			SharedPreferences remdname = getSharedPreferences(
					"SHOPMESSAGE", Context.MODE_MULTI_PROCESS);
			ShopId = remdname.getString("ShoId", "");
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					Context.MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			JSONObject json = new JSONObject();

			try {
				json.put("UserId", UserId);
				json.put("ShopId", ShopId);
				json.put("ServiceId", ServiceId);
				// RealPrice is the figure GetServicePrice chose and stored, not the raw server
				// value.
				json.put("RealPrice", RealPrice);
				json.put("Source", 6);
				json.put("PayType", PayType);
				json.put("CarId", CarId);
				json.put("AppointmentTime", AppointmentTime + ":00");

				
				Log.e("下单", ""+json);
				result = WebResponse.getAppointmentOrder(context, json);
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
					JSONObject temp = json.getJSONObject("Data");
					// OrderId and payTypeAll are kept for UpdateAppointModel and PaymentTask.
					// Bools "false" means no online payment is needed, so the order is updated at
					// once. "true" maps PayType "5" to wx, "9" to alipay and "15" to cmb_wallet,
					// then asks for a charge. Any other value does nothing.
					OrderId = temp.getString("OrderId");
					Bool = temp.getString("Bools");
					payTypeAll = temp.getString("PayType");
					if (Bool.equals("false")) {
						//下单成功，金额不足预支,修改预约单
						new UpdateAppointModel().execute();
					} else if (Bool.equals("true")) {
						if (PayType.equals("5")) {
							CHANNEL_WECHAT = "wx";
						} else if (PayType.equals("9")) {
							CHANNEL_WECHAT = "alipay";

						} else if (PayType.equals("15")) {
							CHANNEL_WECHAT = "cmb_wallet";
						}
						new PaymentTask().execute(new PaymentRequest(
								CHANNEL_WECHAT, (amount * 100)));
					}
				}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取预约余额
	 */
	private class GetServicePrice extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stores a new loading dialog in myDialog; the same field is later dismissed by
			// UpdateAppointModel.
			myDialog = new MyDialogs(context, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "";
			JSONObject json = new JSONObject();

			try {

				SharedPreferences remdname = getSharedPreferences(
						"SHOPMESSAGE", Context.MODE_MULTI_PROCESS);
				ShopId = remdname.getString("ShoId", "");
				SharedPreferences shard = getSharedPreferences("USERMESSAGE",
						Context.MODE_MULTI_PROCESS);
				UserId = shard.getString("UserId", "");
				json.put("UserId", UserId);
				json.put("ShopId", ShopId);
				json.put("ServiceId", ServiceId);

				result = WebResponse.getServicePrice(context, json);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("ttt", result);

			try {
				if (util.MsgToast(result)) {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (util.CodeToast(code)) {
					JSONObject temp = json.getJSONObject("Data");
					RealPrice = temp.getString("RealPrice");
					String memberBlance = temp.getString("MemberBlance");
					CarId = temp.getString("CarId");
					Coin = temp.getString("Coin");
					Price = temp.getString("Price");
					
					// A CarId of exactly " " opens the add-car prompt as soon as the price
					// arrives.
					if(CarId.equals(" ")){
						initChatWindow4();
					}
					
					// A balance of "null" or " " counts as 0. Commas are stripped before parsing,
					// so "1,234.50" becomes 1234.5.
					if (memberBlance.equals("null") || memberBlance.equals(" ")) {
						memberBlance = "0";
					}
					String num = memberBlance.replace(",", "");
					i = Float.valueOf(num);

					String num1 = RealPrice.replace(",", "");
					amount = Float.valueOf(num1);

					String num2 = Coin.replace(",", "");
					// An empty Coin means no coins, as the check below expects.
					coin = num2.equals("") ? 0 : Float.valueOf(num2);

					String num3 = Price.replace(",", "");
					price = Float.valueOf(num3);
					
					// The charged figure is chosen here. A member whose shop allows coin pay
					// (IsCoinPay "1") pays amount when either the balance or the coins cover it,
					// otherwise price. A member without coin pay gets amount only when the balance
					// covers it. Non-members always pay price. Whichever figure is used replaces
					// RealPrice, for example "88.0", and is later sent with the order.
					String isMember = temp.getString("IsMember");
					SharedPreferences remdname = getSharedPreferences(
							"SHOPMESSAGE", Context.MODE_MULTI_PROCESS);
					IsCoinPay = remdname.getString("IsCoinPay", "");
					if (isMember.equals("1")) {

						if (IsCoinPay.equals("1")) {

							if (i >= amount) {
								// count here ignores any coupon; a later coupon pick recomputes
								// from amount through getdiscountdtate.
								count(amount);
								RealPrice = amount + "";
							} else if (coin >= amount) {
								count(amount);
								RealPrice = amount + "";
							} else {
								count(price);
								RealPrice = price + "";
							}
						} else {
							if (i >= amount) {
								count(amount);
								RealPrice = amount + "";
							} else if(coin >= amount){
								count(price);
								RealPrice = price + "";
							}else{
								count(price);
								RealPrice = price + "";
							}
						}
					} else {
						count(price);
						RealPrice = price + "";
					}

					booking_money.setText("需支付: " + RealPrice + "元");
					booking_card_balance_text.setText(i + "元");
					// 美客币不为空
					if (!Coin.equals("") && IsCoinPay.equals("1")) {
						meikebR.setVisibility(View.VISIBLE);
						meikebT.setText(coin + "元");
					}
				}
				}
			} catch (JSONException | NumberFormatException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills serviceInfo, Cycle and SalePrice for the setView popup and shows the duration in
	 * minutes on the workTime label. A failed parse only prints the trace.
	 */
	private class GetServiceDetail extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "";
			JSONObject json = new JSONObject();

			SharedPreferences remdname = getSharedPreferences(
					"SHOPMESSAGE", Context.MODE_MULTI_PROCESS);
			ShopId = remdname.getString("ShoId", "");
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					Context.MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");

			try {
				json.put("UserId", UserId);
				json.put("ShopId", ShopId);
				json.put("ServiceId", ServiceId);

				result = WebResponse.getServiceDetail(context, json);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.e("ttt", result);
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						JSONObject temp = json.getJSONObject("Data");
						serviceInfo = temp.getString("ServiceInfo");
						Cycle = temp.getString("Cycle");
						workTime.setText(Cycle + "分钟");
						SalePrice = temp.getString("SalePrice");

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
