/*
 * Lists MessageBean notifications in swipeable SliderView rows. Each row carries a checkbox for
 * batch selection and a delete holder that removes that one message through the server. Checked
 * rows are tracked in two places, as positions in isCheckMap and as the TYPE_CHECKED type on each
 * bean, and the delete task rebuilds the map from the beans after each removal. The edit button,
 * delete bar and list view are passed in so the adapter can change them once the list empties.
 * flag and dell_all are fixed at construction and decide checkbox visibility and select-all.
 */
package com.vallenor.meike_user.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.MessageBean;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderAdapter extends BaseAdapter{

	private static final int SPREAD_STATE = 2;
	private static final int SHRINK_UP_STATE = 1;
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 1;
	private static int mState = SHRINK_UP_STATE;
	private TextView edit;
	private List<MessageBean> mList;
	private CheckBox checkBox_all;
	private RelativeLayout del_rel;
	private ListView mListView;
	private LayoutInflater mInflater;
	/**
	 * Keys are row positions, not message ids, so they go stale whenever a message is removed;
	 * DelPushMsg rebuilds them from the beans.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private Context context;
	private Boolean flag;
	private ToastUtil util;
	private int pos;
	private Boolean dell_all;
	public SliderAdapter(Context context, List<MessageBean> mList,
			Boolean flag,Boolean dell_all,CheckBox check_all,RelativeLayout del_rel,TextView edit,ListView mlistview) {

		this.context = context;
		this.flag = flag;
		this.dell_all = dell_all;
		this.mList = mList;
		this.checkBox_all = check_all;
		this.del_rel = del_rel;
		this.edit = edit;
		this.mListView = mlistview;
		util = new ToastUtil(context);
		// The context must be an Activity, since it is cast to one to get the inflater.
		mInflater = ((Activity)context).getLayoutInflater();

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row arrives as the SliderView built on an earlier call, with its ViewHolder
		// in the tag, so the item layout is inflated and its views found only once per row.
		SliderView slideView = (SliderView) convertView;
		final MessageBean item = mList.get(position);
		ViewHolder holder;
		if(slideView == null) {
			View itemView = mInflater
					.inflate(com.vallenor.meike_user.R.layout.noticelist_item, null);
			slideView = new SliderView(context);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		slideView.shrink();
		holder.Content.setText(item.getContent());
		holder.CreateTimeString.setText(item.getCreateTimeString());

		// The old listener is removed first because a reused checkbox still carries it, and
		// setChecked below would otherwise fire it for a state restored from the map rather than
		// for a user tap.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setTag(position);
		// Rows with no entry in the map are shown unchecked, since the map holds only checked
		// positions.
		if(isCheckMap!=null && isCheckMap.containsKey(position))
			holder.checkBox.setChecked(isCheckMap.get(position));
		else
			holder.checkBox.setChecked(false);

		// 监听checkBox并根据原来的状态来设置新的状态
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// Checking stores the position and marks the bean checked. Unchecking removes the
				// position and marks it unchecked.
				int position = Integer.parseInt(buttonView.getTag().toString());
				if (isChecked) 
				{
					isCheckMap.put(position, isChecked);
					mList.get(position).setType(MessageBean.TYPE_CHECKED);
				} else
				{
					isCheckMap.remove(position);
					mList.get(position).setType(MessageBean.TYPE_NOCHECKED);
				}
			}
		});
		// Source types "1", "2", "3" and "10" each get their own button label, and any other value
		// falls back to 其他. getSourceType must not return null, since equals is called on its
		// result.
		if(item.getSourceType().equals("1")){
			holder.btn.setText("订单");
		}else if(item.getSourceType().equals("2")){
			holder.btn.setText("消费");
		}else if(item.getSourceType().equals("3")){
			holder.btn.setText("活动");
		}else if(item.getSourceType().equals("10")){
			holder.btn.setText("客服");
		}else{
			holder.btn.setText("其他");
		}
		//单选
		if(flag){
			// When flag is false, the checkbox keeps whatever visibility the layout or an earlier
			// bind gave it.
			holder.checkBox.setVisibility(View.VISIBLE);  
		}
		//全选
		if (dell_all) {
			// With dell_all set, every bind shows this row checked and marks every bean in the
			// list checked.
			holder.checkBox.setChecked(true);
			// The listener is already attached, so the setChecked(true) call above also records
			// this position in isCheckMap if the box was unchecked. This loop marks every bean, so
			// a later delete rebuilds the map with every remaining position.
			for(int i = 0;i<mList.size();i++){
				mList.get(i).setType(MessageBean.TYPE_CHECKED);
			}
		}
		// The click copies this position into pos, which DelPushMsg reads when it is made.
		holder.deleteHolder.setTag(Integer.valueOf(position));
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					pos = Integer.parseInt(v.getTag().toString());
					new DelPushMsg().execute();
			}
		});
		return slideView;
	}

	/**
	 * Holds the row's views, found by id on the SliderView after the item layout has been set into
	 * it.
	 */
	private static class ViewHolder {
		public ViewGroup deleteHolder;
		public CheckBox checkBox;
		public TextView CreateTimeString;
		public TextView Content;
		public Button btn;
		ViewHolder(View view) {
			btn= (Button) view.findViewById(R.id.button2);
			Content = (TextView) view.findViewById(R.id.content);
			CreateTimeString = (TextView) view.findViewById(R.id.time);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		}
	}

	/**
	 * Converts a string to full-width form. A space (32) becomes the ideographic space 12288, and
	 * every other char below 127 is shifted up by 65248, so 'A' (65) becomes 65313, the full-width
	 * A. Chars of 127 and above are left as they are.
	 */
	public static String ToSBC(String input) { 
		char[] c = input.toCharArray(); 
		for (int i = 0; i < c.length; i++) { 
			if (c[i] == 32) { 
				c[i] = (char) 12288; 
				continue; 
			} 
			if (c[i]<127) 
				c[i] = (char) (c[i] + 65248); 
		} 
		return new String(c); 
	}
	//删除推送
	public class DelPushMsg extends AsyncTask<String, Void, String> {
		// The entry tapped, taken when the task is made, so a later tap cannot change it.
		private final MessageBean item = mList.get(pos);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject json;
			String Id;
			String result = "";
			try {
				json = new JSONObject();
				Id = item.getId();
				json.put("Id", Id);
				result = WebResponse.DelPushMsg(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// MsgToast and CodeToast gate each step: the result is parsed only when MsgToast
				// accepts the raw string, and the row is removed only when CodeToast accepts the
				// code field.
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						// Removing the object rather than index pos finds the right entry even if
						// another delete has shifted the list in the meantime.
						mList.remove(item);
						isCheckMap.clear();
						// Positions after the removed row shift down by one, so the map is rebuilt
						// from the beans' types. For example, with messages at 0, 1 and 2 and only
						// 2 checked, deleting 0 leaves the checked message at position 1, and the
						// map becomes {1=true}.
						for (int i = 0; i < mList.size(); i++) {
							if (mList.get(i).getType() == MessageBean.TYPE_CHECKED) {
								isCheckMap.put(i, true);
							}
						}
						notifyDataSetChanged();
						// When the last message is gone, the edit button and delete bar are hidden
						// and the list shows the nomessage background instead.
						if (mList.size() == 0) {
							edit.setVisibility(View.GONE);
							mListView.setBackgroundResource(R.drawable.nomessage);
							del_rel.setVisibility(View.GONE);
						}
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
