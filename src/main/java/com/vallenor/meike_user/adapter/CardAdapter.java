/*
 * Lists cards as rows with price, card type name and a single-choice checkbox. Checking one row's
 * box clears the choice flag on every other card and refreshes the list. Tapping a row's detail
 * text loads that card's type id into one shared CardDataWindow popup, which is shown at the
 * bottom centre of parentview.
 */
package com.vallenor.meike_user.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Card;
import com.vallenor.meike_user.utils.CardDataWindow;

import java.util.List;

/**
 * 卡项管理适配器
 */
public class CardAdapter extends BaseAdapter {
	
	private Context context;
	private List<Card> list;
	private View parentview;
	private CardDataWindow pop;
	
	public CardAdapter(Context context,List<Card> list,View parentview){
		this.context = context;
		this.list = list;
		this.parentview = parentview;
		// Casting context requires the adapter to be built with an Activity; all rows share this
		// one popup.
		pop = new CardDataWindow((Activity)context,null);
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// v starts as null, so a new row is inflated on each call.
		View v = null;
		ViewHolder holder;
		if(null == v){
			v = LayoutInflater.from(context).inflate(R.layout.card_item, null);
			holder = new ViewHolder();
			holder.card_data1 = (TextView)v.findViewById(R.id.card_data1);
			holder.price = (TextView)v.findViewById(R.id.price);
			holder.select = (CheckBox)v.findViewById(R.id.checkBox1);
			holder.cardname = (TextView)v.findViewById(R.id.cardname);
			v.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.price.setText(list.get(position).getChargeAmt());
		holder.cardname.setText(list.get(position).getCardTypeName());
		// The box is set before its listener is attached, so
		// binding does not change the data.
		if(list.get(position).getChoose()==Card.TYPE_CHOSE){
			holder.select.setChecked(true);
		}else{
			holder.select.setChecked(false);
		}
		
		holder.select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking row 2 while row 0 is chosen clears every card, marks row 2, and redraws
				// so row 0 shows unticked. Unticking only clears this card, which can leave no
				// card chosen.
				if(isChecked){
					for(int i=0;i<list.size();i++){
						list.get(i).setChoose(Card.TYPE_UNCHOSE);
					}
					list.get(position).setChoose(Card.TYPE_CHOSE);
					notifyDataSetChanged();
				}else{
					list.get(position).setChoose(Card.TYPE_UNCHOSE);
				}
			}
		});
		
		holder.card_data1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String CardId = list.get(position).getCardTypeId();
				// The shared popup is reloaded with this card's id before it is shown.
				pop.setView(CardId);
				pop.showAtLocation(parentview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		return v;
	}

	public class ViewHolder{
		TextView card_data1;
		TextView price;
		CheckBox select;
		TextView cardname; //卡名称
	}
}
