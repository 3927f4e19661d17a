/*
 * Shows complaint options as checkboxes whose checked state is stored back into each Evalueate as
 * CHECK_TRUE or CHECK_FALSE. Each box's background drawable follows the stored flag, both when the
 * row is bound and after a click.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Evalueate;

import java.util.List;

/**
 * 投诉页面投诉选项的适配器
 *
 */
public class ComplainAdapter extends BaseAdapter {

	private List<Evalueate> list;
	private Context context;

	/**
	 * One holder, created once, is set as the tag of every row, so its check field points at the
	 * box of the row bound last.
	 */
	private ViewHolder holder;

	public ComplainAdapter(List<Evalueate> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.holder = new ViewHolder();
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
		View v = null;
		if (null == v) {
			v = LayoutInflater.from(context).inflate(R.layout.complain_item,
					null);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Evalueate eva = list.get(position);
		// Overwrites the shared holder's box with this row's box.
		holder.check = (CheckBox) v.findViewById(R.id.checkBoxc);
		holder.check.setText(eva.getContent());
		if (eva.getCheck() == Evalueate.CHECK_TRUE) {
			holder.check.setChecked(true);
			holder.check.setBackgroundResource(R.drawable.evaluationnor_true);
		} else {
			holder.check.setChecked(false);
			holder.check.setBackgroundResource(R.drawable.evaluationnor);
		}
		// A CompoundButton toggles, running the checked-change listener, before it calls the click
		// listener, so the flag read here is already updated and the background matches the new
		// state.
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (eva.getCheck() == Evalueate.CHECK_TRUE) {
					v.setBackgroundResource(R.drawable.evaluationnor_true);
				} else {
					v.setBackgroundResource(R.drawable.evaluationnor);
				}
			}
		});
		// Attached after setChecked above, so binding a row does not rewrite its flag.
		holder.check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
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
