/*
 * Shows the user's pushed notices in a sliding list and lets the user mark several and delete them
 * together. On creation GetPushRecord reads the saved user id, fetches the records and fills
 * messageList, which every later step shares. The edit button toggles flag and the delete bar, and
 * the select-all box sets dell_all. After each such change a new SliderAdapter is built from
 * messageList and the current flags instead of updating the old one. Batch delete collects the
 * items marked TYPE_CHECKED and asks for confirmation. DelPushMessages then sends their ids and
 * removes them from messageList only after the server reports success.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.SilderListView;
import com.vallenor.meike_user.adapter.SliderAdapter;
import com.vallenor.meike_user.bean.MessageBean;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W_NoticeListActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private CheckBox checkbox_all;// 全选
	private RelativeLayout del_rel;// 删除布局
	private TextView edit, delMany;// 编辑按钮 批量删除
	private SilderListView mListView;
	private ChatWindow chatWindow;// 自定义Window
	private SliderAdapter adapter;// 自定义适配器
	private String UserId;
	private Context context;
	private ToastUtil util;
	private MyDialogs myDialog;
	/**
	 * Loaded notices in row order; each item's type records whether it is checked for deletion.
	 */
	private List<MessageBean> messageList = new ArrayList<MessageBean>();
	/**
	 * Scratch list of checked items, refilled by the delete tap and again by initArray.
	 */
	private List<MessageBean> deletelist = new ArrayList<MessageBean>();
	/**
	 * True while the list is in edit mode with the delete bar shown; every new adapter receives
	 * it.
	 */
	private Boolean flag = false;// edit编辑 or 取消的标志
	private Boolean dell_all = false;// 全选的标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticelist);
		context = this;
		util=new ToastUtil(context);
		initView();
	}

	// 初始化view
	private void initView() {
		mListView = (SilderListView) findViewById(R.id.list);
		back = (ImageView) findViewById(R.id.back);
		edit = (TextView) findViewById(R.id.editNotice);
		del_rel = (RelativeLayout) findViewById(R.id.del_rel);
		checkbox_all = (CheckBox) findViewById(R.id.checkbox_all);
		delMany = (TextView) findViewById(R.id.delMany);
		back.setOnClickListener(this);
		edit.setOnClickListener(this);
		delMany.setOnClickListener(this);
		// The fetch runs in the background, and its result reaches messageList later on the main
		// thread.
		new GetPushRecord().execute();
		checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking only sets the flag and leaves item types alone, so the new adapter
				// decides how to show them; unchecking resets every item to TYPE_NOCHECKED so no
				// earlier selection survives.
				if (isChecked) {
					dell_all = true;
				} else {
					dell_all = false;
					for (MessageBean message : messageList) {
						message.setType(MessageBean.TYPE_NOCHECKED);
					}
				}
				adapter = new SliderAdapter(context, messageList, flag,
						dell_all, checkbox_all, del_rel, edit, mListView);
				mListView.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.editNotice:
			// edit编辑 or 取消的标志
			if (flag == false) {
				edit.setTag(false);
			} else {
				edit.setTag(true);
			}
			flag = (Boolean) edit.getTag();
			if (flag == false) {
				del_rel.setVisibility(View.VISIBLE);
				flag = true;
				edit.setText("取消");
			} else {
				del_rel.setVisibility(View.GONE);
				flag = false;
				dell_all = false;
				for (MessageBean message : messageList) {
					message.setType(MessageBean.TYPE_NOCHECKED);
				}
				// If the box was checked, this fires its listener, which resets item types and
				// sets an adapter that the one built below then replaces.
				checkbox_all.setChecked(false);
				edit.setText("编辑");
			}

			adapter = new SliderAdapter(context, messageList, flag, dell_all,
					checkbox_all, del_rel, edit, mListView);
			mListView.setAdapter(adapter);
			break;
		case R.id.delMany:
			// Only counts the checked items so an empty selection is caught before the dialog; the
			// ids themselves are gathered again in initArray.
			deletelist.clear();
			for (int i = 0; i < messageList.size(); i++) {
				MessageBean message = messageList.get(i);
				if (message.getType() == MessageBean.TYPE_CHECKED) {
					JSONObject js = new JSONObject();
					deletelist.add(messageList.get(i));
				}
			}
			if (deletelist.size() == 0) {
				Toast.makeText(context, "请选择要删除的项", Toast.LENGTH_SHORT)
						.show();
			} else {
				initChatWindow1();
			}
			break;
		default:
			break;
		}
	}

	// 初始化自定义Window 批量删除选中的item
	private void initChatWindow1() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		});

		// Confirming rebuilds the adapter from the unchanged list and then starts the delete
		// request, so items leave the list only after the server replies.
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {// 批量删除
				chatWindow.dismiss();
				// 刷新列表
				adapter = new SliderAdapter(context, messageList, flag,
						dell_all, checkbox_all, del_rel, edit, mListView);
				mListView.setAdapter(adapter);
				new DelPushMessages().execute();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_delete_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * 初始化上传数据
	 * 
	 * @return
	 */
	private JSONArray initArray() {
		// Builds one {"Id": id} object per checked item, in list order, and refills deletelist
		// with the same items; with items "a" and "c" checked it yields [{"Id":"a"},{"Id":"c"}].
		// Exceptions are swallowed, so a failure returns whatever was built so far.
		JSONArray array = new JSONArray();
		try {
			deletelist.clear();
			for (int i = 0; i < messageList.size(); i++) {
				MessageBean message = messageList.get(i);
				if (message.getType() == MessageBean.TYPE_CHECKED) {
					JSONObject js = new JSONObject();
					js.put("Id", message.getId());
					array.put(js);
					deletelist.add(messageList.get(i));
				}
			}
		} catch (Exception e) {
		}
		return array;
	}

	/**
	 * 批量删除选中的消息
	 */
	private class DelPushMessages extends AsyncTask<String, Void, String> {
		// The messages this task sent, kept apart from deletelist, which a later tap refills.
		private List<MessageBean> sent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// initArray runs on the background thread and reads messageList and the item types as
			// they stand at that moment.
			JSONArray array = initArray();
			// Copied right after initArray, so it holds exactly the items whose ids go into this
			// request.
			sent = new ArrayList<MessageBean>(deletelist);
			String result = WebResponse.DelPushMessages(array, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// MsgToast checks the raw reply and CodeToast its code; only when both pass are items
			// removed and edit mode reset.
			if(util.MsgToast(result)){
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(util.CodeToast(code)){
						// 从列表中移除已删除的消息
						for (int i = 0; i < sent.size(); i++) {
							// Removal is by object rather than index, so positions shifting during
							// the loop do not matter.
							messageList.remove(sent.get(i));
						}
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
								.show();
						del_rel.setVisibility(View.GONE);
						edit.setText("编辑");
						flag = false;
						dell_all = false;
						checkbox_all.setChecked(false);
						// 刷新列表
						adapter = new SliderAdapter(context, messageList, flag,
								dell_all, checkbox_all, del_rel, edit, mListView);
						mListView.setAdapter(adapter);
						// Once the list is empty, the edit button and delete bar are hidden and
						// the no-message background is shown.
						if (messageList.size() == 0) {
							edit.setVisibility(View.GONE);
							mListView.setBackgroundResource(R.drawable.nomessage);
							del_rel.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
		}
	}

	/**
	 * 请求消息推送记录
	 * 
	 * @paramName CustId 用户ID
	 */
	private class GetPushRecord extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog = new MyDialogs(context, "正在加载...");
			myDialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if building the request fails; parsing "" in onPostExecute then throws a
			// JSONException, which is caught there.
			String result = "";
			JSONObject json = new JSONObject();
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					MODE_MULTI_PROCESS);
			// Uses the id saved under "UserId" in the USERMESSAGE preferences, or an empty string
			// if none was saved.
			UserId = shard.getString("UserId", "");
			try {
				json.put("CustId", UserId);
				result = WebResponse.GetPushRecord(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog closes before parsing, so it goes away even when the reply is not valid
			// JSON.
			myDialog.Dismiss();
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (util.CodeToast(code)) {
					JSONArray pushList = json.getJSONArray("Data");
					// An empty Data array shows the no-message background and hides the edit
					// button; an adapter is still set over the empty list.
					if (pushList.length() == 0) {
						mListView.setBackgroundResource(R.drawable.nomessage);
						edit.setVisibility(View.GONE);
					} else {
						edit.setText("编辑");
						for (int i = 0; i < pushList.length(); i++) {
							MessageBean item = new MessageBean();
							JSONObject temp = pushList.getJSONObject(i);
							String CreateTimeString = temp
									.getString("CreateTimeString");
							String Content = temp.getString("Content");
							String SourceType = temp.getString("SourceType");
							String Id = temp.getString("Id");
							item.setCreateTimeString(CreateTimeString);
							item.setContent(Content);
							item.setId(Id);
							item.setSourceType(SourceType);
							// Items are appended to messageList rather than replacing its
							// contents.
							messageList.add(item);
						}
					}
					adapter = new SliderAdapter(context, messageList, flag,
							dell_all, checkbox_all, del_rel, edit, mListView);
					mListView.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
