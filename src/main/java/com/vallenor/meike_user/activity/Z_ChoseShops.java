/*
 * Lets the user pick a shop from a list fetched from the server, then stores the choice in the
 * "SHOPMESSAGE" preferences. When the "isfirst" extra is true, a dialog is shown first and either
 * of its buttons starts the load. Otherwise the load starts at once. After the list arrives, the
 * location client starts. Its first successful fix measures each shop's distance, re-sorts the
 * list and stops updates. Tapping a row either opens the table menu (first run) or returns the
 * shop to the caller with result code 3.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.Z_ChoseShopAdapter;
import com.vallenor.meike_user.bean.Shop;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MapUtils;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.MyListView;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Z_ChoseShops extends Activity implements View.OnClickListener {

	private Context context;
	private MyListView list;
	private ToastUtil util;
	private TextView close, textview;
	private List<Shop> data;
	private Z_ChoseShopAdapter adapter;
	/**
	 * Id saved under the "ShoId" key in an earlier pick, empty if none. It is handed to the
	 * adapter together with the list.
	 */
	private String ShopId = "";
	private String UserId = "";
	private SharedPreferences shared;
	/**
	 * Latitude (x) and longitude (y) of the last successful fix, read by sortShop as the origin
	 * for distances.
	 */
	private double x, y;
	private String startTime, endTime, ShopName;
	private ChatWindow chat;
	private MyDialogs dialog;
	/**
	 * Set from the intent extra, default false. It hides the close button, puts the dialog before
	 * the load, and decides where a pick leads.
	 */
	private boolean isfirst;

	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_shopchose);
		initview();
		// The client can be created after initview() starts the load, because the task's
		// onPostExecute, which calls getLocation(), runs on the main thread only after onCreate
		// returns.
		mLocationClient = new AMapLocationClient(getApplicationContext());
	}

	private void initview() {
		context = this;
		util = new ToastUtil(context);
		dialog = new MyDialogs(context, "加载中");
		isfirst = getIntent().getBooleanExtra("isfirst", false);
		// The key is spelled "ShoId", matching the key the item click writes.
		ShopId = getSharedPreferences("SHOPMESSAGE", Context.MODE_MULTI_PROCESS).getString("ShoId", "");
		list = (MyListView) findViewById(R.id.shopList);
		close = (TextView) findViewById(R.id.close);
		textview=(TextView) findViewById(R.id.textview);
		close.setOnClickListener(this);
        if(isfirst){
        	close.setVisibility(View.GONE);
        }
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				SharedPreferences remdname = getSharedPreferences(
						"SHOPMESSAGE", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor edit = remdname.edit();
				edit.putString("ShoId", data.get(position).getShopId());
				edit.putString("ShopName", data.get(position).getShopName());
				edit.putString("IsShareVip",data.get(position).getIsShareVip());
				edit.putString("IsCoinPay",data.get(position).getIsCoinPay());
				// The shop's coordinate strings are parsed and stored as floats under "Long" and
				// "Lat".
				edit.putFloat("Long",  Float.parseFloat(data.get(position).getShopLongitudeG()));
				edit.putFloat("Lat",   Float.parseFloat(data.get(position).getShopLatitudeG()));
                edit.putInt("Status", data.get(position).getStatus());
				edit.commit();

				// Every row is cleared before the tapped one is marked, so exactly one row shows
				// as selected.
				for (int i = 0; i < data.size(); i++) {
					data.get(i).setSelect(false);
				}
				data.get(position).setSelect(true);
				adapter.notifyDataSetChanged();
				// On first run the pick goes straight to the table menu, and finishing keeps back
				// from returning here. Otherwise id, name and status go back to the caller with
				// result code 3.
				if (isfirst) {
					Intent intent2 = new Intent(context,
							Z_TableMenuActivity.class);
					startActivity(intent2);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("ShopId", data.get(position).getShopId());
					intent.putExtra("ShopName", data.get(position).getShopName());
					intent.putExtra("Status",data.get(position).getStatus());
					setResult(3, intent);
					finish();
				}
			}
		});
		if(isfirst)
		{
			initChatWindow();
			chat.show();
		}
     else{
		dialog.Show();
		new GetMessageTask().execute();}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Stores on each shop the distance from the current fix (x, y) to its latitude/longitude, then
	 * replaces data with the list MapUtils.sortByDistance returns.
	 */
	private void sortShop() {
		for (int i = 0; i < data.size(); i++) {
			String la = data.get(i).getShopLatitudeG();
			String lo = data.get(i).getShopLongitudeG();

			// x1 is latitude and y1 longitude, the same order as x and y, so the distance call
			// gets matching pairs.
			double x1 = Double.valueOf(la.toString());
			double y1 = Double.valueOf(lo.toString());

			double away = MapUtils.getShortestDistance(x, y, x1, y1);
			data.get(i).setAway(away);
		}
		data = MapUtils.sortByDistance(data);
	}

	/**
	 * Requests continuous high-accuracy fixes every 2000 ms with mock locations refused. The
	 * listener stops the client after the first fix with error code 0, so failed fixes keep
	 * repeating until one succeeds or the screen is destroyed.
	 */
	private void getLocation() {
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
				// A null fix or a nonzero error code leaves the list in its current order.
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == 0) {

						x = amapLocation.getLatitude();// 获取纬度
						y = amapLocation.getLongitude();// 获取经度

						sortShop();
						adapter.notifyDataSetChanged();
						mLocationClient.stopLocation();
					} else {
						// 定位失败
						Log.e("AmapError", "location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo());
					}
				}
			}
		});
		mLocationClient.startLocation();
	}

	/**
	 * Both buttons do the same thing: close the prompt, start the shop load and show the loading
	 * dialog.
	 */
	private void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogs, int which) {

				chat.dismiss();
				new GetMessageTask().execute();
				 dialog.Show();
			}
		});
		builder.setConfirmButton(
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogs, int which) {

						chat.dismiss();
						new GetMessageTask().execute();
						dialog.Show();
					}
				},
				R.string.dialog_btn_confirm);
		builder.setMessage(R.string.getloaction);
		chat = builder.create();
	}

	/**
	 * Fetches the shop list off the main thread and builds the adapter from it on the main thread.
	 */
	class GetMessageTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {			
			// data is reset to an empty list before the request; HttpJson.getShop fills it from
			// the reply.
			data = new ArrayList<Shop>();
			shared = getSharedPreferences("USERMESSAGE",Context.MODE_MULTI_PROCESS);
			// UserId is read from the "USERMESSAGE" preferences and is empty if none is stored.
			UserId = shared.getString("UserId", "");
			String result = WebResponse.ShopList(UserId, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			// The list is built only when util.MsgToast accepts the raw reply and util.CodeToast
			// accepts its "code" field. Any parse exception is swallowed, leaving no adapter set.
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						data = HttpJson.getShop(result, data);
						adapter = new Z_ChoseShopAdapter(context, data, ShopId);
						list.setAdapter(adapter);
						// Location starts only after the adapter exists, because the fix listener
						// calls adapter.notifyDataSetChanged.
						getLocation();

						// The first shop's ShareVip flag alone decides whether the extra text view
						// is shown.
						if(data.get(0).getShareVip().equals("1")){
							textview.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fixes that keep failing would go on every 2 s after the screen is gone.
		mLocationClient.onDestroy();
	}
}
