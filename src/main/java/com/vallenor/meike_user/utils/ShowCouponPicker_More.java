/*
 * Shows the same bottom wheel of usable coupons for one shop and service, but hands the chosen
 * CouponInfo back through ServicePriceInterface instead of writing static activity fields.
 * showCouponPicker wires the dialog and listeners, then starts GetCustCouponList. That task shows
 * a loading dialog, sends ServiceId, ShopId and the stored UserId, and on the main thread rebuilds
 * the parallel coupons array and list before showing the wheel. The selection listener keeps
 * selected and data on the highlighted row, and confirm passes list.get(selected) on. With no
 * coupons, the listener instead receives a placeholder named "暂无可用优惠券" and no wheel appears.
 */
package com.vallenor.meike_user.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.NumberAdapter;
import com.vallenor.meike_user.bean.CouponInfo;
import com.vallenor.meike_user.http.WebResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCouponPicker_More {
	Context context;
	private Dialog dialog;
	private View view_dialog;
	private SharedPreferences sp;
	private String ServiceId;// 服务id
	private String ShopId; // 门店id
	private TextView cancel;
	private TextView confirm;
	private String[] coupons;
	private String[] couponsId;
	private WheelView1 couponWheel;
	private NumberAdapter couponsAdapter;
	private ToastUtil util;
	private String data = "";
	/**
	 * Index into list; reset to 0 on each load, then it follows the wheel.
	 */
	private int selected = 0;
	private List<CouponInfo> list = new ArrayList<CouponInfo>();
	private ServicePriceInterface servicePriceInterface;
	/**
	 * Loading indicator shown for the length of the request.
	 */
	private MyDialogs myDialog;


	public ShowCouponPicker_More(Context context, String ShopId, String ServiceId, ServicePriceInterface servicePriceInterface) {
		couponWheel = null;
		this.context = context;
		util = new ToastUtil(context);
		this.ShopId = ShopId;
		this.ServiceId = ServiceId;
		this.servicePriceInterface = servicePriceInterface;
		myDialog = new MyDialogs(context, "");
	}

	public void showCouponPicker(final TextView text) {

		dialog = new Dialog(context, R.style.dialog);
		view_dialog = LayoutInflater.from(context).inflate(R.layout.wheel_coupon, null);
		dialog.setContentView(view_dialog);
		dialog.setCanceledOnTouchOutside(false);
		cancel = (TextView) view_dialog.findViewById(R.id.cancel);
		confirm = (TextView) view_dialog.findViewById(R.id.OK);
		couponWheel = (WheelView1) view_dialog.findViewById(R.id.wheel1);

		couponWheel.setScrollCycle(false);
		couponWheel.setSelection(0, true);
		couponWheel.setUnselectedAlpha(0.5f);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String couponName = data;
				if (servicePriceInterface != null) {
					// Choosing the last row passes the "不使用" entry with empty id and discount
					// strings; for example, with two coupons, selected 2.
					servicePriceInterface.change(list.get(selected));// 选择后返回显示
				}
			}
		});
		couponWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				((WheelTextView) view).setTextSize(20);
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < (count - 1)) {
					((WheelTextView) parent.getChildAt(index + 1)).setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1)).setTextSize(15);
				}
				// selected and data are updated together so the confirm handler and the label
				// refer to the same row.
				selected = position;
				data = coupons[position];
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The fetch is started only after the dialog, listeners and window layout are configured.
		new GetCustCouponList().execute();
	}

	// 获取可用优惠券
	private class GetCustCouponList extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indicator is shown on the main thread before the request runs in the background.
			myDialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			String UserId = context.getSharedPreferences("USERMESSAGE", Context.MODE_PRIVATE).getString("UserId", "");

			try {
				json.put("ServiceId", ServiceId);
				json.put("ShopId", ShopId);
				json.put("CustId", UserId);
				result = WebResponse.GetCustCouponList(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// It is dismissed before any parsing, so it closes whatever the outcome, including the
			// exceptions caught below.
			myDialog.Dismiss();
			try {
				if (util.MsgToast(result)) {
					Log.e("****预约详情****", result);
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");// 错误响应码
					if (util.CodeToast(code)) {
						JSONArray array = json.getJSONArray("Data");
						if (array.length() == 0) {
							util.toast("暂无可用优惠券");
							// The listener still receives a CouponInfo so the caller can show the
							// no-coupon label; the dialog itself is not shown.
							if (servicePriceInterface != null) {
								CouponInfo info = new CouponInfo();
								info.setCouponId("");
								info.setCouponName("暂无可用优惠券");
								info.setCustCouponId("");
								info.setDiscountType("");
								servicePriceInterface.change(info);// 选择后返回显示
							}
						} else {
							// One slot per coupon plus the "不使用" option, so coupons and list stay
							// the same length.
							coupons = new String[array.length() + 1];
							// 列表与 coupons 按下标一一对应
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject temp = array.getJSONObject(i);
								CouponInfo info = new CouponInfo();
								String CouponName = temp.getString("CouponName");
								String CustCouponId = temp.getString("Id");
								String DiscountValue = temp.getString("DiscountValue");
								String DiscountCeiling = temp.getString("DiscountCeiling");
								String DiscountType = temp.getString("DiscountType");
								coupons[i] = CouponName;
								info.setCustCouponId(CustCouponId);
								info.setDiscountCeiling(DiscountCeiling);
								info.setDiscountValue(DiscountValue);
								// The name is stored on each entry here, so the listener can
								// display the coupon from the CouponInfo alone.
								info.setCouponName(CouponName);
								info.setDiscountType(DiscountType);
								list.add(info);
							}

							// 添加“不使用”选项
							coupons[array.length()] = "不使用";
							CouponInfo info = new CouponInfo();
							info.setCouponName("不使用");
							info.setCustCouponId("");
							info.setDiscountCeiling("");
							info.setDiscountValue("");
							info.setDiscountType("");
							list.add(info);

							// 第一个
							selected = 0;
							data = coupons[0];

							couponsAdapter = new NumberAdapter(context, coupons);
							couponWheel.setAdapter(couponsAdapter);
							// The wheel appears only when the server returned at least one coupon.
							dialog.show();
						}
					}
				}
			} catch (Exception e) {
				// Any missing key or malformed JSON is printed here, and the wheel stays hidden.
				e.printStackTrace();
			}

		}

	}
}
