/*
 * Shows the user's messages in a plain ListView. initView binds an adapter over list, which starts
 * with three empty MessageInfo items, and then starts GetMessageList. The task sends the stored
 * UserId to WebResponse.getMessageList. onPostExecute appends one MessageInfo per entry of the
 * reply's data array, with its title and content, and then notifies the adapter. Fetched messages
 * therefore always follow the three initial items.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.MessageListAdapter;
import com.vallenor.meike_user.bean.MessageInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W_MessageCenterActivity extends Activity implements View.OnClickListener {

	private ListView mlist;
	private ImageView back;
	private MessageListAdapter madapter;
	private Context context;
	private List<MessageInfo> list = new ArrayList<MessageInfo>();
	private ToastUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		context = this;
		util = new ToastUtil(context);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.vip_message_back);
		mlist = (ListView) findViewById(R.id.messagelist);
		back.setOnClickListener(this);
		// Placeholder entries
		for (int i = 0; i < 3; i++) {
			MessageInfo info = new MessageInfo();
			list.add(info);
		}
		madapter = new MessageListAdapter(context, list);
		mlist.setAdapter(madapter);
		// Started only after the adapter is bound, so the notify call in onPostExecute refreshes a
		// list that is already attached.
		new GetMessageList().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_message_back:
			finish();
			break;

		default:
			break;
		}
	}

	private class GetMessageList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("UserId", getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS).getString("UserId", ""));
				result = WebResponse.getMessageList(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The reply is parsed only if MsgToast accepts it and CodeToast accepts its code. The
			// array is read under the lowercase key data. If one entry is malformed, the entries
			// before it stay in list but notifyDataSetChanged is skipped.
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {
						JSONArray messageList = json.getJSONArray("data");
						for (int i = 0; i < messageList.length(); i++) {
							JSONObject temp = messageList.getJSONObject(i);
							MessageInfo info = new MessageInfo();
							String msgTitle = temp.getString("MsgTitle");
							info.setMsgTitle(msgTitle);
							String msgConent = temp.getString("MsgConent");
							info.setMsgConent(msgConent);
							list.add(info);
						}
						madapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
