/*
 * Lists the signed-in user's cars and leads to the add-car screen. onCreate connects the list view
 * to a GarageAdapter backed by the shared list field, then runs GetCarGarage. That task reads
 * UserId from the "USERMESSAGE" preferences, posts it through WebResponse.getCarGarage, and turns
 * each entry of the reply's "Data" array into a GarageInfo. onRestart clears the list and loads it
 * again, so coming back from another screen shows fresh data; adding a car is refused once five
 * are listed.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.GarageAdapter;
import com.vallenor.meike_user.bean.GarageInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarageActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ToastUtil util;
	private ImageView back;
	private TextView addCars, count;
	/**
	 * Owned by this activity and shared by reference with mAdapter, so every change here must be
	 * followed by notifyDataSetChanged.
	 */
	private List<GarageInfo> list = new ArrayList<GarageInfo>();
	private GarageAdapter mAdapter;
	private ListView mList;
	private String UserId;
	private RelativeLayout rela3;
	private MToast mtoast;
	private MyDialogs dialog;
	public static int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.garage);
		context = this;
		dialog = new MyDialogs(context, "");
		util = new ToastUtil(context);
		initView();
		initData();
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.garage_list);
		back = (ImageView) findViewById(R.id.back);
		addCars = (TextView) findViewById(R.id.addcars);
		count = (TextView) findViewById(R.id.text222);
		rela3 = (RelativeLayout) findViewById(R.id.rela3);

		mtoast = new MToast((Activity) context);
		// Besides the list, the adapter also receives this activity, the toast helper and the
		// count label.
		mAdapter = new GarageAdapter(context, list, this, mtoast, count);
		mList.setAdapter(mAdapter);

		back.setOnClickListener(this);
		addCars.setOnClickListener(this);
	}

	private void initData() {
		dialog.Show();
		new GetCarGarage().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.addcars:
			// The limit uses the size of the loaded list, so five cars already shown block a
			// sixth.
			if (list.size() >= 5) {
				mtoast.Show("最多可添加5辆");
			} else {
				Intent intent = new Intent(this, W_AddCarsActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing before reloading stops the rows from being added twice, since onPostExecute
		// only appends.
		list.clear();
		mAdapter.notifyDataSetChanged();
		dialog.Show();
		new GetCarGarage().execute();
	}

	private class GetCarGarage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					Context.MODE_MULTI_PROCESS);
			// Read again on every load, so a user id changed elsewhere is picked up; if none is
			// stored, an empty string is sent.
			UserId = shard.getString("UserId", "");
			try {
				json.put("UserId", UserId);

				result = WebResponse.getCarGarage(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismissed before parsing, so the dialog closes even when the reply is not valid
			// JSON.
			dialog.Dismiss();
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");

				if (util.CodeToast(code)) {
					JSONArray carList = json.getJSONArray("Data");

					// An empty array and a rejected code both lead to the same result: the count
					// row is hidden and the empty-garage background is shown.
					if (carList.length() == 0) {
						rela3.setVisibility(View.GONE);
						mList.setBackgroundResource(R.drawable.nocar);
					} else {

						for (int i = 0; i < carList.length(); i++) {
							// Every key read below must be present; a missing one throws
							// JSONException, which ends the loop without updating the count or
							// notifying the adapter.
							JSONObject temp = carList.getJSONObject(i);

							GarageInfo info = new GarageInfo();

							String customerCarId = temp
									.getString("CustomerCarId");
							info.setCustomerCarId(customerCarId);

							String carBrandName = temp
									.getString("CarBrandName");
							info.setCarBrandName(carBrandName);

							String carBrandId = temp.getString("CarBrandId");
							info.setCarBrandId(carBrandId);

							String carType = temp.getString("CarType");
							info.setCarType(carType);

							String carTypeId = temp.getString("CarTypeId");
							info.setCarTypeId(carTypeId);

							String carNO = temp.getString("CarNo");
							info.setCarNO(carNO);

							String engineNumber = temp
									.getString("EngineNumber");
							info.setEngineNumber(engineNumber);

							String carColor = temp.getString("CarColor");
							info.setCarColor(carColor);

							String isDefault = temp.getString("isDefault");
							info.setIsDefault(isDefault);
							// Only the string "1" marks the default car, which starts out checked
							// in the list.
							if (isDefault.equals("1")) {
								info.setChecked(true);
							}

							String Status = temp.getString("Status");
							info.setStatus(Status);

							String IsApprove = temp.getString("IsApprove");
							info.setIsApprove(IsApprove);

							list.add(info);
						}

						rela3.setVisibility(View.VISIBLE);
						// The count covers the whole list, e.g. three cars give
						// "您已添加3台车辆,最多可添加5台".
						count.setText("您已添加" + list.size() + "台车辆,"
								+ "最多可添加5台");
						mAdapter.notifyDataSetChanged();
					}
				} else {
					rela3.setVisibility(View.GONE);
					mList.setBackgroundResource(R.drawable.nocar);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
