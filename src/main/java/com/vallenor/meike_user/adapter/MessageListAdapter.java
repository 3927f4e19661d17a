/*
 * Binds each MessageInfo's title and content into a reused message row. Rows are inflated only
 * when none can be recycled, and ViewHolderForAdapter caches the two text views in the row's tag,
 * so later binds skip findViewById.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.MessageInfo;

import java.util.List;

/**
 * The message centre's rows: title and text.
 */
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInfo> list;

	public MessageListAdapter(Context context, List<MessageInfo> list) {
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
		// Recycled rows just have both texts replaced, which also overwrites whatever the previous
		// message showed.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.messagelist_item, null);
		}
		((TextView) ViewHolderForAdapter.get(convertView, R.id.messagename)).setText(list.get(position).getMsgTitle());
		((TextView) ViewHolderForAdapter.get(convertView, R.id.messageinfo)).setText(list.get(position).getMsgConent());
		return convertView;
	}
}
