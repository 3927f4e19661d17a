/*
 * Books a door-to-door car wash for one service at one shop. onCreate takes the shop name and
 * service id from the Intent, binds the form, and starts two background requests. One fills in the
 * service description and image. The other fetches the price, card balance and car id, stores
 * price and car id in the "UserData" preferences, and installs the payment listener. The booking
 * button checks the form and the payment choice, then asks for confirmation. Confirming runs
 * GetAppointmentOrder, which reads price and car id back from those preferences and sends the
 * order.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.ImageLoader;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ShowCarColorPicker;
import com.vallenor.meike_user.utils.ShowTimePicker2;
import com.vallenor.meike_user.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class W_BookingDoorActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ImageView booking_back, titleImage;
	private ShowTimePicker2 showTime;
	private ShowCarColorPicker showCarColor;
	private MyDialogs myDialog;
	private ToastUtil util;
	private ImageLoader imageLoader;
	private EditText servicePalce, carNo, telNo;
	private TextView booking_time_show, booking_carType_show,
			booking_carColor_show, serviceInfoText, moreDetail,
			booking_coupon_show;
	private RelativeLayout booking_time_rel, booking_coupons_rel,
			booking_carColor_rel, booking_carType_rel;
	private String CarType, CarColor, telNum, UserId, ShopId, ServiceName,
			AppointmentTime, PayType, ServiceId, RealPrice, CarId, CouponId;
	private String[] couponArray = { "不使用优惠券", "精洗优惠券,8.0折 (2015-11-30过期 )",
			"精洗优惠券,8.0折 (2015-12-1过期 )", "精洗优惠券,8.0折 (2015-12-2过期 )",
			"精洗优惠券,8.0折 (2015-12-3过期 )", "精洗优惠券,8.0折 (2015-12-4过期 )",
			"精洗优惠券,8.0折 (2015-12-5过期 )" };
	private SharedPreferences sp;
	private boolean hasCoupons = true;
	private Button bookingButton;
	private RadioGroup radioGroup;
	private RadioButton booking_card_radioButton, booking_wechat_radioButton,
			booking_zhifubao_radioButton;
	private TextView booking_seller, booking_service, booking_card_balance,
			booking_card_balance_text, booking_money;
	private ChatWindow chatWindow;
	private String ShopName;
	private Boolean flag = false;
	private WebView myWebView;

	/**
	 * Base address that the relative image path from the service-detail response is appended to.
	 */
	private String HttpUrl = WebResponse.url();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_door_to_door_act);
		context = this;
		util = new ToastUtil(context);
		imageLoader = new ImageLoader(context);
		showCarColor = new ShowCarColorPicker(context);

		Intent intent = getIntent();
		ShopName = intent.getStringExtra("ShopName");
		Log.e("ShopName", ShopName);
		ServiceName = intent.getStringExtra("ServiceName");
		ServiceId = intent.getStringExtra("ServiceId");

		// Must run after ServiceId is read from the Intent, because the two tasks started inside
		// initView put ServiceId into their requests.
		initView(); // 初始化
	}

	private void initView() {
		booking_seller = (TextView) findViewById(R.id.booking_seller1);
		booking_service = (TextView) findViewById(R.id.booking_service1);
		booking_card_balance = (TextView) findViewById(R.id.booking_balance_textView1);
		booking_card_balance_text = (TextView) findViewById(R.id.text_booking_balance1);
		booking_money = (TextView) findViewById(R.id.booking_money1);
		booking_time_show = (TextView) findViewById(R.id.show_booking_time1);
		booking_carType_show = (TextView) findViewById(R.id.show_booking_carType1);
		booking_carColor_show = (TextView) findViewById(R.id.show_booking_carcolor1);
		serviceInfoText = (TextView) findViewById(R.id.serviceInfo1);
		moreDetail = (TextView) findViewById(R.id.moredetail1);
		booking_time_rel = (RelativeLayout) findViewById(R.id.booking_time_rel1);
		booking_carColor_rel = (RelativeLayout) findViewById(R.id.booking_carcolor_rel1);
		booking_carType_rel = (RelativeLayout) findViewById(R.id.booking_carType_rel1);

		booking_back = (ImageView) findViewById(R.id.booking_back1);
		titleImage = (ImageView) findViewById(R.id.titleImage1);

		servicePalce = (EditText) findViewById(R.id.booking_serviceplace1);
		carNo = (EditText) findViewById(R.id.booking_carNo1);
		telNo = (EditText) findViewById(R.id.booking_telNo1);
		radioGroup = (RadioGroup) findViewById(R.id.booking_group1);
		booking_card_radioButton = (RadioButton) findViewById(R.id.booking_payment_card_RadioButton1);
		booking_wechat_radioButton = (RadioButton) findViewById(R.id.booking_payment_wechat_RadioButton1);
		booking_zhifubao_radioButton = (RadioButton) findViewById(R.id.booking_payment_zhifubao_RadioButton1);

		bookingButton = (Button) findViewById(R.id.booking_button1);

		bookingButton.setOnClickListener(this);
		booking_back.setOnClickListener(this);
		booking_time_rel.setOnClickListener(this);
		booking_carColor_rel.setOnClickListener(this);
		booking_carType_rel.setOnClickListener(this);

		booking_seller.setText(ShopName);

		// Both requests run as AsyncTasks, and their onPostExecute callbacks update views on the
		// UI thread in whatever order the responses finish.
		new GetServiceDetail().execute();

		new GetServicePrice().execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: Z_CarTypeChose must return result code 2 with
		// "car_brond" and "car_type" extras, shown as brand—type. A cancelled pick returns
		// RESULT_CANCELED (0), so data is not read then.
		switch (resultCode) {
		case 2:
			String brondName = data.getStringExtra("car_brond");
			String typeName = data.getStringExtra("car_type");
			booking_carType_show.setText(brondName + "—" + typeName);
			break;

		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// All form values are re-read on every click, before the switch, so the booking-button
		// checks always see the current text.
		AppointmentTime = booking_time_show.getText().toString()
				.trim();
		CarType = booking_carType_show.getText().toString().trim();
		CarColor = booking_carColor_show.getText().toString().trim();
		telNum = telNo.getText().toString().trim();
		switch (v.getId()) {
		case R.id.booking_back1:
			this.finish();
			break;
		case R.id.booking_time_rel1:
			// The picker is handed booking_time_show, so the chosen time comes back through that
			// TextView and is read at the next click.
			showTime = new ShowTimePicker2(context,booking_time_show,"",
					2);
			break;
		case R.id.booking_carType_rel1:
			Intent intent = new Intent(context, Z_CarTypeChose.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.booking_carcolor_rel1:
			// Like the time picker, the colour picker writes into the TextView it receives; the
			// booking check reads it from there.
			showCarColor.showCarColorPicker(booking_carColor_show);
			break;
		case R.id.booking_button1:
			// Checks run in a fixed order and stop at the first empty field: time, car type,
			// colour, then phone. Only one toast shows per tap.
			if (AppointmentTime.equals("")) {
				Toast.makeText(context, "请选择预约时间", Toast.LENGTH_SHORT).show();
			} else if (CarType.equals("")) {
				Toast.makeText(context, "请选择车辆型号", Toast.LENGTH_SHORT).show();
			} else if (CarColor.equals("")) {
				Toast.makeText(context, "请选择车辆颜色", Toast.LENGTH_SHORT).show();
			} else if (telNum.equals("")) {
				Toast.makeText(context, "请选择联系方式", Toast.LENGTH_SHORT).show();
			} else {
				// PayType is derived again here from whichever radio button is checked, giving 2,
				// 5 or 9. If the price listener has unchecked the card option for a low balance
				// and nothing else is checked, the final branch asks for a payment method.
				if (booking_card_radioButton.isChecked()) {
					PayType = "2";
					initChatWindow1();
				} else if (booking_wechat_radioButton.isChecked()) {
					PayType = "5";
					initChatWindow1();
				} else if (booking_zhifubao_radioButton.isChecked()) {
					PayType = "9";
					initChatWindow1();
				} else {
					Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	/** 初始化对话框 */
	private void initChatWindow1() {
		// Every initChatWindow method overwrites the shared chatWindow field, so each button
		// handler dismisses the dialog that was built most recently.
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
				// Confirming places the order; W_PaySuccessActivity follows once it is made.
				chatWindow.dismiss();
				new GetAppointmentOrder().execute();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_payment_message); // 设定对话框显示内容
		chatWindow = builder.create();
		chatWindow.show();
	}
	protected void initChatWindow2() {
		// Shown by the payment listener when the card is chosen but the card balance is below the
		// price; it only informs and closes.
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton( new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_card_message);
		chatWindow = builder.create();
		chatWindow.show();
	}
	private void initChatWindow3() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_coupon_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/** 初始化添加车辆对话框 */
	public void initChatWindow4() {
		// Shown when the price response reports no car (CarId of a single space); confirming opens
		// W_AddCarsActivity to register one.
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
				Intent intent = new Intent(context,W_AddCarsActivity.class);
				startActivity(intent);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_addcar_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * Sends the order. A progress dialog shows before the request, the background step builds the
	 * JSON body, and the result is handled back on the UI thread.
	 */
	private class GetAppointmentOrder extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog = new MyDialogs(context, "正在支付...");
			myDialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			// RealPrice and CarId come from the values GetServicePrice stored in "UserData"; if
			// that task has not stored them yet, both default to "0".
			sp = getSharedPreferences("UserData", MODE_MULTI_PROCESS);
			RealPrice = sp.getString("RealPrice", "0");
			CarId = sp.getString("CarId", "0");
			AppointmentTime = booking_time_show.getText().toString().trim();

			String cache = "SHOPMESSAGE";
			SharedPreferences remdname = getSharedPreferences(cache,
					MODE_MULTI_PROCESS);
			// The shop id is read under the key "ShoId" from "SHOPMESSAGE", and the user id from
			// "USERMESSAGE". A missing value becomes an empty string, which is still sent.
			ShopId = remdname.getString("ShoId", "");
			String cache1 = "USERMESSAGE";
			SharedPreferences shard = getSharedPreferences(cache1,
					MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			try {
				json.put("UserId", UserId);
				json.put("ShopId", ShopId);
				json.put("ServiceId", ServiceId);
				json.put("AppointmentTime", AppointmentTime);
				// JSONObject.put with a null value removes the key, so while CouponId is null the
				// request carries no CouponId field.
				json.put("CouponId", CouponId);// 优惠券
				json.put("RealPrice", RealPrice);
				json.put("PayType", PayType);
				json.put("CarId", CarId);
				// If building the JSON throws, result stays "" and onPostExecute receives that
				// empty string.
				result = WebResponse.getAppointmentOrder(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog closes before the result is inspected, so it disappears on
			// failure as well as on success.
			myDialog.Dismiss();
			// Parsing happens only if util.MsgToast accepts the raw text, and the success branch
			// runs only if util.CodeToast accepts the code.
			if (util.MsgToast(result)) {
				// 查看服务器返回信息
				Log.e("上门洗车-预约", result);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) { // 判断Code值
						JSONObject json1 = json.getJSONObject("Data");
						// The returned value is not kept, but getString throws JSONException when
						// Data has no OrderId. In that case the catch below runs and neither the
						// toast nor the success screen appears.
						json1.getString("OrderId");
						Toast.makeText(context, "预约成功！", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(context,
								W_PaySuccessActivity.class);
						// This activity is not finished here, so going back from the success
						// screen returns to the filled-in form.
						startActivity(intent);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 得到服务详情
	private class GetServiceDetail extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// Reads shop and user ids the same way as the order task. It also rewrites the shared
			// ShopId and UserId fields from a background thread.
			String result = "";
			JSONObject json = new JSONObject();

			String cache = "SHOPMESSAGE";
			SharedPreferences remdname = getSharedPreferences(cache,
					MODE_MULTI_PROCESS);
			ShopId = remdname.getString("ShoId", "");
			String cache1 = "USERMESSAGE";
			SharedPreferences shard = getSharedPreferences(cache1,
					MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");

			try {
				json.put("UserId", UserId);
				json.put("ShopId", ShopId);
				Log.e("-----ShopId-----", ShopId);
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
			if (util.MsgToast(result)) {
				// 查看服务器返回信息
				Log.e("***上门洗车***", result);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) { // 判断Code值
						JSONObject json1 = json.getJSONObject("Data");
						// Declared final so the click listener created below can capture the
						// detail URL.
						final String serviceInfo = json1
								.getString("ServiceInfo");
						final String serviceDetailUrl = json1
								.getString("ServiceDetailUrl"); // 服务详情
						String serviceDetailImg = json1
								.getString("ServiceDetailImg");

						serviceInfoText.setText(serviceInfo); // 服务内容
						// Joins the base and the path with no separator, so the path must supply
						// any separator the base lacks.
						imageLoader
								.DisplayImage(HttpUrl + serviceDetailImg,
										titleImage, false);

						// The "more detail" link does nothing until this response succeeds,
						// because this is the only place its listener is set.
						moreDetail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context, W_MoreDetailsActivity.class);
								intent.putExtra("serviceDetailUrl", serviceDetailUrl);
								startActivity(intent);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 得到服务价格
	private class GetServicePrice extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			String cache = "SHOPMESSAGE";
			SharedPreferences remdname = getSharedPreferences(cache,
					MODE_MULTI_PROCESS);
			ShopId = remdname.getString("ShoId", "");
			String cache1 = "USERMESSAGE";
			SharedPreferences shard = getSharedPreferences(cache1,
					MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			try {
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
			if (util.MsgToast(result)) {
				// 查看服务器返回信息
				Log.e("上门洗车—price", result);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) { // 判断Code值

						JSONObject json1 = json.getJSONObject("Data");
						// These locals hide the RealPrice and CarId fields. The values reach
						// GetAppointmentOrder only through the "UserData" preferences written
						// below.
						String RealPrice = json1.getString("RealPrice");
						String MemberBlance = json1.getString("MemberBlance");
						String CarId = json1.getString("CarId");
						sp = getSharedPreferences("UserData",
								MODE_MULTI_PROCESS);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("CarId", CarId);
						editor.putString("RealPrice", RealPrice);
						// commit writes synchronously, so the values are on disk before the
						// booking button can trigger the order task that reads them.
						editor.commit();

						// A CarId of exactly one space means the user has no car registered, which
						// triggers the add-car prompt.
						if (CarId.equals(" ")) {
							initChatWindow4();
						}

						// A balance of "null" or a single space counts as zero, so the card option
						// is then refused for any positive price.
						if(MemberBlance.equals("null") ||MemberBlance.equals(" ")){
							MemberBlance = "0";
						}
						// Commas are removed before parsing, so a balance of "1,200.50" becomes
						// 1200.5. The views below still show the original text with its commas.
						String memberBlance = MemberBlance.replace(",", "");
						final Float i=Float.valueOf(memberBlance);
						String price = RealPrice.replace(",", "");
						final double j=Double.valueOf(price);

						booking_money.setText("需支付： " + RealPrice + "元");
						booking_card_balance_text.setText("卡内余额： " + MemberBlance
								+ "元");

						// The listener is installed only after a successful price response. Before
						// that, checking a radio button sets no PayType, although onClick still
						// derives one from the checked state.
						radioGroup
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
										if (checkedId == booking_card_radioButton
												.getId()) {
											// Example: balance 50.0 and price 68.0 gives i<j, so
											// the card-balance dialog shows and the card button is
											// unchecked. A balance of 68.0 or more keeps it
											// checked and sets PayType to 2.
											if (i<j) {
												initChatWindow2();
												booking_card_radioButton
														.setChecked(false);
											} else {
												booking_card_radioButton
														.setChecked(true);
												PayType = "2";// 选择支付方式
											}

										} else if (checkedId == booking_wechat_radioButton
												.getId()) {
											// Choosing WeChat or Alipay sets PayType with no
											// balance check, since those payments do not draw on
											// the card.
											booking_wechat_radioButton
													.setChecked(true);
											PayType = "5";
										} else if (checkedId == booking_zhifubao_radioButton.getId()) {
											booking_zhifubao_radioButton
													.setChecked(true);
											PayType = "9";
										}
									}
								});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
