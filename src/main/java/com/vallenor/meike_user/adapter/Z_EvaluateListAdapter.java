/*
 * Binds each Evaluate review into a reused row: nickname, star rating, creation time, content, and
 * its tag strings on one line. ViewHolderForAdapter caches each row's views in its tag, so a bind
 * only sets values.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Evaluate;

import java.util.List;

/**
 * A shop's reviews: name, stars, date, text and tags.
 */
public class Z_EvaluateListAdapter extends BaseAdapter {
	private Context context;
	private List<Evaluate> list;

	public Z_EvaluateListAdapter(Context context, List<Evaluate> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.z_evaluatelist_item, null);
		}
		// The tags are joined with two spaces, for example ["fast","clean"] becomes "fast  clean".
		Evaluate e = list.get(position);
		((TextView) ViewHolderForAdapter.get(convertView, R.id.customname)).setText(e.getNickName());
		((RatingBar) ViewHolderForAdapter.get(convertView, R.id.ratingbar)).setRating(e.getStarNum());
		((TextView) ViewHolderForAdapter.get(convertView, R.id.evaluate_date)).setText(e.getCreateTime());
		((TextView) ViewHolderForAdapter.get(convertView, R.id.content)).setText(e.getContent());
		((TextView) ViewHolderForAdapter.get(convertView, R.id.tags)).setText(TextUtils.join("  ", e.getContens()));
		return convertView;
	}
}
