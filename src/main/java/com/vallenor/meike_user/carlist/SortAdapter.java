/*
 * Sections are keyed by the char code of each brand's first sort letter, not by an index into
 * getSections: getSectionForPosition yields that code, getPositionForSection finds its first row,
 * and getView compares the two to decide whether a row opens its letter. The list is used in the
 * order given, so a letter's brands share one header only if already sorted together, e.g. by
 * PinyinComparator.
 */
package com.vallenor.meike_user.carlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Brand;

import java.util.List;

/**
 * The brands in letter order; the first brand of a letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<Brand> list;

	public SortAdapter(Context context, List<Brand> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		// E.g. letters A, B, B: row 2 has section 66 ('B'), whose first row is 1, so row 2 hides
		// its header.
		boolean first = position == getPositionForSection(getSectionForPosition(position));
		catalog.setVisibility(first ? View.VISIBLE : View.GONE);
		catalog.setText(list.get(position).getSortLetters());
		((TextView) convertView.findViewById(R.id.title)).setText(list.get(position).getBrandName());
		return convertView;
	}

	public Object[] getSections() {
		return SideBar.letters;
	}

	/**
	 * The first position whose sort letter starts with the given character, or -1.
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, repeated for every row drawn.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		// Sort letters must be non-empty, since charAt(0) throws on an empty string.
		return list.get(position).getSortLetters().charAt(0);
	}
}
