/*
 * Fills a photo grid from Grid2Info items. Each cell loads its item's image URL through
 * ImageLoader, or shows the no-picture placeholder when the URL is null or empty. Cells are
 * inflated once and reused.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Grid2Info;
import com.vallenor.meike_user.utils.ImageLoader;

import java.util.List;

/**
 * The after-work photo cells of an order; a cell without a photo stays empty.
 */
public class GridAdapter2 extends BaseAdapter {
	private Context context;
	private List<Grid2Info> list;
	private ImageLoader imageLoader;

	public GridAdapter2(Context context, List<Grid2Info> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.imageitem, null);
		}
		// Looked up with findViewById on every bind; no holder caching is used here.
		ImageView image = (ImageView) convertView.findViewById(R.id.imgView);
		String url = list.get(position).getImgUrl();
		// A null or empty URL shows the placeholder, which also clears any picture left in a
		// recycled cell.
		if (url == null || url.length() == 0) {
			image.setImageResource(R.drawable.icon_no_pictures);
		} else {
			imageLoader.DisplayImage(url, image, false);
		}
		return convertView;
	}
}
