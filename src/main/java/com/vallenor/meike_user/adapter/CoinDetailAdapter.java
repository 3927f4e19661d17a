/*
 * Lists coin history rows with service name, shop name, creation time and amount. Type "1" shows
 * the amount with a "+" sign, colours the amount and service name, and shows the extra text view.
 * Type "3" shows the amount with a "-" sign. Any other type leaves the amount view as the layout
 * defines it.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.CoinDetail;

import java.util.List;

public class CoinDetailAdapter extends BaseAdapter {

	private Context context;
	private List<CoinDetail> list;

	public CoinDetailAdapter(Context context, List<CoinDetail> list) {
		super();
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
		// Each call inflates a new row, so the colours and visibility set for a type "1" row never
		// carry over to another row.
		View v = null;
		ViewHolder holder;
		if (null == v) {
			v = LayoutInflater.from(context).inflate(R.layout.coin_detail_item, null);
			holder = new ViewHolder();
			holder.serviceName = (TextView) v.findViewById(R.id.servicename);
			holder.shopName = (TextView) v.findViewById(R.id.shopname);
			holder.balance = (TextView) v.findViewById(R.id.money);
			holder.text1 = (TextView) v.findViewById(R.id.text2);
			
			holder.createTime = (TextView)v.findViewById(R.id.date);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.serviceName.setText(list.get(position).getServiceName());
		holder.shopName.setText(list.get(position).getShopName());
		holder.createTime.setText(list.get(position).getCreateTime());
		String type = list.get(position).getType();
		// type must be non-null, since equals is called on it; e.g. balance "20" with type "1"
		// shows "+20".
		if(type.equals("1")){
			holder.balance.setText("+"+list.get(position).getBalance());
			holder.balance.setTextColor(context.getResources().getColor(R.color.s_croci));
			holder.serviceName.setTextColor(context.getResources().getColor(R.color.s_croci));
			holder.text1.setVisibility(View.VISIBLE);
		}else if(type.equals("3")){
			// Type "3" keeps the layout's default colours and leaves the extra text as it is.
			holder.balance.setText("-"+list.get(position).getBalance());
		}
		return v;
	}
	
	public class ViewHolder{
		TextView serviceName;
		TextView shopName;
		TextView balance;
		TextView text1;
		TextView createTime;
	}

}
