/*
 * Shows each PushMessageCenter entry as a row with a category title and its content text. getView
 * inflates a new pushmessage_item layout on every call and picks the title from the entry's source
 * type.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.PushMessageCenter;

import java.util.List;

public class PushMessageAdapter extends BaseAdapter{
	private Context context;
	private List<PushMessageCenter> data;

	public PushMessageAdapter(Context context,List<PushMessageCenter> data) {
		super();
		this.context = context;
		this.data = data;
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
	public View getView(int position, View view, ViewGroup group) {
		View v = LayoutInflater.from(context).inflate(R.layout.pushmessage_item, null);
		TextView messagename = (TextView) v.findViewById(R.id.messagename);
		TextView messageinfo = (TextView) v.findViewById(R.id.messageinfo);
		// Source type 1 gives the 订单消息 title and type 2 gives 消费消息. Any other value leaves the
		// title as the layout defines it.
		switch (data.get(position).getSourceType()) {
		case 1:
			messagename.setText("订单消息");
			break;
		case 2:
			messagename.setText("消费消息");
			break;
		}
		messageinfo.setText(data.get(position).getContent());
		return v;
	}

}
