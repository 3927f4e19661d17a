/*
 * Shows each Evalueate entry as a checkbox row and keeps the entry's check flag in step with the
 * box. getView sets text, checked state and background from the entry, then attaches listeners
 * that write user toggles back to the entry and swap the background.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Evalueate;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

	private List<Evalueate> list;
	private Context context;
	/**
	 * A single holder shared by all rows; each getView points its check field at the newest row's
	 * box, so it refers only to the last bound row.
	 */
	private ViewHolder holder;

	public EvaluateAdapter(List<Evalueate> list, Context context) {
		this.list = list;
		this.context = context;
		holder = new ViewHolder();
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
			v = LayoutInflater.from(context).inflate(R.layout.z_evaluate_item,
					null);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		final Evalueate eva = list.get(position);
		holder.check = (CheckBox) v.findViewById(R.id.checkBox);
		holder.check.setText(eva.getContent());
		if (eva.getCheck() == Evalueate.CHECK_TRUE) {
			holder.check.setChecked(true);
			holder.check.setBackgroundResource(R.drawable.evaluationnor_true);
		} else {
			holder.check.setChecked(false);
			holder.check.setBackgroundResource(R.drawable.evaluationnor);
		}
		// CompoundButton toggles before calling the click listener, so when onClick runs the
		// change listener below has already stored the new state and the background matches it.
		holder.check.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (eva.getCheck() == Evalueate.CHECK_TRUE) {
					v.setBackgroundResource(R.drawable.evaluationnor_true);
				} else {
					v.setBackgroundResource(R.drawable.evaluationnor);
				}
			}
		});

		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					eva.setCheck(Evalueate.CHECK_TRUE);
				} else {
					eva.setCheck(Evalueate.CHECK_FALSE);
				}
			}
		});
		return v;
	}

	public class ViewHolder {
		CheckBox check;
	}
}
