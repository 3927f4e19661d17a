/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list. If the stored login flag is
 * false, it shows a login prompt instead. Each load runs the OrderList task, which posts UserId,
 * PageIndex and PageSize, turns the Data array into OrderInfo items and appends them to the list
 * the adapter shares. TOUCHACTION records what started the load (0 first, restart or post-login
 * load, 1 pull-down refresh, 2 load-more), so onPostExecute knows which list animation to stop.
 * Tapping an order opens its details, and coming back from login or restarting the activity
 * reloads from page one.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.OrderAdapter;
import com.vallenor.meike_user.bean.OrderInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.listpull.WaterDropListView;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class Z_OrderActivity extends Activity implements WaterDropListView.IWaterDropListViewListener{
	private Context context;
	private ToastUtil utils;
	private MyDialogs dialogs;
	private WaterDropListView mList;
	private OrderAdapter mAdapter;
	/**
	 * This is the same instance passed to OrderAdapter, so it is only changed in place with clear
	 * and addAll, each followed by notifyDataSetChanged; assigning a new list would leave the
	 * adapter showing the old one.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
	private int PageIndex = 1;
	private int PageSize = 10;
	private String UserId = "";
	private SharedPreferences shared;
	private long exitTime = 0;
	private int type = 0;
	
	/*未登录提示框*/
	private ChatWindow chat;
	private Intent intent;
	private boolean isLogin = false;
	/*服务加载出来后的list集合*/
	private List<OrderInfo> httplist = new ArrayList<OrderInfo>();
	/**
	 * Set just before each request is started and read in onPostExecute: 0 means a plain load, 1 a
	 * pull-down refresh and 2 a load-more.
	 */
	private int TOUCHACTION = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_act);
		context = Z_OrderActivity.this;
		utils = new ToastUtil(context);
		dialogs = new MyDialogs(context, "加载中");
		// The "ISLOGIN" flag and "UserId" in these preferences decide below whether the login
		// prompt or the first load runs.
		shared = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
		isLogin = shared.getBoolean("ISLOGIN", false);
		mList = (WaterDropListView) findViewById(R.id.listView1);
		mAdapter =new OrderAdapter(context, list);
		mList.setAdapter(mAdapter);
		mList.setPullLoadEnable(true);
		mList.setWaterDropListViewListener(this);
		//item点击事件
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderInfo val = (OrderInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(context, OrderDetailsActivity.class);
				// The detail screen gets the order's id, type, status and pay status as extras.
				intent.putExtra("OrderId", val.getOrderId());
				intent.putExtra("OrderType", val.getOrderType());
				intent.putExtra("OrderStatus", val.getOrderStatus());
				intent.putExtra("PayStatus", val.getPayStatus());
				startActivity(intent);
			}
		};
		mList.setOnItemClickListener(clickListener);
		if (!isLogin) {
			initChatWindow();
			chat.show();
		}else {
			dialogs.Show();
			new OrderList().execute();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first back press stores its time and shows a hint. A second press within 2000 ms
			// finishes and ends the process; a later one just restarts the 2 s window.
			if ((System.currentTimeMillis()) - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", 0).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*订单列表数据*/
	private class OrderList extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				JSONObject json = new JSONObject();
				// UserId is read again from preferences on every request, so a login finished in
				// another activity is used without recreating this one.
				UserId = shared.getString("UserId", "");
				json.put("UserId", UserId);
				json.put("PageIndex", PageIndex);
				json.put("PageSize", PageSize);
				result = WebResponse.OrderList(json, context);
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
			dialogs.Dismiss();
			// The Data array is parsed only when MsgToast accepts the raw response and CodeToast
			// accepts its "code" field.
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					if (utils.CodeToast(code)) {
						// httplist holds only the page just received, so its size below tells
						// whether more pages exist.
						httplist.clear();
						JSONArray array = js.getJSONArray("Data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = (JSONObject) array.opt(i);
							OrderInfo info = new OrderInfo();
							info.setOrderId(json.getString("OrderId"));//订单编号
							info.setOrderPrice(json.getString("OrderPrice"));//订单金额
							info.setOrderStatus(json.getInt("OrderStatus"));//订单状态
							info.setPlaceTime(json.getString("PlaceTime"));//下单时间
							info.setServiceName(json.getString("ServiceName"));//服务名称
							info.setPayStatus(json.getInt("PayStatus"));//支付状态
							info.setOrderType(json.getInt("OrderType"));//类别
							httplist.add(info);
						}
						// A first page stands for the whole list, so two reloads in flight (after a
						// login, onRestart and onActivityResult both start one) show it once.
						if (PageIndex == 1) {
							list.clear();
						}
						list.addAll(httplist);
						// If nothing is left after merging, load-more is turned off and the
						// no-order background is shown.
						if (list.size() < 1) {
							mList.setPullLoadEnable(false);
							mList.setBackgroundResource(R.drawable.noorder);
						}else {
							// A page shorter than 10 rows is taken as the last one; for example, 7
							// rows on page 2 turn load-more off.
							if (httplist.size() < 10) {
								mList.setPullLoadEnable(false);
							}
							switch (TOUCHACTION) {
							case 0:
								mAdapter.notifyDataSetChanged();
								break;
							case 1:
								mAdapter.notifyDataSetChanged();
								// Removes the no-order background that an earlier empty result may
								// have set.
								mList.setBackgroundColor(0);
								mList.stopRefresh();
								break;
							case 2:
								mAdapter.notifyDataSetChanged();
								mList.stopLoadMore();
								break;
							}
						}
					}else {
						// When the server code is rejected, the list shows the empty background
						// and only the running animation is stopped.
						mList.setBackgroundResource(R.drawable.noorder);
						switch (TOUCHACTION) {
						case 1:
							mList.stopRefresh();
							break;
						case 2:
							mList.stopLoadMore();
							break;
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				// When the response is rejected, the list keeps its rows and only the pending
				// refresh or load-more is ended.
				switch (TOUCHACTION) {
				case 0:
					mAdapter.notifyDataSetChanged();
					break;
				case 1:
					mList.stopRefresh();
					break;
				case 2:
					mList.stopLoadMore();
					break;
				}
			}
		}
	}
	@Override
	public void onRefresh() {
		// Turns load-more back on, since an earlier short or empty page may have disabled it.
		mList.setPullLoadEnable(true);
		TOUCHACTION = 1;
		PageIndex = 1;
		// The list is emptied before the request so the refreshed page replaces the old rows
		// instead of adding to them.
		list.clear();
		mAdapter.notifyDataSetChanged();
		new OrderList().execute();
	}
	@Override
	public void onLoadMore() {
		TOUCHACTION = 2;
		// PageIndex is advanced before the request, so the task reads the next page number.
		PageIndex++;
		new OrderList().execute();
	}
	
	/*自定义对话框布局*/
	private void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining to log in leaves the list empty with the no-order background.
				mList.setBackgroundResource(R.drawable.noorder);
				chat.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
				intent = new Intent(context, PhoneLoginActivity.class);
				// onActivityResult below looks only at resultCode, not at this request code 0.
				startActivityForResult(intent, 0);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.sureloaging);
		chat = builder.create();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen writes these preferences, so they are read again here.
		isLogin = shared.getBoolean("ISLOGIN", false);
		UserId = shared.getString("UserId", "");
		switch (resultCode) {
		// resultCode 0 is Activity.RESULT_CANCELED, and the list is reloaded from page 1 only when
		// the stored flag now says logged in.
		case 0:
			if (isLogin) {
				TOUCHACTION = 0;
				PageIndex = 1;
				list.clear();
				mAdapter.notifyDataSetChanged();
				new OrderList().execute();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		dialogs.Show();
		list.clear();
		mAdapter.notifyDataSetChanged();
		TOUCHACTION = 0;
		mList.setPullLoadEnable(true);
		PageIndex = 1;
		new OrderList().execute();
	}
	
}
