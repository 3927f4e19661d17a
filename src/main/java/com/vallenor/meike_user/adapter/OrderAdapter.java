/*
 * Binds a list of OrderInfo records into ListView rows, one order per row. getView inflates the
 * order_list_item layout and fills in the time, price and service name. It then sets the labels
 * and backgrounds of the status buttons from the order's type and status codes, and sets the
 * settlement button from its pay status. The constructor keeps the caller's list itself, so
 * changes to it appear only after the owner refreshes the list view.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.OrderInfo;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private Context context;
	private List<OrderInfo> list;
	public OrderAdapter(Context context, List<OrderInfo> list) {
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
		// The position doubles as the id, so an item's id changes whenever rows before it are
		// added or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because v starts null, each call inflates a new row, and every row starts from the
		// layout's default texts and visibilities; the branches below only set what differs from
		// them.
		View v  = null;
		if (v==null) {
			v = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
		}  
		
		TextView PlaceTime  = ViewHolderForAdapter.get(v, R.id.data);  
		TextView OrderPrice = ViewHolderForAdapter.get(v, R.id.money); 
		TextView ServiceName= ViewHolderForAdapter.get(v, R.id.type);
		
		TextView jiesuan = ViewHolderForAdapter.get(v, R.id.jiesuan);
		TextView  shouli = ViewHolderForAdapter.get(v,R.id.shouli); 
		TextView  pingjia = ViewHolderForAdapter.get(v,R.id.pingjia);
		TextView  zuofei = ViewHolderForAdapter.get(v,R.id.zuofei);
		
		PlaceTime.setText(list.get(position).getPlaceTime());
		// The price is shown as text with 元 appended to whatever getOrderPrice returns.
		OrderPrice.setText(list.get(position).getOrderPrice()+"元");
		ServiceName.setText(list.get(position).getServiceName());
		
		int OrderStatus= list.get(position).getOrderStatus(); 
		int PayStatus  = list.get(position).getPayStatus();
		int OrderType  = list.get(position).getOrderType();
		
		// Type 1 with status 3 or 4 shows both buttons as not done in the order_button_no style.
		// Type 2 with status 1 to 4 marks the order accepted but not rated. Type 2 with status 5
		// marks both as done. Any type and status pair not matched by a branch keeps the layout
		// defaults.
		if (OrderType ==1&&(OrderStatus==3||OrderStatus==4)) {
			pingjia.setText("未评价");
			pingjia.setBackgroundResource(R.drawable.order_button_no);
			shouli.setText("未受理");
			shouli.setBackgroundResource(R.drawable.order_button_no);
		}else if (OrderType ==2&&(OrderStatus==1||OrderStatus==2||OrderStatus==3||OrderStatus==4)) {
			pingjia.setText("未评价");
			pingjia.setBackgroundResource(R.drawable.order_button_no);
			shouli.setText("已受理");
			shouli.setBackgroundResource(R.drawable.order_button);
		}else if (OrderType ==2&&OrderStatus==5) {
			pingjia.setText("已评价");
			pingjia.setBackgroundResource(R.drawable.order_button);
			shouli.setText("已受理");
			shouli.setBackgroundResource(R.drawable.order_button);
		}else if (OrderType ==2&&OrderStatus==8) { //保养已退款
			zuofei.setVisibility(View.VISIBLE);
			zuofei.setText("已退款");
			zuofei.setBackgroundResource(R.drawable.order_button_no);
			pingjia.setVisibility(View.GONE);
			shouli.setVisibility(View.GONE);
			jiesuan.setVisibility(View.GONE);
		}else if (OrderType ==2&&OrderStatus==9) {	//保养已作废
			zuofei.setVisibility(View.VISIBLE); 
			zuofei.setText("已作废");
			zuofei.setBackgroundResource(R.drawable.order_button_no);
			pingjia.setVisibility(View.GONE);
			shouli.setVisibility(View.GONE);
			jiesuan.setVisibility(View.GONE);
		}else if (OrderType ==1&&OrderStatus==2) {
			zuofei.setVisibility(View.VISIBLE); 
			zuofei.setText("已取消");
			zuofei.setBackgroundResource(R.drawable.order_button_no);
			pingjia.setVisibility(View.GONE);
			shouli.setVisibility(View.GONE);
			jiesuan.setVisibility(View.GONE);
		}
		 
		// This runs after the status block, so it sets jiesuan even when that button was hidden:
		// for type 2, status 8, pay 1 the row shows only 已退款, while the hidden jiesuan holds 已结算.
		// Pay statuses other than 1 or 2 keep the layout default.
		if (PayStatus==1) {
			jiesuan.setText("已结算");
			jiesuan.setBackgroundResource(R.drawable.order_button);
		}else if (PayStatus==2) {
			jiesuan.setText("未结算");
			jiesuan.setBackgroundResource(R.drawable.order_button_no);
		}
		
		return v;
	}

}
