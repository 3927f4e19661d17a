/*
 * Loads the user's chosen shop and shows its status, queue and in-service car counts, top services
 * and any open order's progress, then works out the earliest bookable time. A chain of AsyncTasks
 * runs the requests one after another, each starting the next from onPostExecute. They share state
 * through fields and through the SHOPMESSAGE and USERMESSAGE preferences. Once the counts arrive,
 * a location fix and a driving route to the shop's stored coordinates give a travel time. The
 * larger of that and the server's wait minutes feeds initTime, which checks the slot against
 * business hours and any stop period, saves it and shows it.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.TopserviceAdapter;
import com.vallenor.meike_user.bean.Point;
import com.vallenor.meike_user.bean.Shop;
import com.vallenor.meike_user.bean.TopService;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.GuideView;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.MyGridView;
import com.vallenor.meike_user.utils.PromptSharedPreferences;
import com.vallenor.meike_user.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W_HomeActivity<MainActivity> extends Activity implements View.OnClickListener,LocationSource,AMapLocationListener, AMapNaviListener{
	static CameraPosition LUJIAZUI;
	public static LatLng XIAN;
	/**
	 * Queue wait in minutes from WaitMinutes in GetWorkingSituation; it is set before initroute so
	 * every route outcome can fall back on it or compare the drive time against it.
	 */
	private int servicetime;
	private String UserId,Station;
	private TextView shopName, workT, lineT, timeT, selectSeller, flash, telT,shopStatus;
	// 上方预约服务
	private MyGridView home_GridView;
	private List<TopService> list = new ArrayList<TopService>();
	private List<Shop> data;
	private TopserviceAdapter topAdapter;
	/**
	 * Time in ms of the last refresh that reloaded data; static, so it spans instances. Zero means
	 * the next refresh click reloads at once, and onActivityResult relies on that after a shop
	 * change.
	 */
	public static long lastflashtime;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * quits.
	 */
	private long exitTime = 0;
	private SharedPreferences shared;
	private Context context;
	private ChatWindow chatWindow;
	/**
	 * Booking day, hour and minute, both shown and passed to the booking screens; these defaults
	 * stand until initTime has run.
	 */
	private String day = "";
	private String hour = "00";
	private String min = "00";
	private String ShopId;
	private String shopTel;
	private String startTime_hour, startTime_min, endTime_hour, endTime_min;// 营业开始结束时间时分
	private String bookingTime;
	private ToastUtil util;
	private MyDialogs myDialog;
	private Boolean isLogin = false;
	private RelativeLayout orderR,time_rel;
	// 订单状态进度
	private LinearLayout orderL,bookingL;
	private ImageView circle11, circle12, circle13, circle14, line11, line12,
			line13, line21, line22, line23, circle21, circle22, circle23,
			circle24;
	private String OrderId, OrderType;
	// 服务器返回的订单状态
	private int State, ShopKey,status;
	private String ShopName;
	private PromptSharedPreferences psp;
	private final static String MAP_FRAGMENT_TAG = "map";
	private SupportMapFragment aMapFragment;
	private AMapNavi aMapNavi;
	/**
	 * Shop latitude (x) and longitude (y), read from SHOPMESSAGE in initroute; they are 0 when not
	 * stored.
	 */
	private float x,y;
	private Point sp, ep;// 获取到起点和终点的经纬度
	private NaviLatLng mNaviStart, mNaviEnd;
	private RouteOverLay mRouteOverLay;
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	//高德地图定位
	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationClient mLocationClient = null;
	/**
	 * Reacts to result code 3 from the shop chooser, not to the request code. Resetting
	 * lastflashtime lets the next refresh click reload at once for the new shop. A missing Status
	 * reads as 1, which shows 正常营业.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 3) {
			lastflashtime = 0;
			shopName.setText(data.getStringExtra("ShopName"));
			status = data.getIntExtra("Status", 1);
			shopStatus.setText(status == 1 ? "正常营业" : status == 2 ? "正在休息" : "暂停营业");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_act);
		context = this;
		util = new ToastUtil(context);
		myDialog = new MyDialogs(context, "正在加载...");
		psp = new PromptSharedPreferences();

		
		initView();
		
	}

	private GuideView guideView;

	/**
	 * Binds the views and listeners, then starts the load chain with GetMessageTask. The grid
	 * adapter holds the same list object, so the tasks only clear or fill list and call
	 * notifyDataSetChanged.
	 */
	private void initView() {
		shopName = (TextView) findViewById(R.id.shopname1);
		workT = (TextView) findViewById(R.id.work_text);
		lineT = (TextView) findViewById(R.id.line_text);
		timeT = (TextView) findViewById(R.id.time);
		selectSeller = (TextView) findViewById(R.id.home_select_seller);
		home_GridView = (MyGridView) findViewById(R.id.home_gridview);
		flash = (TextView) findViewById(R.id.flashvalues);
		telT = (TextView) findViewById(R.id.shoptel);
		shopStatus=(TextView) findViewById(R.id.shopstatus);
		time_rel = (RelativeLayout) findViewById(R.id.time_rel);
		// 订单状态进度
		initImage();
		topAdapter = new TopserviceAdapter(list, context);
		home_GridView.setAdapter(topAdapter);
		selectSeller.setOnClickListener(this);
		flash.setOnClickListener(this);
		telT.setOnClickListener(this);

		// 获取后台做的数据
		list.clear();
		new GetMessageTask().execute();
		home_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last slot of list is the flagged 全部服务 tile that GetTopService appends. A
				// click whose id equals that index opens the full service list with the current
				// slot; any other click opens booking for list.get(position).
				if (id == list.size() - 1) {
					Intent intent = new Intent(context, W_AllService.class);
					intent.putExtra("day", day);
					intent.putExtra("hour", hour);
					intent.putExtra("min", min);
					intent.putExtra("Status", status);
					startActivity(intent);
				} else if (id != (list.size() - 1)) {
					Intent intent = new Intent(W_HomeActivity.this,W_BookingActivity.class);
					intent.putExtra("ShopName", ShopName);
					intent.putExtra("ServiceName", list.get(position)
							.getServiceName());
					intent.putExtra("ServiceId",list.get(position).getServiceId());
					intent.putExtra("day", day);
					intent.putExtra("hour", hour);
					intent.putExtra("min", min);
					intent.putExtra("Status", status);
					startActivity(intent);
				}
			}
		});
	}

	private void initImage() {
		orderR = (RelativeLayout) findViewById(R.id.orderR);
		bookingL = (LinearLayout) findViewById(R.id.lin_booking);
		orderL = (LinearLayout) findViewById(R.id.lin_order);
		// 预约
		circle11 = (ImageView) findViewById(R.id.imag1);
		circle12 = (ImageView) findViewById(R.id.imag2);
		circle13 = (ImageView) findViewById(R.id.imag3);
		circle14 = (ImageView) findViewById(R.id.imag4);

		// 订单
		circle21 = (ImageView) findViewById(R.id.imag111);
		circle22 = (ImageView) findViewById(R.id.imag222);
		circle23 = (ImageView) findViewById(R.id.imag33);
		circle24 = (ImageView) findViewById(R.id.imag44);

		// 预约
		line11 = (ImageView) findViewById(R.id.imag11);
		line12 = (ImageView) findViewById(R.id.imag22);
		line13 = (ImageView) findViewById(R.id.imag331);

		// 订单
		line21 = (ImageView) findViewById(R.id.imag1111);
		line22 = (ImageView) findViewById(R.id.imag223);
		line23 = (ImageView) findViewById(R.id.imag3311);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_select_seller:
			Intent intents = new Intent(context, Z_ChoseShops.class);
			startActivityForResult(intents, 3);
			break;
		case R.id.flashvalues:
			// 刷新
			Date dt = new Date();
			Long flashtime = dt.getTime();
			long intervaltime = flashtime - lastflashtime;
			// Reloads only on the first click, or when more than 60000 ms have passed since the
			// last reload; a click 45 s after a reload only shows the up-to-date toast. The list
			// is emptied and the grid redrawn first, so old tiles disappear while GetMessageTask
			// runs.
			if (lastflashtime == 0) {
				lastflashtime = flashtime;
				list.clear();
				topAdapter.notifyDataSetChanged();
				new GetMessageTask().execute();
			} else if (intervaltime > (1000 * 60)) {
				lastflashtime = flashtime;
				list.clear();
				topAdapter.notifyDataSetChanged();
				new GetMessageTask().execute();
			} else {
				util.toast("当前已是最新数据");
			}
			break;
		case R.id.shoptel:
			// 拨打电话
			initChatWindow2();
			break;
		default:
			break;
		}
	}

	/*
	 * 带确定按钮的dialog
	 */
	public void initChatWindow1() {
		// Shown when the stored shop id matches no shop in the list. Confirming opens
		// Z_ChoseShops, and onActivityResult handles its result code 3.
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
				Intent intents = new Intent(context, Z_ChoseShops.class);
				startActivityForResult(intents, 3);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage("当前店铺不存在,请重新选择店铺");
		chatWindow = builder.create();
		chatWindow.show();
	}

	/*
	 * 带确定取消按钮的dialog
	 */
	private void initChatWindow2() {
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

				// Dials with ACTION_CALL, which places the call without a dialer step. shopTel
				// comes from the shop that GetMessageTask matched.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + shopTel));
				startActivity(intent);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage("是否拨打商家电话?");
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * Finds the earliest slot time minutes from now. A test time 30 minutes later decides whether
	 * the slot still falls within business hours; the slot itself is time minutes ahead, rounded
	 * up to the next ten minutes. Stop-period rules may then move the day, and the result is saved
	 * to SHOPMESSAGE and shown in timeT.
	 */
	private void initTime(int time) {
		// 计算可预约的时间
		Calendar nowTime = Calendar.getInstance();
		nowTime.add(Calendar.MINUTE, (time + 30));// 距离
		Calendar nowTime1 = Calendar.getInstance();
		nowTime1.add(Calendar.MINUTE, time);// 距离

		// Local clock fields of the test time; for example, now 14:23 with time 20 gives a test
		// time of 15:13.
		int Time_hour = nowTime.getTime().getHours();
		int Time_min = nowTime.getTime().getMinutes();
		Calendar nowTime2 = Calendar.getInstance();
		// Once the test time has wrapped past midnight to a small hour, forcing 24 makes it
		// compare as after closing rather than as early morning.
		if (nowTime.get(Calendar.DAY_OF_YEAR) != nowTime2.get(Calendar.DAY_OF_YEAR)) {
			Time_hour = 24;
		}
		String afterTime;
		// Joins the hour and the zero-padded minutes into one number: 15:13 gives 1513, 9:05 gives
		// 905, and a test time wrapped past midnight to 00:20 gives 2420. Business hours are
		// joined the same way, so 08:30 gives 830 and 18:00 gives 1800. Both bounds are exclusive,
		// so exactly 1800 counts as after hours.
		if (Time_min < 10) {
			String Time_min1 = "0" + Time_min;
			afterTime = Time_hour + "" + Time_min1;
		} else {
			afterTime = Time_hour + "" + Time_min;
		}
		// 判断时间是否还在营业时间内
		if ((Integer.parseInt(afterTime) < Integer.parseInt(endTime_hour + endTime_min))
				&& (Integer.parseInt(afterTime) > Integer.parseInt(startTime_hour + startTime_min))) {// 营业时间内
			// Within hours the shown slot uses nowTime1, which has no 30-minute margin. 14:43
			// rounds up to 14:50, and 14:07 or 14:00 to 14:10. A minute from 50 to 59 becomes 00
			// of the next hour, so 14:55 gives 15:00.
			hour = nowTime1.getTime().getHours() + "";
			min = nowTime1.getTime().getMinutes() + "";
			if ((Integer.parseInt(min) / 10) == 5) {// 大于等于5的
				min = "00";
				hour = (Integer.parseInt(hour) + 1) + "";
			} else {
				min = ((Integer.parseInt(min) / 10) + 1) * 10 + "";
			}
			// min is now 00 or a multiple of ten from 10 to 50, so only the hour gets padding: 0
			// becomes 00 and 9 becomes 09.
			if (Integer.parseInt(hour) < 10) {
				if(!hour.equals("00")){
					hour = "0" + hour;
				}
			}
			if (Integer.parseInt(min) < 10) {
				if(!min.equals("00")){
					min = "0" + min;
				}
			}
			day = "今天";
		} else if (Integer.parseInt(afterTime) < Integer.parseInt(startTime_hour
				+ startTime_min)) {// 营业时间前
			// A test time before opening gives today's opening time.
			day = "今天";
			hour = startTime_hour;
			min = startTime_min;
		} else {// 营业时间后
			// Any other test time, including a wrapped one such as 2420, gives tomorrow's opening
			// time.
			day = "明天";
			hour = startTime_hour;
			min = startTime_min;
		}

		// 店铺停业期间的处理

		try {
			// ShopKey and the stop dates were saved by GetMessageTask; a ShopKey other than 1
			// skips the stop-period rules.
			SharedPreferences share = getSharedPreferences("SHOPMESSAGE", MODE_MULTI_PROCESS);
			ShopKey = share.getInt("ShopKey", 0);
			if (ShopKey == 1) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();// 当前时间
				String currentDate = format.format(date);
				String StopStartDate1 = share.getString("StopStartDate", "");
				String StopEndDate1 = share.getString("StopEndDate", "");
				Date StopStartDateD = format.parse(StopStartDate1);
				Date StopEndDateD = format.parse(StopEndDate1);
				String StopStartDate = format.format(StopStartDateD);
				// date1 is tomorrow at midnight. The checks below ask whether tomorrow falls
				// within StopStartDate to StopEndDate, both ends included.
				Date date1 = new Date(format.parse(currentDate).getTime()
						+ 24 * 60 * 60 * 1000);
				// For an open or resting shop, only a slot set for tomorrow moves: it goes to the
				// day after StopEndDate at opening time, with day written as yyyy-MM-dd instead of
				// 明天.
				if (status == 1 || status == 2) {
					if (date1.getTime() <= StopEndDateD.getTime()
							&& date1.getTime() >= StopStartDateD.getTime()) {
						if (day.equals("明天")) {
							Date date2 = StopEndDateD;
							Date StopEndDate = new Date(date2.getTime()
									+ 24 * 60 * 60 * 1000);// 准传过去的时间(明天)
							day = format.format(StopEndDate);
							hour = startTime_hour;
							min = startTime_min;
						}
					}
				} else {
					// Any other status always books at opening time: on the day after StopEndDate
					// when tomorrow falls within the stop, otherwise tomorrow.
					if (date1.getTime() <= StopEndDateD.getTime()
							&& date1.getTime() >= StopStartDateD.getTime()) {
						Date date2 = StopEndDateD;
						Date StopEndDate = new Date(date2.getTime()
								+ 24 * 60 * 60 * 1000);// 准传过去的时间(明天)
						day = format.format(StopEndDate);
						hour = startTime_hour;
						min = startTime_min;
					} else {
						day = "明天";
						hour = startTime_hour;
						min = startTime_min;
					}
				}

			}
		} catch (ParseException e) {
			// A stop date that fails to parse, such as an empty stored value, skips the rest of
			// this block and keeps the slot worked out above.
			e.printStackTrace();
		}

		// 保存日期时间
		SharedPreferences remdname1 = getSharedPreferences("SHOPMESSAGE", MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = remdname1.edit();
		edit.putString("hour", hour);
		edit.putString("min", min);
		edit.putString("day", day);
		edit.commit();

		timeT.setText(day + " " + hour + ":" + min);
	}

	/**
	 * Shows the progress track for the current order: OrderType "1" uses the booking row, any
	 * other value the order row. State n colours the first n circles and the line after each, up
	 * to three lines, because the fourth circle ends the track. Values outside 1 to 4 colour
	 * nothing.
	 */
	private void setImage() {
		orderR.setVisibility(View.VISIBLE);
		if (OrderType.equals("1")) {
			bookingL.setVisibility(View.VISIBLE);
			orderL.setVisibility(View.GONE);
			if (State == 1) {
				circle11.setBackgroundResource(R.drawable.icon_orange_point);
				line11.setBackgroundResource(R.drawable.icon_orange_line);
			} else if (State == 2) {
				circle11.setBackgroundResource(R.drawable.icon_orange_point);
				line11.setBackgroundResource(R.drawable.icon_orange_line);
				circle12.setBackgroundResource(R.drawable.icon_orange_point);
				line12.setBackgroundResource(R.drawable.icon_orange_line);
			} else if (State == 3) {
				circle11.setBackgroundResource(R.drawable.icon_orange_point);
				line11.setBackgroundResource(R.drawable.icon_orange_line);
				circle12.setBackgroundResource(R.drawable.icon_orange_point);
				line12.setBackgroundResource(R.drawable.icon_orange_line);
				circle13.setBackgroundResource(R.drawable.icon_orange_point);
				line13.setBackgroundResource(R.drawable.icon_orange_line);
			} else if (State == 4) {
				circle11.setBackgroundResource(R.drawable.icon_orange_point);
				line11.setBackgroundResource(R.drawable.icon_orange_line);
				circle12.setBackgroundResource(R.drawable.icon_orange_point);
				line12.setBackgroundResource(R.drawable.icon_orange_line);
				circle13.setBackgroundResource(R.drawable.icon_orange_point);
				line13.setBackgroundResource(R.drawable.icon_orange_line);
				circle14.setBackgroundResource(R.drawable.icon_orange_point);
			}
		} else {
			bookingL.setVisibility(View.GONE);
			orderL.setVisibility(View.VISIBLE);
			if (State == 1) {
				circle21.setBackgroundResource(R.drawable.icon_orange_point);
				line21.setBackgroundResource(R.drawable.icon_orange_line);
			} else if (State == 2) {
				circle21.setBackgroundResource(R.drawable.icon_orange_point);
				line21.setBackgroundResource(R.drawable.icon_orange_line);
				circle22.setBackgroundResource(R.drawable.icon_orange_point);
				line22.setBackgroundResource(R.drawable.icon_orange_line);
			} else if (State == 3) {
				circle21.setBackgroundResource(R.drawable.icon_orange_point);
				line21.setBackgroundResource(R.drawable.icon_orange_line);
				circle22.setBackgroundResource(R.drawable.icon_orange_point);
				line22.setBackgroundResource(R.drawable.icon_orange_line);
				circle23.setBackgroundResource(R.drawable.icon_orange_point);
				line23.setBackgroundResource(R.drawable.icon_orange_line);
			} else if (State == 4) {
				circle21.setBackgroundResource(R.drawable.icon_orange_point);
				line21.setBackgroundResource(R.drawable.icon_orange_line);
				circle22.setBackgroundResource(R.drawable.icon_orange_point);
				line22.setBackgroundResource(R.drawable.icon_orange_line);
				circle23.setBackgroundResource(R.drawable.icon_orange_point);
				line23.setBackgroundResource(R.drawable.icon_orange_line);
				circle24.setBackgroundResource(R.drawable.icon_orange_point);
			}
		}
	}

	/**
	 * Splits a business-hours string such as "08:30-18:00" into start and end hour and minute
	 * strings. The outer loop keeps the split at the last '-' found; a '-' left in the start part
	 * cuts it there.
	 */
	private void gettime(String longtime) {
		String start = "";
		String end = "";
		int k = longtime.length();
		// For "08:30-18:00", the '-' at index 5 gives start "08:30" and end "18:00"; with no '-',
		// both stay empty.
		for (int i = 0; i < longtime.length(); i++) {
			if (longtime.substring(i, i + 1).equals("-")) {
				start = longtime.substring(0, i).trim();
				end = longtime.substring(i + 1, k).trim();
			}
		}
		String startCut = start;
		for (int i = 0; i < start.length(); i++) {
			if (longtime.substring(i, i + 1).equals("-")) {
				startCut = start.substring(0, i).trim();
			}
		}
		start = startCut;

		String startHour = "";
		String endHour = "";
		String startMin = "";
		String endMin = "";
		// Colons are found by index in longtime but cut from start; the two match while start is a
		// prefix of longtime. "08:30" gives hour "08" and minute "30".
		for (int i = 0; i < start.length(); i++) {
			if (longtime.substring(i, i + 1).equals(":")) {
				startHour = start.substring(0, i).trim();
				startMin = start.substring(i + 1, start.length()).trim();

			}
		}
		// The end part splits at its last colon, so "18:00" gives "18" and "00".
		for (int i = 0; i < end.length(); i++) {
			if (end.substring(i, i + 1).equals(":")) {
				endHour = end.substring(0, i).trim();
				endMin = end.substring(i + 1, end.length()).trim();
			}
		}
		startTime_hour = startHour;
		endTime_hour = endHour;
		startTime_min = startMin;
		endTime_min = endMin;
	}

	@Override
	protected void onRestart() {
		// Returning to this screen reruns the whole chain, so the shop, counts, services and slot
		// are reloaded.
		super.onRestart();
		list.clear();
		new GetMessageTask().execute();
	}

	/**
	 * Fetches the shop's top services and rebuilds list. Its onPostExecute closes the loading
	 * dialog that GetMessageTask opened, before it checks the reply.
	 */
	private class GetTopService extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("ShopId", ShopId);
				result = WebResponse.getTopService(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			myDialog.Dismiss();
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if(util.CodeToast(code)){
						list.clear();
						JSONArray serviceList = json.getJSONArray("Data");
						for (int i = 0; i < serviceList.length(); i++) {
							JSONObject temp = serviceList.getJSONObject(i);
							String serviceId = temp.getString("ServiceId");
							String serviceName = temp.getString("ServiceName");
							String serviceImg = temp.getString("ServiceImg");
							String OperatorTime = temp.getString("OperatorTime");
							TopService info = new TopService();
							info.setServiceName(serviceName);
							info.setServiceImg(serviceImg);
							info.setServiceId(serviceId);
							info.setOperatorTime(OperatorTime);
							list.add(info);
						}
						// After a good reply, the flagged 全部服务 entry goes last; the grid click
						// treats the last index as this tile.
						TopService info = new TopService();
						info.setServiceName("全部服务");
						info.setFlag(true);
						list.add(info);
						topAdapter.notifyDataSetChanged();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs only for logged-in users. It asks for the customer's current order using the UserId in
	 * USERMESSAGE, draws the order's progress, then continues the chain with GetWorkingSituation.
	 */
	class GetOrderState extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			shared = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
			String CustId = shared.getString("UserId", "");
			try {
				jsonObject.put("CustId", CustId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return WebResponse.GetOrderState(jsonObject, context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (util.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					if (util.CodeToast(code)) {
						JSONObject temp = js.getJSONObject("Data");
						if (temp != null) {
							OrderType = temp.getString("OrderType");
							State = temp.getInt("State");
							if (!OrderType.equals("")) {
								// 有订单时显示订单进度
								setImage();
							}
						}
						// Runs whether or not an order was found. A parse error above is
						// swallowed, which ends the chain here and leaves the counts and slot
						// unloaded.
						new GetWorkingSituation().execute();
					}
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Entry to the load chain. It goes: shop list, then order state if logged in, then queue and
	 * work counts, then the service grid and route, then the booking time. Its loading dialog
	 * stays up until GetTopService finishes, the shop turns out to be missing or the list fails.
	 */
	class GetMessageTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			// data is replaced on each run; UserId falls back to an empty string when absent.
			data = new ArrayList<Shop>();
			shared = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
			UserId = shared.getString("UserId", "");
			String result = WebResponse.ShopList(UserId, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (util.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					SharedPreferences remdname1 = getSharedPreferences("SHOPMESSAGE", MODE_MULTI_PROCESS);
					// The current shop id is stored under the key ShoId; status defaults to 1
					// until the matching shop overwrites it.
					ShopId = remdname1.getString("ShoId", "");
					status=remdname1.getInt("Status", 1);
					boolean shop_b = false;
					if (util.CodeToast(code)) {
						data = HttpJson.getShop(result, data);
						for (int i = 0; i < data.size(); i++) {
							// Only the first shop whose id matches is used. gettime must run
							// before the saves below, because the saved start and end fields come
							// from that call.
							if (data.get(i).getShopId().equals(ShopId)) {
								String BusinessHours = data.get(i).getBusinessHours();
								Station= data.get(i).getStation();
								shopTel=data.get(i).getShopTel();
								gettime(BusinessHours);
								
								SharedPreferences remdname = getSharedPreferences("SHOPMESSAGE", MODE_MULTI_PROCESS);
								SharedPreferences.Editor edit = remdname.edit();
								edit.putString("ShoId", data.get(i).getShopId());
								edit.putString("ShopName", data.get(i).getShopName());
								edit.putString("startTime_hour", startTime_hour);
								edit.putString("endTime_hour", endTime_hour);
								edit.putString("startTime_min", startTime_min);
								edit.putString("endTime_min", endTime_min);
								edit.putInt("IsBail", data.get(i).getIsBail());
								edit.putString("IsShareVip", data.get(i).getIsShareVip());
								edit.putInt("Status", data.get(i).getStatus());
								edit.putString("StopStartDate", data.get(i).getStopStartDate());
								edit.putString("StopEndDate", data.get(i).getStopEndDate());
								edit.putString("IsCoinPay", data.get(i).getIsCoinPay());
								edit.putInt("ShopKey", data.get(i).getShopKey());
								edit.commit();

								// ShopName is read back from the preferences just committed,
								// giving the matched shop's name.
								ShopName = remdname1.getString("ShopName", "");
								shopName.setText(ShopName);

								status=data.get(i).getStatus();
								if(status==1){
									shopStatus.setText("正常营业");
								}else if(status==2){
									shopStatus.setText("正在休息");
								}else if(status==3){
									shopStatus.setText("暂停营业");
								}
								
								shared = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
								isLogin = shared.getBoolean("ISLOGIN", false);

								// Logged-in users go through GetOrderState first, and it starts
								// GetWorkingSituation itself.
								if (isLogin) {
									new GetOrderState().execute();
								} else {
									new GetWorkingSituation().execute();

								}
								shop_b = true;
								break;
							}
						}

						// No match means the stored shop is gone from the list, so the user is
						// asked to pick another.
						if (!shop_b) {
							myDialog.Dismiss();
							initChatWindow1();
						}

					} else {
						myDialog.Dismiss();
					}
				} catch (Exception e) {
					myDialog.Dismiss();
				}
			} else {
				myDialog.Dismiss();
			}
		}

	}

	/*
	 * 退出事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first back press shows a toast and records the time. A second press within 2000
			// ms finishes the activity and ends the process with System.exit(0).
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	
	/**
	 * The destination is the shop's stored Lat and Long, 0 if missing; the start comes from the
	 * first good location fix. This activity is registered for navigation callbacks on the shared
	 * AMapNavi instance before locating starts.
	 */
	private void initroute(){
		SharedPreferences   remdname1=getSharedPreferences("SHOPMESSAGE", MODE_MULTI_PROCESS);
		mLocationClient = new AMapLocationClient(getApplicationContext());
		aMapNavi = AMapNavi.getInstance(getApplicationContext());
		aMapNavi.addAMapNaviListener(this);
		aMapNavi.setEmulatorNaviSpeed(8);
		y = remdname1.getFloat("Long", 0);// 获取经纬度
		x = remdname1.getFloat("Lat", 0);
		ep = new Point(x, y);
		mNaviEnd = new NaviLatLng(x, y);

		getLocation();
	}
	
	/**
	 * Requests high-accuracy fixes every 2000 ms and stops the client after the first fix with
	 * error code 0, which starts route calculation. A fix with an error code calls initTime with
	 * the wait minutes. The client keeps running after that, so initTime repeats every 2 s until a
	 * fix succeeds.
	 */
	private void getLocation(){
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.setLocationListener(new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == 0) {
						mNaviStart = new NaviLatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
						calculateDriveRoute();
						mLocationClient.stopLocation();
					} else {
						initTime(servicetime);
					}
				}
			}
		});
		mLocationClient.startLocation();
	}
	/**
	 * Plans one drive from the fix to the shop, with no waypoints and strategy 0. If the request
	 * cannot start, the slot is based on the wait minutes alone; a started request reports through
	 * onCalculateRouteSuccess or onCalculateRouteFailure.
	 */
	private void calculateDriveRoute() {
		mStartPoints.clear();
		mEndPoints.clear();
		mStartPoints.add(mNaviStart);
		mEndPoints.add(mNaviEnd);
		boolean isSuccess = aMapNavi.calculateDriveRoute(mStartPoints,mEndPoints, null, 0);
		if (!isSuccess) {
			initTime(servicetime);
		}
	}
	/**
	 * The callbacks with empty bodies only satisfy the interfaces; among the navigation callbacks,
	 * only route failure and route success change the slot.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		
	}
	@Override
	public void deactivate() {
		
	}
	@Override
	public void onLocationChanged(AMapLocation arg0) {
		
	}
	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {
		
	}
	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
		
	}
	@Override
	public void hideCross() {
		
	}
	@Override
	public void hideLaneInfo() {
		
	}
	@Override
	public void notifyParallelRoad(int arg0) {
		
	}
	@Override
	public void onArriveDestination() {
		
	}
	@Override
	public void onArrivedWayPoint(int arg0) {
	
	}
	@Override
	public void onCalculateMultipleRoutesSuccess(int[] arg0) {
	
	}
	@Override
	public void onCalculateRouteFailure(int arg0) {
		initTime(servicetime);
	}
	@Override
	public void onCalculateRouteSuccess() {
		// The path time is divided by 60 to compare with the minute count in servicetime, and the
		// larger is used. A 1500 s drive gives 25, which beats a wait of 15, so initTime(25) puts
		// the slot 25 minutes out and tests at 55.
		AMapNaviPath naviPath = aMapNavi.getNaviPath();
		if (naviPath == null) {
			initTime(servicetime);
		}else{
			int roadTime=naviPath.getAllTime()/60;
			if(roadTime>servicetime){
				initTime(roadTime);
			}else{
				initTime(servicetime);
			}
		}
	}
	@Override
	public void onEndEmulatorNavi() {
		
	}
	@Override
	public void onGetNavigationText(int arg0, String arg1) {
		
	}
	@Override
	public void onGpsOpenStatus(boolean arg0) {
		
	}
	@Override
	public void onInitNaviFailure() {
		
	}
	@Override
	public void onInitNaviSuccess() {
		
	}
	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
		
	}
	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
		
	}
	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
		
	}
	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}
	@Override
	public void onReCalculateRouteForYaw() {
		
	}
	@Override
	public void onStartNavi(int arg0) {
		
	}
	@Override
	public void onTrafficStatusUpdate() {
		
	}
	@Override
	public void showCross(AMapNaviCross arg0) {
		
	}
	@Override
	public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {
		
	}
	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

	}

	@Override
	public void OnUpdateTrafficFacility(
			AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

	}

	@Override
	public void onPlayRing(int i) {

	}

	@Override
	public void updateAimlessModeCongestionInfo(
			AimLessModeCongestionInfo aimLessModeCongestionInfo) {

	}

	/*
	 * 获取当前排队情况和工作情况
	 */
	private class GetWorkingSituation extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Sends ShopId and Station; a JSON error leaves result empty, and the checks in
			// onPostExecute act on that.
			String result = "";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ShopId", ShopId);
				jsonObject.put("Station", Station);
				result = WebResponse.GetWaitCat(context, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						JSONObject dataJson = json.getJSONObject("Data");
						String wait = dataJson.getString("WaitCar");
						String work = dataJson.getString("PlayCar");
						// Shows the waiting and in-service car counts, then splits the chain:
						// GetTopService fills the grid while the route work sets the booking time.
						workT.setText(work + "辆");
						lineT.setText(wait + "辆");
						//获取服务项
						new GetTopService().execute();
						//获取时间
						servicetime=dataJson.getInt("WaitMinutes");
						// servicetime is read just before this call because every route outcome
						// calls initTime with it; if WaitMinutes fails to parse, GetTopService has
						// already started but the slot is not worked out.
						initroute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
