/*
 * Shows a list of Product items, each row with a name, a price, a 作用 line from the goods detail,
 * and an image loaded from the server. getView inflates and fills a new row on each call, and the
 * adapter's ImageLoader fetches the picture into it.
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
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.bean.Product;
import com.vallenor.meike_user.utils.ImageLoader;

import java.util.List;

public class Z_ProductListAdapter extends BaseAdapter {

	private ImageLoader imageloader;

	private Context context;

	private List<Product> data;

	public Z_ProductListAdapter(Context context, List<Product> data) {
		super();
		this.context = context;
		this.data = data;
		// One loader per adapter, used for every row it binds.
		imageloader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because v starts null, the block below runs on every call and each row is built fresh.
		View v = null;

		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.z_productlist_item, null);

			TextView productname = (TextView) v.findViewById(R.id.productname);
			TextView price = (TextView) v.findViewById(R.id.price);
			TextView use = (TextView) v.findViewById(R.id.use);
			ImageView shopimage = (ImageView) v.findViewById(R.id.shopimage);

			Product pd = data.get(position);

			productname.setText(pd.getGoodsName());
			// The price gets 元 appended, and the detail is prefixed with 作用:, so a detail of X
			// shows as "作用:X".
			price.setText(pd.getGoodsPrice() + "元");
			use.setText("作用:" + pd.getGoodsDetail());
			// GoodsImg must be a path relative to the server's address, since it is appended to
			// it directly.
			imageloader.DisplayImage(WebResponse.url()
					+ pd.getGoodsImg(), shopimage, false);
		}

		return v;
	}

}
