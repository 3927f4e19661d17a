/*
 * Shows the usage history for the UserId passed in the starting intent. onCreate starts
 * UsageRecord, which shows a loading dialog, fetches the records, and turns each entry of the
 * response's Data array into an ExpandchildInfo. The filled list goes to an ExpandableAdapter on
 * the ListView; an empty list, a rejected result or a failing code shows the no_history background
 * instead.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.ExpandableAdapter;
import com.vallenor.meike_user.bean.ExpandchildInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsagerecordActivity extends Activity {
	private Context context;
	/**
	 * Filled only in UsageRecord.onPostExecute; entries are appended and never cleared.
	 */
	private List<ExpandchildInfo> child = new ArrayList<ExpandchildInfo>();
	private ExpandableAdapter mAdapter;
	private ListView mListview;
	private Intent intent;
	private MyDialogs dialog;
	private ToastUtil utils;
	private String UserId;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usagerecord_list);
		context = this;
		utils = new ToastUtil(context);
		intent = getIntent();
		// The id is sent as received, with no check for a missing extra.
		UserId = intent.getStringExtra("UserId");
		mListview = (ListView) findViewById(R.id.expandableListView);
		// Colour 0 is fully transparent ARGB, so pressed rows show no highlight.
		mListview.setSelector(new ColorDrawable(0));
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new UsageRecord().execute();
	}

	private class UsageRecord extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("UserId", UserId);
				result = WebResponse.UsageRecord(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is made on each run. onPostExecute dismisses it first, so it closes
			// whatever the outcome.
			dialog = new MyDialogs(context, "加载中");
			dialog.Show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					if (utils.CodeToast(code)) {
						JSONArray array = js.getJSONArray("Data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = (JSONObject) array.opt(i);
							ExpandchildInfo info = new ExpandchildInfo();
							info.setCardName(json.getString("CardName"));
							info.setUsageDetail(json.getString("UsageDetail"));
							String data = json.getString("UsagePrice");
							// An empty price or the literal text "null" becomes "0".
							if (data.equals("") || data == null || data.equals("null")) {
								data = "0";
							}
							info.setUsagePrice(data);
							info.setUsageType(json.getInt("UsageType"));
							info.setUsageDate(json.getString("UsageDate"));
							String groupdata = json.getString("UsageDateShort");
							// Each "-" becomes 年 and 月 is appended, so a value "X-Y" turns into
							// the group label "X年Y月".
							StringBuffer buff = new StringBuffer(groupdata.replace("-", "年")).append("月");
							info.setUsageDateGroup(buff.toString());
							child.add(info);
						}
						// A success with an empty Data array shows the no_history background
						// instead of an adapter.
						if (child.size() < 1) {
							mListview.setBackgroundResource(R.drawable.no_history);
						} else {
							mAdapter = new ExpandableAdapter(child, context);
							mListview.setAdapter(mAdapter);
						}
					} else {
						mListview.setBackgroundResource(R.drawable.no_history);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				mListview.setBackgroundResource(R.drawable.no_history);
			}
		}
	}

}
