/*
 * Shows one order fetched from the server and sends the user on to evaluate, complain, extend the
 * work time or settle payment. onCreate reads OrderType and OrderId from the launching intent,
 * seeds both thumbnail grids with five blank entries, then starts two background tasks.
 * OrderDetail fills the text views, the thumbnail grids, the full-size image lists and the product
 * list, then posts message 1 to the handler, which sets the badge and the button states.
 * CheckComplain sets the complaint label and the status field. Click handlers read whatever state
 * these tasks have set by then, so an early tap sees defaults such as status 0 and an empty
 * product list.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.GridAdapter1;
import com.vallenor.meike_user.adapter.GridAdapter2;
import com.vallenor.meike_user.bean.AfterWorkImg;
import com.vallenor.meike_user.bean.BeforeWorkImg;
import com.vallenor.meike_user.bean.Grid1Info;
import com.vallenor.meike_user.bean.Grid2Info;
import com.vallenor.meike_user.bean.OrderProducts;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ShowTimePicker2;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view registered in onCreate and switches on the view id.
 */
public class OrderDetailsActivity extends Activity implements View.OnClickListener{

	private Context context;
	private ToastUtil utils;
	private TextView timePicker;
	private int OrderType;
	private String OrderId;
	/**
	 * onCreate fills each of these lists with exactly five entries, and OrderDetail writes
	 * thumbnail URLs into them by index, so only indices 0 to 4 exist to hold thumbnails.
	 */
	private List<Grid1Info> grid1Info = new ArrayList<Grid1Info>();
	private List<Grid2Info> grid2Info = new ArrayList<Grid2Info>();
	/**
	 * These lists hold the full-size before and after images, appended by OrderDetail and passed
	 * whole to the image viewer screens.
	 */
	private List<BeforeWorkImg> before = new ArrayList<BeforeWorkImg>();
	private List<AfterWorkImg> after = new ArrayList<AfterWorkImg>();
	/**
	 * Filled from ProductsList; the settle click opens the single-service pay screen for one entry
	 * and the multi-service screen for more than one.
	 */
	private List<OrderProducts> products = new ArrayList<OrderProducts>();
	/**评价*/
	private Button mBtn1;
	/**延长工时*/
	private Button mBtn3;
	private Intent intent;
	private TextView ShopNameTx,ServiceNameTx;
	private TextView OrderPriceTx,ConstructionTimeTx,WorkDurationTx,PayTypeTx;
	private TextView TradingStateTx,OrderStatusTx;
	private TextView comPlainBtn;
	private GridView grid1,grid2;
	private GridAdapter1 gridAdapter1;
	private GridAdapter2 gridAdapter2;
	private ImageView back;
	private ImageView zuofei;
	private String IsCoinPay;
	private MyDialogs dialogs;
	/**
	 * Set to each newly created instance in onCreate and never cleared in this class.
	 */
	public static Activity Act;
	private MToast mtoast;
	private ShowTimePicker2 showTime;
	private ChatWindow chatWindow,chat;
	private String ShopId;

	/**判断是否有结算的订单*/
	private RelativeLayout vipR;
	private TextView vipT;
	private TextView jiesuan;
	private String Client_Ip;
	private float amount;
	private String PayType;
	/**
	 * Raw PayType from the server; OrderDetail also stores it as a string in PayType, e.g. 2
	 * becomes "2".
	 */
	private int pt;				//此处的目的本来就是为了将int类型的值，变成String类型的值，最后通过PayType传递到下一个界面去，PayType是String类型
	/**
	 * Holds the server's TradingState; the handler compares it with 1 before enabling either
	 * button.
	 */
	private int PayStatus;
	/**
	 * OrderStatus 9 hides the settle link and shows the cancelled badge; 8 shows the refund badge.
	 */
	private int OrderStatus;
	private float SalePrice;
	private String ServiceId;
	private String ServiceName;
	/**两次点击图片的时间间隔限制*/
	private long clickTimeo = 0L;
	/**
	 * The two grids keep separate last-open timestamps, so the throttle on one doesn't block the
	 * other.
	 */
	private long clickTimet = 0L;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		
		context = OrderDetailsActivity.this;
		Act = OrderDetailsActivity.this;
		utils = new ToastUtil(context);
		mtoast=new MToast((Activity)context);
		
		mBtn1 = (Button)findViewById(R.id.button1);
		mBtn3 = (Button)findViewById(R.id.button3);
		comPlainBtn = (TextView)findViewById(R.id.text71);
		
		back = (ImageView)findViewById(R.id.imageView1);
		zuofei = (ImageView)findViewById(R.id.zuofei);
		timePicker = (TextView)findViewById(R.id.details_yydata);
		ShopNameTx = (TextView)findViewById(R.id.details_name);
		ServiceNameTx = (TextView)findViewById(R.id.details_type);
		OrderPriceTx = (TextView)findViewById(R.id.details_money);
		ConstructionTimeTx = (TextView)findViewById(R.id.details_fudata);
		PayTypeTx = (TextView)findViewById(R.id.details_config);
		TradingStateTx = (TextView)findViewById(R.id.details_jystate);
		OrderStatusTx = (TextView)findViewById(R.id.details_slstate);
		WorkDurationTx = (TextView)findViewById(R.id.details_time);
		vipR = (RelativeLayout) findViewById(R.id.re11);
		jiesuan = (TextView) findViewById(R.id.jiesuan);
		vipT = (TextView) findViewById(R.id.details_money1);
		
		grid1 = (GridView)findViewById(R.id.grid1);
		// A transparent selector removes the pressed highlight from grid cells.
		grid1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				long currentTime = System.currentTimeMillis();
				// A tap opens the viewer only if more than 5000 ms have passed since the last
				// accepted tap, e.g. accepted at 0, refused at 3000, accepted at 6000. Because the
				// timestamp starts at 0, the first tap always passes.
				if (currentTime - clickTimeo > 5*1000) {
					clickTimeo = currentTime;
					if (before.size() > 0) {
						intent = new Intent(context,ImageSwitcherActivity.class);
						
						Bundle bundle = new Bundle();
						// The ArrayList is Serializable, so the whole list goes through the bundle
						// and the viewer opens at the tapped position.
						bundle.putSerializable("before", (Serializable) before);
						intent.putExtras(bundle);
						
						intent.putExtra("currentPosition", position); //传递点击位置
						startActivity(intent);
					}else {
						utils.toast("暂无图片");
					}
				}else {
					Toast.makeText(OrderDetailsActivity.this, "请勿频繁点击", Toast.LENGTH_LONG).show();
				}
			}
		});
		grid2 = (GridView)findViewById(R.id.grid2);
		grid2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				long currentTime = System.currentTimeMillis();
				// Same 5-second throttle as the first grid, keyed on clickTimet.
				if (currentTime - clickTimet > 5*1000) {
					clickTimet = currentTime;
				if (after.size() > 0) {
					intent = new Intent(context,AfterWorkImgActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("after", (Serializable) after);
					intent.putExtras(bundle);
					
					intent.putExtra("currentPosition", position); //传递点击位置
					startActivity(intent);
				}else {
					utils.toast("暂无图片");
				}
				}else {
					Toast.makeText(OrderDetailsActivity.this, "请勿频繁点击", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mBtn1.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		comPlainBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		jiesuan.setOnClickListener(this);
		
		intent = getIntent();
		// OrderType and OrderId decide both requests and the button rules, so they are read before
		// the tasks start.
		OrderType = intent.getExtras().getInt("OrderType");
		OrderId = intent.getStringExtra("OrderId");
		// The five blank entries give the adapters fixed cells for OrderDetail to fill by index.
		for (int i = 0; i < 5; i++) {
			Grid1Info info = new Grid1Info();
			grid1Info.add(info);
		}
		for (int j = 0; j < 5; j++) {
			Grid2Info info = new Grid2Info();
			grid2Info.add(info);		
		}
		
		// AsyncTask runs onPreExecute synchronously inside execute, so OrderDetail's dialog is
		// created first and then replaced in the shared dialogs field by CheckComplain's dialog.
		// Both onPostExecute calls then dismiss whichever dialog the field holds.
		new OrderDetail().execute();
		new CheckComplain().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1://评价
			intent = new Intent(context,Z_EvaluateActivity.class);				
			intent.putExtra("OrderId", OrderId);
			intent.putExtra("ShopId", ShopId);
			startActivity(intent);
			break;
		case R.id.button2:
			initChatWindow();
			break;
		case R.id.button3://延长工时
			initChatWindow1();
			break;
		case R.id.button4:
			initChatWindow();
			break;
		case R.id.imageView1://返回
			finish();
			break;
		case R.id.text71://我要投诉
			// status comes from CheckComplain: 0, the default, opens a new complaint and 1 opens
			// its progress. Any tap before that task finishes takes the 0 path.
			if (status == 0) {
				
				Intent intent1 = new Intent(context, W_ComplainActivity.class);
				intent1.putExtra("OrderId", OrderId);
				intent1.putExtra("ShopId", ShopId);
				startActivity(intent1);

			}else if (status == 1) {
				
				Intent intent1 = new Intent(context, W_ComplainDetailActivity.class);
				intent1.putExtra("OrderId", OrderId);
				intent1.putExtra("OrderType", OrderType);
				startActivity(intent1);
			}
			break;
		case R.id.jiesuan://去结算
			// products stays empty until OrderDetail has parsed ProductsList, so an early tap or a
			// failed load shows the error toast.
			if (products.size() > 0) {
				// One product sends its OrderDetailId; several products send the whole list, and
				// in both cases ServiceId comes from the first product.
				if (products.size() == 1) {					
					Intent intent = new Intent(context, W_Booking_PayActivity.class);
					intent.putExtra("amount", amount);//订单金额				
					intent.putExtra("SalePrice", SalePrice);				
					intent.putExtra("PayType", PayType);
					intent.putExtra("OrderId", OrderId);
					intent.putExtra("ShopId", ShopId);
					intent.putExtra("IsCoinPay", IsCoinPay);
					intent.putExtra("ServiceName", ServiceName);
					intent.putExtra("ServiceId", products.get(0).getServiceId());
					intent.putExtra("OrderDetailId", products.get(0).getOrderDetailId());
					intent.putExtra("OrderType", OrderType);
					startActivity(intent);
				}else {
					
					Intent intent = new Intent(context, W_Booking_Pay_MoreSerViceActivity.class);
					intent.putExtra("amount", amount);//订单金额				
					intent.putExtra("SalePrice", SalePrice);
					intent.putExtra("PayType", PayType);
					intent.putExtra("IsCoinPay", IsCoinPay);
					intent.putExtra("ShopId", ShopId);
					intent.putExtra("OrderId", OrderId);
					intent.putExtra("ServiceName", ServiceName);
					intent.putExtra("ServiceId", products.get(0).getServiceId());
					intent.putExtra("OrderType", OrderType);
					intent.putExtra("Products", (Serializable)products);
					startActivity(intent);
				}
			}else {
				utils.toast("订单异常");
			}
			
			break;
		}
	}
	
	/**
	 * Asks the user to confirm, then hands timePicker, OrderId and the mode 1 to ShowTimePicker2
	 * to pick the extended time.
	 */
	private void initChatWindow1() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);	
		builder.setBackButton(new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// chatWindow is assigned from builder.create() before show(), so it is set by the
				// time either button can be pressed.
				chatWindow.dismiss();
			}
		});
		
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				chatWindow.dismiss();
				showTime = new ShowTimePicker2(context,timePicker,OrderId,1);
			}
		}, R.string.dialog_btn_confirm);
		
		builder.setMessage(R.string.dialog_delaytime_message);
		
		chatWindow = builder.create();
		chatWindow.show();
	}
	
	/**
	 * Shows a one-button dialog with the fixed message; its confirm button only dismisses it.
	 */
	private void initChatWindow() {

		ChatWindow.Builder builder = new ChatWindow.Builder(context);

		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				chat.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		
		builder.setMessage("敬请期待");
		
		chat = builder.create();
		chat.show();
	}
	/**
	 * Written only by CheckComplain when the server answers success with Data "false" (0) or
	 * "true" (1).
	 */
	private int status = 0;
	
	/**是否投诉？*/
	private class CheckComplain extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if building the request JSON fails, and is then passed to MsgToast in
			// onPostExecute.
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("OrderId", OrderId);
				json.put("OrderType", OrderType);
			result = WebResponse.isComplain(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is shown before the request and dismissed in onPostExecute.
			dialogs = new MyDialogs(context,"检测中");
			dialogs.Show();
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogs.Dismiss(); 
			// The body is parsed only when MsgToast accepts the raw result.
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					String msg = js.getString("msg");
					String data = js.getString("Data");
					int code = js.getInt("code");
					// Data arrives as a string; any value other than "false" or "true" leaves the
					// label and status unchanged.
					if (msg.equals("success")) {
						if (data.equals("false")) {
							comPlainBtn.setText("我要投诉");
							status = 0;
						}else if(data.equals("true")){
							comPlainBtn.setText("查看投诉进度");
							status = 1;
						}
					}else {
						
						// On a non-success msg, CodeToast reports the code instead of updating the
						// label.
						utils.CodeToast(code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**订单详情*/
	private class OrderDetail extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				JSONObject json = new JSONObject();
				json.put("OrderId", OrderId);
				json.put("OrderType", OrderType);
	        	result = WebResponse.OrderDetail(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog is created but never shown; CheckComplain's onPreExecute replaces the
			// field right after.
			dialogs = new MyDialogs(context, "加载中");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogs.Dismiss();
			Log.e("result", result);
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					// CodeToast gates the parse: only a code it accepts fills the screen.
					if (utils.CodeToast(code)) {
						JSONObject json = js.getJSONObject("Data");
						ShopId = json.getString("ShopId");
						ShopNameTx.setText(json.getString("ShopName"));
						ServiceName = json.getString("ServiceName");
						ServiceNameTx.setText(ServiceName);
						// Thousands separators are removed before parsing, e.g. "1,280.50" becomes
						// "1280.50" and then 1280.5f. A value that still isn't a number throws
						// NumberFormatException, which the JSONException catch below doesn't
						// cover.
						String num1 = json.getString("OrderPrice").replace(",", "");//去掉金额中的千位分隔符
						amount = Float.valueOf(num1);
						
						String num2 = json.getString("SalePrice").replace(",", "");//去掉金额中的千位分隔符
						SalePrice = Float.valueOf(num2);
						
						timePicker.setText(json.getString("AppointmentDate"));
						
						// org.json returns the text "null" for a JSON null, so that text marks a
						// missing time and is shown as dashes.
						if (json.getString("ConstructionTime").equals("null")) {
							ConstructionTimeTx.setText("--------");
						}else {
							ConstructionTimeTx.setText(json.getString("ConstructionTime"));
						}
						
						pt = json.getInt("PayType");
						PayStatus = json.getInt("TradingState");
						OrderStatus = json.getInt("OrderStatus");
						PayType = pt + "";//此处的目的本来就是为了将int类型的值，变成String类型的值，最后通过PayType传递到下一个界面去，PayType是String类型
						PayTypeTx.setText(Utils.PayType(pt));
						TradingStateTx.setText(Utils.TradingState(json.getInt("TradingState")));
						
						// The settle link shows only when TradingState maps to "未结算" and the order
						// is not status 9.
						if (Utils.TradingState(json.getInt("TradingState")).equals("未结算") && (OrderStatus != 9)) {
							jiesuan.setVisibility(View.VISIBLE);
						}else {
							jiesuan.setVisibility(View.GONE);
						}
						
						String CardId = json.getString("CardId");
						// With no CardId, or once settled, only OrderPrice is shown. Otherwise the
						// card row shows OrderPrice and the main price shows SalePrice.
						if (CardId.equals("") || !Utils.TradingState(json.getInt("TradingState")).equals("未结算")) {//没有CadId或则TradingState为已结算
							vipR.setVisibility(View.GONE);
							OrderPriceTx.setText(json.getString("OrderPrice") + "元");
						}else {
							vipR.setVisibility(View.VISIBLE);
							vipT.setText(json.getString("OrderPrice") + "元");
							OrderPriceTx.setText(json.getString("SalePrice") + "元");
						}
						
						IsCoinPay = json.getString("IsCoinPay");
						
						// OrderType 1 maps OrderStatus through AppOrderStatus; every other type
						// uses OrderStatus.
						if (OrderType == 1) {
							OrderStatusTx.setText(Utils.AppOrderStatus(json.getInt("OrderStatus")));
						}else {
							OrderStatusTx.setText(Utils.OrderStatus(json.getInt("OrderStatus")));
						}
						
						if (json.getString("WorkDuration").equals("null")) {
							WorkDurationTx.setText("--------");
						}else {
							WorkDurationTx.setText(json.getString("WorkDuration"));
						}
						
						// Thumbnail URLs overwrite the blank entries by index; cells past the
						// array length keep no URL.
						JSONArray array1 = json.getJSONArray("ThumbnailBefore");
						if (array1.length() > 0) {
							for (int i = 0; i < array1.length(); i++) {
								JSONObject js1 = (JSONObject) array1.opt(i);
								grid1Info.get(i).setImgUrl(js1.getString("ImgUrl"));
							}
							
						}
						gridAdapter1 = new GridAdapter1(context,grid1Info);
						grid1.setAdapter(gridAdapter1);
						
						JSONArray pro = json.getJSONArray("ProductsList");
						
						// Products are appended without clearing; onCreate starts this task once
						// per activity instance.
						for (int j = 0; j < pro.length(); j++) {
							JSONObject p = pro.getJSONObject(j);
							OrderProducts opd = new OrderProducts();
							opd.setPaidMoney(p.getString("PaidMoney"));
							opd.setSalePice(p.getString("SalePice"));
							opd.setServiceId(p.getString("ServiceId"));
							opd.setServiceName(p.getString("ServiceName"));
							opd.setOrderDetailId(p.getString("OrderDetailId"));
							opd.setProType(p.getString("ProType"));
							products.add(opd);
						}
						
						JSONArray array2 = json.getJSONArray("ThumbnailAfter");
						
						if (array2.length() > 0) {
							for (int i = 0; i < array2.length(); i++) {
								JSONObject js2 = (JSONObject) array2.opt(i);
								grid2Info.get(i).setImgUrl(js2.getString("ImgUrl"));
							}
							
						}
						gridAdapter2 = new GridAdapter2(context,grid2Info);
						grid2.setAdapter(gridAdapter2);
						
						// Unlike the thumbnails, these lists grow to whatever length the server
						// sends and feed the full-screen viewers.
						JSONArray array3 = json.getJSONArray("BeforeWorkImg");
						if (array3.length() > 0) {
							for (int i = 0; i < array3.length(); i++) {
								JSONObject js2 = (JSONObject) array3.opt(i);
								BeforeWorkImg info = new BeforeWorkImg();
								info.setImgUrl(js2.getString("ImgUrl"));
								before.add(info);
							}
							
						}
						
						JSONArray array4 = json.getJSONArray("AfterWorkImg");
						if (array4.length() > 0) {
							for (int i = 0; i < array4.length(); i++) {
								JSONObject js2 = (JSONObject) array4.opt(i);
								AfterWorkImg info = new AfterWorkImg();
								info.setImgUrl(js2.getString("ImgUrl"));
								after.add(info);
							}
							
						}
						
						
						// The button rules run through the handler, after the fields they read
						// (OrderStatus, PayStatus) have been set above; nothing reaches it when
						// parsing fails.
						handler.sendEmptyMessage(1);
					}
	
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may change views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The badge applies only to OrderType 2: status 8 shows the refund icon and 9 the
				// cancelled icon. Other cases leave the badge as the layout set it.
				if ((OrderType == 2) && (OrderStatus == 8)) {
					zuofei.setVisibility(View.VISIBLE);
					zuofei.setBackgroundResource(R.drawable.icon_refund);
				}else if ((OrderType == 2) && (OrderStatus == 9)) {
					zuofei.setVisibility(View.VISIBLE);
					zuofei.setBackgroundResource(R.drawable.icon_cancelled);
					
				}	if ((OrderType == 2) && (OrderStatus == 3) && (PayStatus == 1)) 						//评价按钮可点击
					{
						// Evaluate is enabled only for OrderType 2 with OrderStatus 3 and
						// PayStatus 1, checked on its own after the badge chain.
						mBtn1.setBackgroundResource(R.drawable.order_button);
						mBtn1.setClickable(true);
					}else {											//评价按钮不可点击
						mBtn1.setBackgroundResource(R.drawable.order_button_no);
						mBtn1.setClickable(false);
					}
				// Extend is enabled for OrderType 1 with OrderStatus 3 or 4 and PayStatus 1. For
				// example, type 1, status 4, pay 1 enables it, while status 5 greys it out.
				if ((OrderType == 1) && ((OrderStatus == 3) || (OrderStatus == 4)) && (PayStatus == 1)) 	//显示延长工时按钮、按钮是可点击的
				{
					mBtn3.setBackgroundResource(R.drawable.order_button);
					mBtn3.setClickable(true);
				}else {										//显示延长工时按钮、按钮是不可点击的
					mBtn3.setBackgroundResource(R.drawable.order_button_no);
					mBtn3.setClickable(false);
				}
				break;
			}	
		}
	};
}
