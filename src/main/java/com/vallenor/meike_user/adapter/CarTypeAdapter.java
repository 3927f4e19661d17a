/*
 * Lists the car models of one brand, each row showing only the name of the CarType at that
 * position. Row views are inflated once and reused, and ViewHolderForAdapter keeps the name view
 * in the row's tag.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.CarType;

import java.util.List;

/**
 * A brand's models.
 */
public class CarTypeAdapter extends BaseAdapter {
	private Context context;
	private List<CarType> list;

	public CarTypeAdapter(Context context, List<CarType> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; the null parent means the row
		// is not attached here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cartypeitem, null);
		}
		((TextView) ViewHolderForAdapter.get(convertView, R.id.itemname)).setText(list.get(position).getCarTypeName());
		return convertView;
	}
}
