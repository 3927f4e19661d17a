/*
 * Lists expense-detail entries as rows with date, detail, signed amount and a type icon, plus a
 * group header above the first row of each date group. getView fills the row and asks needTitle
 * whether the entry starts a new group by comparing its group label with the previous entry's.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.ExpandchildInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *费用明细列表适配器 
 *
 */
public class ExpandableAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced by the constructor's argument.
	 */
	private List<ExpandchildInfo> list = new ArrayList<ExpandchildInfo>();
	private Context context;

	public ExpandableAdapter(final List<ExpandchildInfo> list, Context context) {
		this.context = context;
		this.list = list;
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
		View v = null;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.expand_child_item, null);
		}
		TextView group_data = ViewHolderForAdapter.get(v, R.id.group_data);
		TextView child_data = ViewHolderForAdapter.get(v, R.id.child_data);
		TextView child_type = ViewHolderForAdapter.get(v, R.id.child_type);
		TextView child_money = ViewHolderForAdapter.get(v, R.id.child_money);
		TextView line = ViewHolderForAdapter.get(v, R.id.line);
		ImageView image = ViewHolderForAdapter.get(v, R.id.image);
		child_data.setText(""+list.get(position).getUsageDate());
		child_money.setText(list.get(position).getUsagePrice());
		int type = list.get(position).getUsageType();
		child_type.setText(list.get(position).getUsageDetail());
		// The price string must be non-empty; a leading "+" selects the first color, anything else
		// the second.
		if (list.get(position).getUsagePrice().substring(0, 1).equals("+")) {
			child_money.setTextColor(Color.parseColor("#53bc85"));
		} else {
			child_money.setTextColor(Color.parseColor("#EB6419"));
		}

		// Types other than 1, 2 and 3 leave the image background as the layout sets it.
		if (type == 2) {
			image.setBackgroundResource(R.drawable.icon_card_record);

		} else if (type == 3) {
			image.setBackgroundResource(R.drawable.icon_coupon_records);

		} else if (type == 1) {
			image.setBackgroundResource(R.drawable.icon_balance_record);
		}
		if (needTitle(position)) {
			group_data.setText(list.get(position).getUsageDateGroup());
			line.setVisibility(View.VISIBLE);
			group_data.setVisibility(View.VISIBLE);
		} else {
			group_data.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Position 0 always gets a header; a later row gets one only when its group label and the
	 * previous row's are both non-null and differ. For groups A, A, B headers show at positions 0
	 * and 2; a null label on either side hides the header.
	 */
	private boolean needTitle(int position) {
		if (position == 0) {
			return true;
		} else if (position < 0) {
			return false;
		} else {
			ExpandchildInfo currentEntity = (ExpandchildInfo) getItem(position);
			ExpandchildInfo previousEntity = (ExpandchildInfo) getItem(position
					- 1);
			if (currentEntity == null || previousEntity == null) {
				return false;
			}
			String currentTitle = currentEntity.getUsageDateGroup();
			String previousTitle = previousEntity.getUsageDateGroup();
			if ((previousTitle == null) || (currentTitle == null)) {
				return false;
			} else if (currentTitle.equals(previousTitle)) {
				return false;
			} else {
				return true;
			}
		}
	}
}
