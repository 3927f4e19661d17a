/*
 * Shows a list of Shop entries with name, address, distance, a business-status label over a
 * translucent background, a member-card badge, new and hot badges, and a picture. Each call to
 * getView inflates a new row, sets only what differs from the layout defaults, and loads the image
 * through the adapter's ImageLoader.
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
import com.vallenor.meike_user.bean.Shop;
import com.vallenor.meike_user.utils.ImageLoader;

import java.util.List;

public class Z_ShopListAdapter extends BaseAdapter{
	
	private ImageLoader imageloader;

	private Context context;

	private List<Shop> data;

	public Z_ShopListAdapter(Context context, List<Shop> data) {
		super();
		this.context = context;
		this.data = data;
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
		// Because v starts null, every call builds and fills a new row.
		View v = null;

		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.z_shoplist_item, null);

			TextView  shopName	   = (TextView) v.findViewById(R.id.shopname);
			TextView  shopaddress  = (TextView) v.findViewById(R.id.shopaddress);
			TextView  away = (TextView) v.findViewById(R.id.away);
			TextView  shopstatus = (TextView) v.findViewById(R.id.shopstatus);
			ImageView image = (ImageView) v.findViewById(R.id.shopimage);
			ImageView iscard = (ImageView) v.findViewById(R.id.iscard);
			ImageView isnew = (ImageView) v.findViewById(R.id.shopimage_new);
			ImageView ishot = (ImageView) v.findViewById(R.id.hot);
			ImageView DisScan = (ImageView) v.findViewById(R.id.share);

			away.setText(data.get(position).getAway()+"公里");
			shopName.setText(data.get(position).getShopName());
			shopaddress.setText(data.get(position).getShopAddress());
			// An alpha of 150 out of 255 leaves the status background a little over half opaque.
			shopstatus.getBackground().setAlpha(150);
			// IsMember is checked for null and must equal "1" for the card badge to appear.
			if(data.get(position).getIsMember() != null && data.get(position).getIsMember().equals("1")){
				iscard.setVisibility(View.VISIBLE);
			}
			
			// Status 1, 2 and 3 map to the 正在营业, 正在休息 and 暂停营业 labels; any other value keeps the
			// layout's text.
			if (data.get(position).getStatus()==1) {
				shopstatus.setText("正在营业");
			}else if (data.get(position).getStatus()==2) {
				shopstatus.setText("正在休息");
			}else if (data.get(position).getStatus()==3) {
				shopstatus.setText("暂停营业");
			}

			// ShopImg is passed to the loader as it is, without the WebResponse.url() prefix that
			// the product list adds.
			imageloader.DisplayImage( data.get(position).getShopImg(), image, false);

			String RecommendLabel = data.get(position).getRecommendLabel();
			// A label such as "2" shows only the hot badge. getRecommendLabel must not return null
			// here.
			String[] temp = RecommendLabel.split(",");
			for(int i = 0;i<temp.length;i++){
				if(temp[i].equals("1"))
					isnew.setVisibility(View.VISIBLE);
				else if(temp[i].equals("2"))
					ishot.setVisibility(View.VISIBLE);
			}
		}
		return v;
	}  

}
