/*
 * Fills the home-screen service grid from TopService items, showing each name and loading its
 * image URL through ImageLoader. An item with its flag set gets a bundled icon instead of a
 * downloaded image. Cells are inflated once and reused, and ViewHolderForAdapter caches their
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
import com.vallenor.meike_user.bean.TopService;
import com.vallenor.meike_user.utils.ImageLoader;

import java.util.List;

/**
 * The home grid: each service's image and name; the flagged last cell is "全部服务".
 */
public class TopserviceAdapter extends BaseAdapter {
	private List<TopService> list;
	private Context context;
	private ImageLoader imageLoader;

	public TopserviceAdapter(List<TopService> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_act_gridview, null);
		}
		TopService service = list.get(position);
		// Cached in the row's tag by ViewHolderForAdapter, so later binds skip findViewById.
		ImageView img = ViewHolderForAdapter.get(convertView, R.id.img);
		((TextView) ViewHolderForAdapter.get(convertView, R.id.itemname)).setText(service.getServiceName());
		// Both branches set the image, so a recycled cell never keeps the previous service's
		// picture.
		if (service.isFlag()) {
			img.setImageResource(R.drawable.icon_all_service);
		} else {
			imageLoader.DisplayImage(service.getServiceImg(), img, false);
		}
		return convertView;
	}
}
