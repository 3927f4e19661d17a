/*
 * Binds CouponInfo records to coupon rows, inflating a coupons_item layout and filling a
 * ViewHolder for each call. It may tint the row with a random color from R.array.color, then
 * writes the store, discount value, unit and usage text from the record at that position.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.CouponInfo;

import java.util.List;

public class CouponsAdapter extends BaseAdapter {

	/**
	 * Color strings loaded once in the constructor; each goes through Color.parseColor, so every
	 * entry must be in a format that method accepts.
	 */
	private String[] color;
	private List<CouponInfo> list;
	private Context context;

	public CouponsAdapter(Context context, List<CouponInfo> list) {
		this.context = context;
		this.list = list;
		color = context.getResources().getStringArray(R.array.color);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		View v = null;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.coupons_item, null);
			holder = new ViewHolder();
			holder.top = (TextView) v.findViewById(R.id.text1);
			holder.left = (TextView) v.findViewById(R.id.text2);
			holder.right = (TextView) v.findViewById(R.id.text5);
			holder.discount = (TextView) v.findViewById(R.id.text3);
			holder.danwei = (TextView) v.findViewById(R.id.text4);
			holder.productName = (TextView) v.findViewById(R.id.text6);
			holder.text = (TextView) v.findViewById(R.id.money_imag);
			holder.linear = (LinearLayout) v.findViewById(R.id.linear);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// random is 0 to 9 and only indexes 1 to color.length - 1 tint the row, so 0 or an index
		// past the array end keeps the layout's colors; with five colors, 1 to 4 tint and 0 or 5
		// to 9 do not.
		int random = (int) (Math.random() * 10);
		if (random > 0 && random < color.length) {
			holder.linear.setBackgroundColor(Color.parseColor(color[random]));
			holder.text.setTextColor(Color.parseColor(color[random]));
			holder.left.setTextColor(Color.parseColor(color[random]));
			holder.danwei.setTextColor(Color.parseColor(color[random]));
		}
		holder.top.setText("凭此券可在" + list.get(position).getMarkName()
				+ "门店享受优惠");
		// Type "1" shows an amount in 元 with only the use date; any other type shows 折 and the
		// discount ceiling. equals is called on the type, so a null type throws.
		if (list.get(position).getDiscountType().equals("1")) {
			holder.danwei.setText("元");
			holder.left.setText("可抵用");
			holder.right.setText(list.get(position).getUseDate() + "使用");
		} else {
			holder.danwei.setText("折");
			holder.left.setText("可享用");
			holder.right.setText("最高抵扣"
					+ list.get(position).getDiscountCeiling() + "元,"
					+ list.get(position).getUseDate() + "使用");
		}
		holder.discount.setText(list.get(position).getDiscountValue());
		holder.productName.setText(list.get(position).getProductName());
		return v;
	}

	public class ViewHolder {
		TextView top;
		TextView right;
		TextView left;
		LinearLayout linear;
		TextView discount;
		TextView danwei;
		TextView text;
		TextView productName;
	}
}
