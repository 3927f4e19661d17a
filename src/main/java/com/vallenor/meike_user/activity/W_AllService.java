/*
 * Loads a shop's services from the server and shows them in a grid grouped by category.
 * GetAllService reads the shop id from the "SHOPMESSAGE" preferences, posts it, and parses the
 * Data array into AllServiceBean objects; inithand then sorts them by category name and gives each
 * a section number before the adapter is set. Tapping a grid item opens W_BookingActivity with
 * that service's name and id, the shop name from the same preferences, and the day, hour, min and
 * Status extras this activity was launched with. initChatWindow builds and shows a login prompt
 * that leads to PhoneLoginActivity.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.AllServiceAdapter;
import com.vallenor.meike_user.bean.AllServiceBean;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W_AllService extends Activity {
	private Context context;
	private AllServiceAdapter adapter;
	private ToastUtil util;
	private ImageView back;
	private GridView serviceListview;
	private List<AllServiceBean> mlist;
	private String ShopId, ShopName;
	private MyDialogs myDialog;
	private ChatWindow chatWindow;
	/**
	 * Being static, this counter is shared by all instances of the activity and keeps its value
	 * across them, while sectionMap belongs to one instance.
	 */
	private static int section = 1;
	/**
	 * Maps each category name to the section number it was given in inithand.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allservice);
		context = this;
		util = new ToastUtil(context);
		back = (ImageView) findViewById(R.id.service_back);
		serviceListview = (GridView) findViewById(R.id.service_list);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// mlist is filled only when this task succeeds; item clicks index it by grid position,
		// which matches because the adapter is built from the same sorted list.
		new GetAllService().execute();
		serviceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The shop name is read when the item is tapped, not when the list loads.
				SharedPreferences remdname = getSharedPreferences(
						"SHOPMESSAGE", MODE_MULTI_PROCESS);
				ShopName = remdname.getString("ShopName", "");
				Intent intent = new Intent(W_AllService.this,
						W_BookingActivity.class);
				intent.putExtra("ShopName", ShopName);
				intent.putExtra("ServiceName",
						mlist.get(position).getServiceName());
				intent.putExtra("ServiceId", mlist.get(position).getServiceId());
				intent.putExtra("day", getIntent().getStringExtra("day"));
				intent.putExtra("hour", getIntent().getStringExtra("hour"));
				intent.putExtra("min", getIntent().getStringExtra("min"));
				intent.putExtra("Status",
						getIntent().getIntExtra("Status", 1));
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化登录提示窗口
	 */
	protected void initChatWindow() {
		// 1.实例化对象
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		// 2给窗口内返回按钮指定事件的监听
		builder.setBackButton(new android.content.DialogInterface.OnClickListener() {// 返回button

					@Override
					public void onClick(DialogInterface dialog, int which) {
						chatWindow.dismiss();
					}
				});
		// 3给窗口内确定按钮指定事件的监听
		builder.setConfirmButton(
				new android.content.DialogInterface.OnClickListener() {// 确定button

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm closes the prompt and then opens PhoneLoginActivity; the back
						// button only dismisses it.
						chatWindow.dismiss();
						Intent intent = new Intent(context,
								PhoneLoginActivity.class);
						startActivity(intent);
					}
				}, R.string.dialog_btn_goLogin);
		// 4.设置提示信息
		builder.setMessage(R.string.dialog_login_message);
		// 5.创建窗口对象
		chatWindow = builder.create();
		// 6.显示窗口对象
		chatWindow.show();
	}

	/**
	 * 
	 * 对分组进行排列
	 * */

	private void inithand() {
		// Sorting first puts equal category names next to each other, so numbers follow first
		// appearance in sorted order: with categories B, A, B and section at 1, A gets 1 and both
		// B items get 2.
		Collections.sort(mlist, new YMComparator());
		ListIterator<AllServiceBean> iter = mlist.listIterator();
		while (iter.hasNext()) {
			AllServiceBean mGridItem = iter.next();
			String ym = mGridItem.getCategoryName();
			if (!sectionMap.containsKey(ym)) {
				// A category not seen before takes the current counter value, and the counter then
				// moves on for the next new category.
				mGridItem.setSection(section);
				sectionMap.put(ym, section);
				section++;
			} else {
				mGridItem.setSection(sectionMap.get(ym));
			}
		}
	}

	class YMComparator implements Comparator<AllServiceBean> {
		@Override
		public int compare(AllServiceBean lhs, AllServiceBean rhs) {
			// Plain String.compareTo, so the order is by character code and is case-sensitive.
			return lhs.getCategoryName().compareTo(rhs.getCategoryName());
		}
	}

	private class GetAllService extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog = new MyDialogs(context, "正在加载...");
			myDialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			SharedPreferences remdname = getSharedPreferences("SHOPMESSAGE",
					MODE_MULTI_PROCESS);
			// The id is read from the key shown, with an empty string when it is missing.
			ShopId = remdname.getString("ShoId", "");
			try {
				json.put("ShopId", ShopId);
				result = WebResponse.getAllService(context, json);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			myDialog.Dismiss();
			// Parsing runs only after MsgToast accepts the body and CodeToast accepts its code.
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						JSONArray serviceList = json.getJSONArray("Data");
						// Each pass of this loop makes a new list and refills it with every
						// element, so the list that remains holds one bean per element of Data.
						for (int j = 0; j < serviceList.length(); j++) {
							mlist = new ArrayList<AllServiceBean>();
							for (int i = 0; i < serviceList.length(); i++) {
								// Each getString throws JSONException when a key is missing, which
								// stops parsing and leaves the grid without an adapter.
								JSONObject temp = serviceList.getJSONObject(i);
								AllServiceBean info = new AllServiceBean();
								String categoryName = temp
										.getString("CategoryName");
								info.setCategoryName(categoryName);
								String categoryImg = temp
										.getString("CategoryImage");
								info.setCategoryImg(categoryImg);
								String categoryId = temp
										.getString("CategoryId");
								info.setCategoryId(categoryId);
								String serviceId = temp.getString("ServiceId");
								info.setServiceId(serviceId);
								String serviceName = temp
										.getString("ServiceName");
								info.setServiceName(serviceName);
								String serviceImg = temp
										.getString("ServiceImg");
								info.setServiceImg(serviceImg);
								String OperatorTime = temp
										.getString("OperatorTime");
								info.setOperatorTime(OperatorTime);
								mlist.add(info);
							}
						}
						// inithand must run before the adapter is built so sections are set and
						// item order matches the positions used by the click handler.
						inithand();
						adapter = new AllServiceAdapter(context, mlist);
						serviceListview.setAdapter(adapter);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
