/*
 * Shows the user's saved addresses and lets them add or delete one. GetAddress fills the shared
 * list on creation and again when W_AddAddressActivity returns result code 3; the screen stops
 * offering the add screen once five addresses exist. Deletion runs through a GetDelAddress handed
 * to AddressAdapter. An AsyncTask instance can execute only once, so after each delete the adapter
 * is rebuilt with a fresh task.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.AddressAdapter;
import com.vallenor.meike_user.bean.AddressInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 管理地址
 */
public class W_AddressActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	/**
	 * Shared by the adapter and both tasks. GetAddress appends to it, so it is cleared before each
	 * reload.
	 */
	private List<AddressInfo> list = new ArrayList<AddressInfo>();
	private TextView addAddress, addresssize;
	private String UserId;
	private RelativeLayout rela2;
	private AddressAdapter mAdapter;
	private Context context;
	private ListView mList;
	/**
	 * Shown before the first load and by each delete, then dismissed when the task finishes.
	 */
	private MyDialogs dialog;
	private MToast toast;
	/**
	 * toast shows the five-address limit message; mtoast is passed to AddressAdapter.
	 */
	private MToast mtoast;
	private ToastUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		context = this;
		toast = new MToast((Activity) context);
		dialog = new MyDialogs(context, "");
		util = new ToastUtil(context);
		mtoast = new MToast((Activity) context);

		mList = (ListView) findViewById(R.id.address_list);
		back = (ImageView) findViewById(R.id.imageView2);
		rela2 = (RelativeLayout) findViewById(R.id.rela2);
		addAddress = (TextView) findViewById(R.id.addaddress);
		addresssize = (TextView) findViewById(R.id.addresssize);
		mAdapter = new AddressAdapter(context, list, this, mtoast,
				new GetDelAddress());
		mList.setAdapter(mAdapter);

		back.setOnClickListener(this);
		addAddress.setOnClickListener(this);

		// Only the first load shows the progress dialog; the reload after adding an address does
		// not.
		dialog.Show();
		new GetAddress().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView2:
			finish();
			break;
		case R.id.addaddress:
			// The limit is checked against the loaded list, e.g. five entries shows the message
			// and the add screen is not opened.
			if (list.size() >= 5) {
				toast.Show("最多可添加5条地址");
			} else {
				Intent intent = new Intent(this, W_AddAddressActivity.class);
				startActivityForResult(intent, 3);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 triggers a full reload. It also clears the no_address background that an
		// empty result may have set.
		switch (resultCode) {
		case 3:
			mList.setBackgroundColor(Color.TRANSPARENT);
			list.clear();
			mAdapter.notifyDataSetChanged();
			new GetAddress().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取地址信息
	 * 
	 */
	private class GetAddress extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Posts the UserId stored in "USERMESSAGE", which is the empty string when no UserId is
		 * stored.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					Context.MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			try {
				json.put("UserId", UserId);
				result = WebResponse.getAddress(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// No MsgToast check here: an empty or non-JSON result throws JSONException, which is
			// caught and printed, and the list stays unchanged.
			super.onPostExecute(result);
			dialog.Dismiss();
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (util.CodeToast(code)) {
					JSONArray temp = json.getJSONArray("Data");
					for (int i = 0; i < temp.length(); i++) {
						JSONObject j = temp.getJSONObject(i);
						AddressInfo addressInfo = new AddressInfo();
						String UserAddressId = j.getString("UserAddressId");
						j.getString("UserId");
						String RealName = j.getString("RealName");
						String Contactor = j.getString("Contactor");
						String Address = j.getString("Address");
						String Phone = j.getString("Phone");
						String ProvinceId = j.getString("ProvinceId");
						String CityId = j.getString("CityId");
						String AreaId = j.getString("AreaId");
						String Province = j.getString("Province");
						String City = j.getString("City");
						String Area = j.getString("Area");
						String IsDefault = j.getString("IsDefault");
						String PostCode = j.getString("PostCode");
						addressInfo.setUserAddressId(UserAddressId);
						addressInfo.setProvince(Province);
						addressInfo.setProvinceId(ProvinceId);
						addressInfo.setCity(City);
						addressInfo.setCityId(CityId);
						addressInfo.setArea(Area);
						addressInfo.setAreaId(AreaId);
						addressInfo.setRealName(RealName);
						addressInfo.setPhone(Phone);
						addressInfo.setAddress(Address);
						addressInfo.setIsDefault(IsDefault);
						addressInfo.setContactor(Contactor);
						addressInfo.setPostCode(PostCode);
						// The entry whose IsDefault is "1" starts checked in the list.
						if (IsDefault.equals("1")) {
							addressInfo.setChecked(true);
						}
						list.add(addressInfo);
					}

					// With no addresses, the count row is hidden and the list background shows the
					// no_address drawable instead.
					if (list.size() == 0) {
						rela2.setVisibility(View.GONE);
						mList.setBackgroundResource(R.drawable.no_address);
					} else {
						rela2.setVisibility(View.VISIBLE);
						addresssize.setText("您已添加" + list.size() + "条地址,最多可添加5条");
						mAdapter.notifyDataSetChanged();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除地址
	 * 
	 */
	private class GetDelAddress extends AsyncTask<String, Void, String> {
		/**
		 * Index of the entry being deleted, set in doInBackground.
		 */
		int position = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// params[0] is the list index as a string. It is kept in position so onPostExecute
			// removes the same entry.
			String pos = params[0];
			position = Integer.parseInt(pos);
			JSONObject json = new JSONObject();
			String UserAddressId = list.get(position).getUserAddressId();
			try {
				json.put("UserAddressId", UserAddressId);
				result = WebResponse.getDelAddress(context, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			try {
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						// The entry is removed from the list and the count text refreshed only
						// when the server code is accepted.
						list.remove(position);
						addresssize.setText("您已添加" + list.size()
								+ "条地址,最多可添加5条");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rebuilding the adapter, after a failed delete too, hands it a fresh
			// GetDelAddress for the next delete.
			mAdapter = new AddressAdapter(context, list,
					W_AddressActivity.this, mtoast,
					new GetDelAddress());
			mList.setAdapter(mAdapter);
		}
	}

}
