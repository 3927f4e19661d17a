/*
 * Shows a bottom-anchored wheel dialog of the customer's usable coupons for one shop and service,
 * and records the confirmed coupon in static fields of a booking activity. showCouponPicker builds
 * the dialog and its listeners and starts GetCustCouponList. That task sends ServiceId, ShopId and
 * the stored UserId to the server, then on the main thread fills the parallel coupons array and
 * list, sets the wheel adapter and shows the dialog. The constructor's type picks the target: 1
 * writes W_BookingActivity, 2 writes W_Booking_PayActivity, and any other value writes neither.
 * Field data carries the highlighted row's label from the selection listener to the confirm
 * handler.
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
import com.vallenor.meike_user.activity.W_BookingActivity;
import com.vallenor.meike_user.activity.W_Booking_PayActivity;
import com.vallenor.meike_user.adapter.NumberAdapter;
import com.vallenor.meike_user.bean.CouponInfo;
import com.vallenor.meike_user.http.WebResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCouponPicker {
	Context context;
	private Dialog dialog;
	private View view_dialog;
	private SharedPreferences sp;
	private String ServiceId;// 服务id
	private String ShopId; // 门店id
	private TextView cancel;
	private TextView confirm;
	/**
	 * Wheel row labels; coupons[i] always matches list.get(i), and the last slot holds the "不使用"
	 * option.
	 */
	private String[] coupons;
	private String[] couponsId;
	private WheelView1 couponWheel;
	private NumberAdapter couponsAdapter;
	private ToastUtil util;
	/**
	 * Label of the current row, set to the first coupon on load and then by the selection
	 * listener; the confirm handler shows it in the caller's TextView.
	 */
	private String data = "";
	private List<CouponInfo> list = new ArrayList<CouponInfo>();
	private ServicePriceInterface servicePriceInterface;
	private int type = 0;// 1 booking, 2 booking pay

	public ShowCouponPicker(Context context, String ShopId, String ServiceId, ServicePriceInterface servicePriceInterface, int type) {
		couponWheel = null;
		this.context = context;
		util = new ToastUtil(context);
		this.ShopId = ShopId;
		this.ServiceId = ServiceId;
		this.servicePriceInterface = servicePriceInterface;
		this.type = type;
	}

	public void showCouponPicker(final TextView text) {

		dialog = new Dialog(context, R.style.dialog);
		view_dialog = LayoutInflater.from(context).inflate(R.layout.wheel_coupon, null);
		dialog.setContentView(view_dialog);
		dialog.setCanceledOnTouchOutside(false);
		cancel = (TextView) view_dialog.findViewById(R.id.cancel);
		confirm = (TextView) view_dialog.findViewById(R.id.OK);
		couponWheel = (WheelView1) view_dialog.findViewById(R.id.wheel1);

		// The task's onPostExecute is posted to the main thread, so it cannot run before this
		// method returns; the listeners below are therefore attached before the adapter is set and
		// the dialog is shown.
		new GetCustCouponList().execute();

		couponWheel.setScrollCycle(false);
		couponWheel.setSelection(0, true);
		couponWheel.setUnselectedAlpha(0.5f);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves the static fields as they were.
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Because list and coupons line up, the last position picks the "不使用" entry and
				// writes empty strings. For example, with two coupons, position 2 clears all four
				// static fields.
				int position = couponWheel.getSelectedItemPosition();
				// 选择优惠券以后，保存相关信息 (an empty wheel gives -1 and keeps them)
				if (type == 1 && position >= 0) {
					W_BookingActivity.CustCouponId = list.get(position).getCustCouponId();
					W_BookingActivity.DiscountCeiling = list.get(position).getDiscountCeiling();
					W_BookingActivity.DiscountType = list.get(position).getDiscountType();
					W_BookingActivity.DiscountValue = list.get(position).getDiscountValue();
				} else if (type == 2 && position >= 0) {
					W_Booking_PayActivity.CustCouponId = list.get(position).getCustCouponId();
					W_Booking_PayActivity.DiscountCeiling = list.get(position).getDiscountCeiling();
					W_Booking_PayActivity.DiscountType = list.get(position).getDiscountType();
					W_Booking_PayActivity.DiscountValue = list.get(position).getDiscountValue();
				}
				// The label comes from data, not from position, so it reflects the last row the
				// selection listener reported or the first coupon set on load.
				String couponName = data;
				text.setText(couponName);
				if (servicePriceInterface != null) {
					// The listener gets a newly built CouponInfo rather than the selected entry,
					// so the chosen values reach the activity only through the static fields
					// written above.
					servicePriceInterface.change(new CouponInfo());
				}
			}
		});
		couponWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				((WheelTextView) view).setTextSize(20);
				// The tag is read as the view's child index; the selected row grows to 20 while
				// its direct neighbours shrink to 15, and the bounds checks keep getChildAt within
				// the visible children.
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < (count - 1)) {
					((WheelTextView) parent.getChildAt(index + 1)).setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1)).setTextSize(15);
				}
				// position is the adapter position, which indexes coupons directly.
				data = coupons[position];
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

	}

	// 获取可用优惠券
	private class GetCustCouponList extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			// If no UserId is stored, an empty string is sent as CustId.
			String UserId = context.getSharedPreferences("USERMESSAGE", Context.MODE_PRIVATE).getString("UserId", "");

			try {
				json.put("ServiceId", ServiceId);
				json.put("ShopId", ShopId);
				json.put("CustId", UserId);
				// On a JSONException, result stays "" and is still handed to onPostExecute.
				result = WebResponse.GetCustCouponList(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// MsgToast and CodeToast gate the rest; if either returns false, nothing is parsed
				// and the dialog is never shown.
				if (util.MsgToast(result)) {
					Log.e("****优惠券****", result);
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");// 错误响应码
					if (util.CodeToast(code)) {
						JSONArray array = json.getJSONArray("Data");
						// With no coupons, only a toast appears: the static fields keep their
						// earlier values and the dialog stays hidden.
						if (array.length() == 0) {
							util.toast("暂无可用优惠券");
						} else {
							// One extra slot is kept for the "不使用" option; for example, 2 coupons
							// give a length of 3.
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
								info.setDiscountType(DiscountType);
								data = coupons[0];// 默认的就是第一个
								list.add(info);
								// 默认使用优惠券的第一个
								if (type == 1) {
									W_BookingActivity.CustCouponId = list.get(0).getCustCouponId();
									W_BookingActivity.DiscountCeiling = list.get(0).getDiscountCeiling();
									W_BookingActivity.DiscountType = list.get(0).getDiscountType();
									W_BookingActivity.DiscountValue = list.get(0).getDiscountValue();
								} else if (type == 2) {
									W_Booking_PayActivity.CustCouponId = list.get(0).getCustCouponId();
									W_Booking_PayActivity.DiscountCeiling = list.get(0).getDiscountCeiling();
									W_Booking_PayActivity.DiscountType = list.get(0).getDiscountType();
									W_Booking_PayActivity.DiscountValue = list.get(0).getDiscountValue();
								}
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

							couponsAdapter = new NumberAdapter(context, coupons);
							couponWheel.setAdapter(couponsAdapter);
							// This is the only place the dialog is shown, after the adapter is in
							// place.
							dialog.show();
						}
					}
				}
			} catch (Exception e) {
				// Any missing key or malformed JSON lands here; it is printed, and the dialog
				// stays hidden.
				e.printStackTrace();
			}
		}
	}
}
