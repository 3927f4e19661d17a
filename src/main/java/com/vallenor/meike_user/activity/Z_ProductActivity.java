/*
 * Shows products in a paged pull-to-refresh list. GetMessageTask fetches a page through
 * WebResponse.GoodsList using the current PageIndex and PageSize. HttpJson.GoodsList turns the
 * response into Product items, which are appended to data, the list the adapter shares.
 * TOUCHACTION is set to 1 by onRefresh, 2 by onLoadMore and stays 0 for the first load; it picks
 * which list animation to stop when the page arrives.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.Z_ProductListAdapter;
import com.vallenor.meike_user.bean.Product;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.listpull.WaterDropListView;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Z_ProductActivity extends Activity implements View.OnClickListener,
		WaterDropListView.IWaterDropListViewListener {
	// 返回
	private ImageView back;
	private Context context;
	private WaterDropListView list;
	private Z_ProductListAdapter adapter;
	private MyDialogs dialog;
	private ToastUtil util;
	/**
	 * This is the adapter's backing list, so it is only cleared and appended in place before
	 * notifyDataSetChanged.
	 */
	private List<Product> data = new ArrayList<Product>();
	// 页码
	private int PageIndex = 1;
	// 加载条数
	private int PageSize = 10;
	private int TOUCHACTION = 0;
	// 接收网络请求json
	private List<Product> httplist = new ArrayList<Product>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_productact);
		initview();
	}

	// 初始化
	private void initview() {
		context = Z_ProductActivity.this;
		util = new ToastUtil(context);
		back = (ImageView) findViewById(R.id.back);
		list = (WaterDropListView) findViewById(R.id.productlist);
		back.setOnClickListener(this);
		list.setWaterDropListViewListener(this);
		list.setPullLoadEnable(true);
		adapter = new Z_ProductListAdapter(context, data);
		list.setAdapter(adapter);
		dialog = new MyDialogs(context, "加载中");
		dialog.Show();
		new GetMessageTask().execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	// 滑动解发下拉
	@Override
	public void onRefresh() {
		TOUCHACTION = 1;
		PageIndex = 1;
		// Emptied before the request so a refresh replaces the rows instead of appending to them.
		data.clear();
		adapter.notifyDataSetChanged();
		new GetMessageTask().execute();
	}

	@Override
	public void onLoadMore() {
		TOUCHACTION = 2;
		// The page number is advanced before the task reads it, so this request asks for the next
		// page.
		PageIndex++;
		new GetMessageTask().execute();
	}

	class GetMessageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = WebResponse.GoodsList(context, PageIndex, PageSize);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			if (util.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					if (util.CodeToast(code)) {
						httplist.clear();
						// httplist is set to whatever GoodsList returns, and the size check below
						// uses this page's count.
						httplist = HttpJson.GoodsList(httplist, result);
						data.addAll(httplist);
						// Fewer than 10 items means the last page; for example, 4 items disable
						// load-more and stop the running animation.
						if (httplist.size() < 10) {
							list.setPullLoadEnable(false);
							adapter.notifyDataSetChanged();
							if (TOUCHACTION == 2) {
								list.stopLoadMore();
							}
							// 如果列表无数据
							if (data.size() < 1 || TOUCHACTION == 1) {
								list.setPullLoadEnable(false);
								list.stopRefresh();
							}
						} else {
							switch (TOUCHACTION) {
							case 0:
								adapter.notifyDataSetChanged();
								break;
							case 1:
								adapter.notifyDataSetChanged();
								list.setPullLoadEnable(true);
								// 0xffffffff is opaque white.
								list.setBackgroundColor(0xffffffff);
								list.stopRefresh();
								break;
							case 2:
								adapter.notifyDataSetChanged();
								list.stopLoadMore();
								break;
							}
						}
					} else {
						// A rejected code leaves data unchanged and only ends the refresh or
						// load-more in progress.
						switch (TOUCHACTION) {
						case 1:
							list.stopRefresh();
							break;
						case 2:
							list.stopLoadMore();
							break;
						}
					}
				} catch (Exception e) {

				}
			} else {
				switch (TOUCHACTION) {
				case 0:
					adapter.notifyDataSetChanged();
					break;
				case 1:
					list.stopRefresh();
					break;
				case 2:
					list.stopLoadMore();
					break;
				}
			}
		}
	}

}
