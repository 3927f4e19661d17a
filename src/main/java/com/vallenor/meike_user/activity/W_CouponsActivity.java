/*
 * Lists the user's coupons page by page in a pull-to-refresh list. onCreate, onRefresh and
 * onLoadMore set PageIndex and TOUCHACTION and start GetCustCouponAllList, which sends the stored
 * user id with the page number and size. Its onPostExecute turns the Data array into CouponInfo
 * objects, appends them to list, rebinds the adapter and stops whichever spinner TOUCHACTION
 * names. list holds every page loaded so far, while httplist holds only the latest reply. Tapping
 * the rules row opens W_CouponRegularActivity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.CouponsAdapter;
import com.vallenor.meike_user.bean.CouponInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.listpull.WaterDropListView;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W_CouponsActivity extends Activity implements View.OnClickListener, WaterDropListView.IWaterDropListViewListener {

	private WaterDropListView mList;
	private ImageView back;
	private Context context;
	private CouponsAdapter mAdapter;
	private ToastUtil util;
	private RelativeLayout rel;
	/**
	 * Backs the adapter and keeps growing across pages; only onRefresh clears it.
	 */
	private List<CouponInfo> list = new ArrayList<CouponInfo>();
	/**
	 * Holds just the page from the latest reply, so its size tells whether more pages may follow.
	 */
	private List<CouponInfo> httplist = new ArrayList<CouponInfo>();
	private int PageIndex = 1;// 当前页数
	private int PageSize = 10;// 一页数量
	private int TOUCHACTION = 0;// 0先显示 1刷新 2加载
	private String UserId;
	private MyDialogs dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons);
		context = this;
		dialog = new MyDialogs(context, "");
		util = new ToastUtil(context);
		mList = (WaterDropListView) findViewById(R.id.coupons_list);
		back = (ImageView) findViewById(R.id.coupons_back);
		rel=(RelativeLayout) findViewById(R.id.regular_rel);
		mAdapter = new CouponsAdapter(context, list);
		mList.setAdapter(mAdapter);
		back.setOnClickListener(this);
		mList.setWaterDropListViewListener(this);
		rel.setOnClickListener(this);
		dialog.Show();
		new GetCustCouponAllList().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupons_back:
			finish();
			break;
		case R.id.regular_rel:
			Intent intent =new Intent(context, W_CouponRegularActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Load-more is switched back on because a short final page turns it off.
		mList.setPullLoadEnable(true);
		TOUCHACTION = 1;// 刷新
		PageIndex = 1;
		list.clear();
		new GetCustCouponAllList().execute();
	}

	@Override
	public void onLoadMore() {
		TOUCHACTION = 2;// 加载
		// Moves to the next page, for example from 1 to 2, and the reply is appended after the
		// items already shown.
		PageIndex++;
		new GetCustCouponAllList().execute();
	}

	// 获取优惠券列表
	private class GetCustCouponAllList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					MODE_MULTI_PROCESS);
			// Read from the preferences on every request, so each page uses the currently stored
			// id.
			UserId = shard.getString("UserId", "");
			try {
				json.put("CustId", UserId);
				json.put("PageIndex", PageIndex);
				json.put("PageSize", PageSize);
				result = WebResponse.GetCustCouponAllList(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("***我的卷包***", result);
			dialog.Dismiss();
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (util.CodeToast(code)) {
					// Emptied first so httplist counts only this reply's items.
					httplist.clear();
					JSONArray couponList = json.getJSONArray("Data");
					// An empty first page hides the whole list and turns off pull-to-refresh.
					if (couponList.length() == 0 && PageIndex == 1) {
						mList.setVisibility(View.GONE);
						mList.setPullRefreshEnable(false);
					}else {
						for (int i = 0; i < couponList.length(); i++) {
							JSONObject temp = couponList.getJSONObject(i);
							CouponInfo info = new CouponInfo();
							info.setUseDate(temp.getString("UseDate"));
							info.setCouponName(temp.getString("CouponName"));
							info.setDiscountCeiling(temp
									.getString("DisCountCeiling"));
							info.setDiscountType(temp.getString("DisCountType"));
							info.setDiscountValue(temp
									.getString("DisCountValue"));
							info.setProductName(temp.getString("ProductName"));
							info.setCouponId(temp.getString("CouponId"));
							info.setCustCouponId(temp.getString("CustCouponId"));
							info.setMarkName(temp.getString("MarkName"));
							httplist.add(info);
						}
						list.addAll(httplist);
						// A fresh adapter is bound over the same list object on each reply, so the
						// notifyDataSetChanged calls below act on this new instance.
						mAdapter = new CouponsAdapter(context, list);
						mList.setAdapter(mAdapter);
						if (list.size() < 1) {
							mList.setPullLoadEnable(false);
						}else {
							// A page shorter than PageSize is treated as the last one. With
							// PageSize 10, a page of 7 items turns load-more off. A page of
							// exactly 10 leaves it on, and the next request may then return an
							// empty page.
							if (httplist.size() < PageSize) {
								mList.setPullLoadEnable(false);
							}
							switch (TOUCHACTION) {
							case 0:
								mAdapter.notifyDataSetChanged();
								break;
							case 1:// 刷新
								mAdapter.notifyDataSetChanged();
								// Zero is a fully transparent color.
								mList.setBackgroundColor(0);
								mList.stopRefresh();
								break;
							case 2:// 加载
								mAdapter.notifyDataSetChanged();
								mList.stopLoadMore();
								break;
							default:
								break;
							}
						}
					}
				}else {
					// A non-success code still stops the pending spinner so the list can be pulled
					// again; TOUCHACTION 0 has no spinner to stop.
					switch (TOUCHACTION) {
					case 1:// 刷新
						mList.stopRefresh();
						break;
					case 2:// 加载
						mList.stopLoadMore();
						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unreadable reply stops both spinners and says why when it can.
				util.MsgToast(result);
				mList.stopRefresh();
				mList.stopLoadMore();
			}
		}
	}
}
