/*
 * Lists shops for the stored user and reorders them by distance once a location fix arrives.
 * initview reads UserId from the "USERMESSAGE" preferences, shows the loading dialog and starts
 * GetMessageTask; on a good response the parsed list goes to a Z_ShopListAdapter and getLocation
 * starts AMap updates every 2 s. The first fix with error code 0 stores the coordinates in x and
 * y, sortShop rewrites data with distances and order, the adapter is notified and updates stop.
 * Tapping a row opens Z_ShopData with that row's ShopId.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.Z_ShopListAdapter;
import com.vallenor.meike_user.bean.Shop;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MapUtils;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.MyListView;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Z_Shoplist extends Activity implements View.OnClickListener {
	private Context context;
	private Intent intent;
	/**
	 * Built empty in the background, filled by HttpJson.getShop, then replaced by the result of
	 * sortByDistance; the row click indexes into it by position.
	 */
	private List<Shop>data;
	private MyListView list;
	/**
	 * Latitude and longitude of the latest successful fix; both stay 0.0 until one arrives.
	 */
	private double x,y;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private Z_ShopListAdapter adapter;
	private ToastUtil util;
	private MyDialogs dialog;
	private ImageView back;
	private SharedPreferences shared;
	private String UserId;
	private TextView textview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_shoplist);
		initview();
		// The client is created after initview, but it is only used in getLocation, which runs
		// after the list request returns.
		mLocationClient = new AMapLocationClient(getApplicationContext());
	}
	private void initview() {
		context=this;
		// Same preferences file that Z_StartActivity reads; with no stored user, UserId is the
		// empty string and is sent as it is.
		shared=getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
		UserId=shared.getString("UserId", "");
		dialog=new MyDialogs(context, "加载中");
		util=new ToastUtil(context);
		list=(MyListView) findViewById(R.id.shoplist);
		back=(ImageView) findViewById(R.id.back);
		textview=(TextView) findViewById(R.id.textview);
		back.setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				intent=new Intent(context, Z_ShopData.class);
				// The clicked position is used directly as an index into data, so the adapter's
				// rows must follow the order of data.
				intent.putExtra("ShopId",data.get(position).getShopId());
				startActivity(intent);
			}
		});
		dialog.Show();
		new GetMessageTask().execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	/**
	 * x and y hold the user's latitude and longitude. Each shop's string coordinates are parsed,
	 * its distance is stored via setAway, and then MapUtils.sortByDistance reorders the list.
	 */
	private void sortShop() {
		for(int i=0;i<data.size();i++){
			String la=data.get(i).getShopLatitudeG();
			String lo=data.get(i).getShopLongitudeG();
			double x1=Double.valueOf(la.toString());
			double y1=Double.valueOf(lo.toString());
			// Argument order is the user's latitude and longitude, then the shop's latitude and
			// longitude.
			double away=MapUtils.getShortestDistance(x, y, x1, y1);
			data.get(i).setAway(away);
		}
		data=MapUtils.sortByDistance(data);
	}
	class GetMessageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			data=new ArrayList<Shop>();
			String result = WebResponse.ShopList(UserId, context);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed first so the loading dialog goes away even when the checks below fail.
			dialog.Dismiss();
			if (util.MsgToast(result)) {
				try {
					JSONObject joj = new JSONObject(result);
					int code = joj.getInt("code");
					if (util.CodeToast(code)) {
						data=HttpJson.getShop(result,data);
						adapter=new Z_ShopListAdapter(context, data);
						list.setAdapter(adapter);
						// Location starts only once data and the adapter exist, because the
						// listener calls sortShop and adapter.notifyDataSetChanged.
						getLocation();
						// Only the first shop's ShareVip flag decides whether the textview is
						// shown; any exception thrown in this block is caught and ignored below.
						if(data.get(0).getShareVip().equals("1")){
							textview.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}
	/**
	 * 定位
	 */
	private void getLocation() {
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		// Not a one-shot request: with the 2000 ms interval, a fix is retried every 2 s until the
		// listener stops updates.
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
						x = amapLocation.getLatitude();
						y = amapLocation.getLongitude();
						sortShop();
						adapter.notifyDataSetChanged();
						// Updates stop after the first good fix, so the list is sorted once per
						// screen.
						mLocationClient.stopLocation();
					} else {
						// Failed fixes are only logged; the list keeps the server's order and the
						// next fix is tried 2 s later.
						Log.e("AmapError", "location Error, ErrCode:"+ amapLocation.getErrorCode() + ", errInfo:"+ amapLocation.getErrorInfo());
					}
				}
			}
		});
		mLocationClient.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fixes that keep failing would go on every 2 s after the screen is gone.
		mLocationClient.onDestroy();
	}
}
