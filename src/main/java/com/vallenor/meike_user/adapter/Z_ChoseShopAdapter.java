/*
 * Lists shops for choosing one to book, showing name, distance, address, badges and a check mark.
 * The ShopId given at construction marks its matching shop as selected on the Shop bean itself,
 * and the check mark follows each bean's select flag.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Shop;

import java.util.List;

/**
 * 预约门店适配器
 */


public class Z_ChoseShopAdapter extends BaseAdapter  {

	private List<Shop> list;

	private Context context;

	/**
	 * Id of the shop chosen earlier; when it is null, no shop is marked from it.
	 */
	private String ShopId;
	
	public Z_ChoseShopAdapter(Context context, List<Shop> list, String ShopId) {
		this.context = context;
		this.ShopId = ShopId;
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
		// Because v starts null, each call inflates a new row with a new holder, and every row
		// starts from the layout's default visibilities; the steps below only set what differs
		// from them.
		View v = null;
		ViewHolder holder;
		  	if (v == null) { 
			v = LayoutInflater.from(context).inflate(R.layout.z_shopchose_item, null);
				holder = new ViewHolder();
				v.setTag(holder);
		}	else {
			holder = (ViewHolder) convertView.getTag();
		}
			holder.check= (CheckBox) v.findViewById(R.id.checkBox3);
			holder.address = (TextView) v.findViewById(R.id.address);
			holder.away = (TextView) v.findViewById(R.id.away);
			holder.bao = (ImageView) v.findViewById(R.id.bao);
			holder.ren = (ImageView) v.findViewById(R.id.ren);
			holder.isnew = (ImageView) v.findViewById(R.id.isnew);
			holder.hot = (ImageView) v.findViewById(R.id.hot);
			holder.share = (ImageView) v.findViewById(R.id.share);
			holder.shopname = (TextView) v.findViewById(R.id.shopname);

			holder.shopname.setText(list.get(position).getShopName());
			// Distance is shown with 公里 appended to the value of getAway().
			holder.away.setText(list.get(position).getAway()+"公里");
			holder.address.setText(list.get(position).getShopAddress());
			// IsBail 1 hides the bao badge. The ren badge shows when either IsEnterprise or
			// IsPersonal is 1.
			if (list.get(position).getIsBail()==1) {
				holder.bao.setVisibility(View.GONE);
			}
			if (list.get(position).getIsEnterprise()==1) {
				holder.ren.setVisibility(View.VISIBLE);
			}else if (list.get(position).getIsPersonal()==1) {
				holder.ren.setVisibility(View.VISIBLE);
			}
			if(list.get(position).getIsShareVip().equals("1")){
				holder.share.setVisibility(View.VISIBLE);
			}
			// The match is written into the bean, so the shop stays selected in the list after
			// this row is bound.
			if (this.ShopId!=null&&this.ShopId.equals(list.get(position).getShopId())) {
				list.get(position).setSelect(true);
			}
			if (list.get(position).isSelect()) {
				holder.check.setVisibility(View.VISIBLE);
			}else {
				holder.check.setVisibility(View.GONE);
			}
			// RecommendLabel is a comma-separated list: "1,2" shows both the isnew and hot badges,
			// and other values are ignored. The label must not be null.
			String[] temp = list.get(position).getRecommendLabel().split(",");
			for(int i = 0;i<temp.length;i++){
				if(temp[i].equals("1"))
					holder.isnew.setVisibility(View.VISIBLE);
				else if(temp[i].equals("2"))
					holder.hot.setVisibility(View.VISIBLE);
			}
		
		return v;
	}
	public class ViewHolder {
		
		TextView shopname;
		TextView away; 
		TextView address;
		CheckBox check;
		ImageView bao,ren,isnew,hot,share;
	}
		

}
