/*
 * Fills the all-services list from AllServiceBean items, showing each service's name and image
 * loaded through ImageLoader. A category name appears only on the first item of each run of equal
 * section numbers. Rows are inflated once and reused, and ViewHolderForAdapter caches their child
 * views.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.AllServiceBean;
import com.vallenor.meike_user.utils.ImageLoader;

import java.util.List;

/**
 * All services, sorted by category: each cell shows the service; the first cell of a section
 * also shows its category's name.
 */
public class AllServiceAdapter extends BaseAdapter {
	private Context context;
	private List<AllServiceBean> list;
	private ImageLoader imageLoader;

	public AllServiceAdapter(Context context, List<AllServiceBean> list) {
		this.context = context;
		this.list = list;
		imageLoader = new ImageLoader(context);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.all_service_item, null);
		}
		AllServiceBean item = list.get(position);
		TextView category = ViewHolderForAdapter.get(convertView, R.id.handname);
		// A row starts a section when it is row 0 or its section differs from the row above. For
		// example, sections 1,1,2 put headers on rows 0 and 2. This works only if the list is
		// stored grouped by section.
		boolean first = position == 0 || list.get(position - 1).getSection() != item.getSection();
		// Other rows get an empty string, so a recycled view does not keep an old header.
		category.setText(first ? item.getCategoryName() : "");
		((TextView) ViewHolderForAdapter.get(convertView, R.id.customname)).setText(item.getServiceName());
		imageLoader.DisplayImage(item.getServiceImg(), (ImageView) ViewHolderForAdapter.get(convertView, R.id.customimage), false);
		return convertView;
	}
}
