/*
 * Shows the coin balance passed in the intent and loads the balance history from the server.
 * onCreate wires the back button and a rule popup, shows a loading dialog and starts
 * GetBalanceListByCustId. That task requests one page of records, dismisses the dialog, parses
 * each entry into a CoinDetail and binds the list to the ListView.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.CoinDetailAdapter;
import com.vallenor.meike_user.bean.CoinDetail;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.CoinDetailWindow;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W_CoinDetailActivity extends Activity {
	private ImageView back;
	private TextView coin;
	private Context context;
	private MyDialogs dialog;
	private ToastUtil utils;
	private ListView listView;
	/**
	 * Filled in onPostExecute; a new adapter is created over it once parsing finishes.
	 */
	private List<CoinDetail> list = new ArrayList<>();
	private CoinDetailAdapter adapter;
	private RelativeLayout detail_rel;
	private CoinDetailWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_detail);
		context = this;
		dialog = new MyDialogs(context, "");
		utils = new ToastUtil(context);
		// The popup is created once and reused on every tap of the rules row.
		pop = new CoinDetailWindow((Activity) context, null);
		back = (ImageView) findViewById(R.id.back);
		coin = (TextView) findViewById(R.id.coin);
		listView = (ListView) findViewById(R.id.listview);
		detail_rel = (RelativeLayout) findViewById(R.id.rel);
		// 返回按钮的点击事件
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				W_CoinDetailActivity.this.finish();

			}
		});
		// 规则说明
		detail_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pop.setView();
				pop.showAtLocation(W_CoinDetailActivity.this.getWindow()
						.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// The balance text comes from the "coin" extra; if that extra is absent, the label reads
		// "￥ null".
		coin.setText("￥ " + getIntent().getStringExtra("coin"));
		dialog.Show();
		new GetBalanceListByCustId().execute();
	}

	private class GetBalanceListByCustId extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			SharedPreferences sp = getSharedPreferences(
					"USERMESSAGE", Context.MODE_MULTI_PROCESS);
			// An empty UserId is sent if none is stored in USERMESSAGE.
			String UserId = sp.getString("UserId", "");
			try {
				json.put("UserId", UserId);
				// Only the first page of 100 is requested, and no further pages are loaded.
				json.put("PageIndex", "1");
				json.put("PageSize", "100");
				result = WebResponse.GetBalanceListByCustId(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("result", result);
			// The dialog is dismissed before parsing, so it closes even when the result check
			// fails.
			dialog.Dismiss();
			

			try {
				if (utils.MsgToast(result)) {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					if (utils.CodeToast(code)) {
						JSONArray array = js.getJSONArray("Data");
						// Every entry must have all five keys; a missing key throws JSONException,
						// which ends the loop, leaving the entries already parsed in list but no
						// adapter set.
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);
							CoinDetail info = new CoinDetail();
							
							info.setServiceName(temp.getString("ServiceName"));
							info.setShopName(temp.getString("ShopName"));
							info.setBalance(temp.getString("Balance"));
							info.setCreateTime(temp.getString("CreateTime"));
							info.setType(temp.getString("Type"));
							list.add(info);

						}

						adapter = new CoinDetailAdapter(context, list);
						listView.setAdapter(adapter);

						
					}

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
