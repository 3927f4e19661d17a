/*
 * Lists shop notices with title, date and content, limiting the content to two lines unless the
 * notice's position is in the open set. getView reads that set for both the line limit and the
 * toggle's label. Each row's toggle flips its position in the set and redraws the list.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Notice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A shop's notices: title, date and the text in two lines, opened to its full text by "展开".
 */
public class Z_NoticeListAdapter extends BaseAdapter {
	private Context context;
	private List<Notice> list;
	/**
	 * Holds list positions, not notices, of expanded rows; it starts empty, so every row begins
	 * collapsed.
	 */
	private Set<Integer> open = new HashSet<Integer>();

	public Z_NoticeListAdapter(Context context, List<Notice> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.z_noticelist_item, null);
		}
		Notice n = list.get(position);
		((TextView) ViewHolderForAdapter.get(convertView, R.id.notice_name)).setText(n.getMsgTitle());
		((TextView) ViewHolderForAdapter.get(convertView, R.id.notice_date)).setText(n.getMsgTime());
		TextView content = ViewHolderForAdapter.get(convertView, R.id.content);
		content.setText(n.getMsgContent());
		// Integer.MAX_VALUE lifts the limit. Setting it on every bind also resets a recycled row
		// that was expanded for another position.
		content.setMaxLines(open.contains(position) ? Integer.MAX_VALUE : 2);
		TextView spread = ViewHolderForAdapter.get(convertView, R.id.spread);
		spread.setText(open.contains(position) ? "收起" : "展开");
		spread.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// remove returns false when the position was not open, so this one test both
				// closes an open row and otherwise opens it.
				if (!open.remove(position)) {
					open.add(position);
				}
				// Rebuilds the rows so the new line limit and label take effect.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
