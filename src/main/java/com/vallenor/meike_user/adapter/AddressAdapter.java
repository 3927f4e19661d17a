/*
 * Binds the user's saved addresses to list rows, each with contact name, masked phone, address
 * with optional postcode, region, a default checkbox and edit and delete buttons. Edit starts the
 * modify screen through the host activity with request code 3. Delete, except on the default row,
 * asks for confirmation in a ChatWindow and then runs the caller's AsyncTask with the row index as
 * a string. Ticking the default box runs GetDefaultAddress, which sends the address id and stored
 * user id and, on success, leaves only that row checked and refreshes the list.
 */
package com.vallenor.meike_user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.activity.W_ModifyAddressActivity;
import com.vallenor.meike_user.bean.AddressInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.ChatWindow.Builder;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:地址详细adapter
 *
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private List<AddressInfo> list;
	private Activity activity;

	private SharedPreferences sp;
	/**
	 * Overwritten by each getView call, so it holds the phone of the row bound most recently.
	 */
	private String TelNum;
	private String UserAddressId;
	private MToast toast;
	private MyDialogs dialog;
	private ToastUtil util;
	/**
	 * Supplied by the caller and run with the row index when a delete is confirmed; like any
	 * AsyncTask instance, it can be executed only once.
	 */
	private AsyncTask<String, Void, String> task;
	private ChatWindow chatWindow;

	public AddressAdapter(Context context, List<AddressInfo> list,
			Activity activity, MToast toast,
			AsyncTask<String, Void, String> task) {
		super();
		this.context = context;
		this.task = task;
		this.list = list;
		this.toast = toast;
		this.util = new ToastUtil(context);
		this.activity = activity;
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
		// v starts as null, so every call inflates a new row and builds a fresh holder.
		View v = null;
		ViewHolder holder;
		if (null == v) {
			v = LayoutInflater.from(context).inflate(R.layout.address_item,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name1);
			holder.telNum = (TextView) v.findViewById(R.id.telnum);
			holder.address = (TextView) v.findViewById(R.id.address1);
			holder.defaultAddress = (CheckBox) v
					.findViewById(R.id.radioButton2);
			holder.editAddress = (Button) v.findViewById(R.id.button4);
			holder.delAddress = (Button) v.findViewById(R.id.button3);
			holder.location = (TextView) v.findViewById(R.id.location);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The default row's box is made unclickable, so tapping cannot untick it.
		if (list.get(position).isChecked()) {
			holder.defaultAddress.setChecked(true);
			holder.defaultAddress.setClickable(false);
		} else {
			holder.defaultAddress.setChecked(false);
		}

		String province = list.get(position).getProvince();
		String city = list.get(position).getCity();
		String area = list.get(position).getArea();
		String address = list.get(position).getAddress();
		String postCode = list.get(position).getPostCode();

		holder.name.setText(list.get(position).getContactor());
		TelNum = list.get(position).getPhone();
		// Keeps the first three characters and everything from index 7, e.g. "13812345678" becomes
		// "138****5678"; a phone shorter than 7 characters makes substring throw.
		holder.telNum.setText(TelNum.substring(0, 3) + "****"
				+ TelNum.substring(7, TelNum.length()));
		// A postcode is appended in parentheses only when it is non-null and non-empty, e.g.
		// "addr(123456)".
		if (postCode != null && !postCode.equals("")) {
			holder.address.setText(address + "(" + postCode + ")");
		} else {
			holder.address.setText(address);
		}
		holder.location.setText(province + "  " + city + "  " + area);

		holder.editAddress.setTag(position);
		holder.editAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						W_ModifyAddressActivity.class);
				intent.putExtra("AddressInfo", list.get(position));
				// Request code 3 lets the host activity's onActivityResult recognise the return
				// from the modify screen.
				activity.startActivityForResult(intent, 3);
			}
		});
		holder.delAddress.setTag(position);
		holder.delAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the index back from the button's tag, which was set to this row's position
				// above.
				int position = Integer.parseInt(v.getTag().toString());
				if (list.get(position).isChecked()) {
					toast.Show("默认地址禁止删除");
				} else {
					showChatWindow(position);
				}
			}
		});
		holder.defaultAddress.setTag(position);
		// A final copy so the listener can read the box's state.
		final ViewHolder currentHolder = holder;
		holder.defaultAddress
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton btn,
							boolean value) {
						// Only ticking sends a request; unticking does nothing.
						if (currentHolder.defaultAddress.isChecked()) {
							new GetDefaultAddress()
									.execute(position + "");
						}
					}
				});
		return v;
	}

	private class GetDefaultAddress extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read again in onPostExecute to mark the new default row.
		 */
		int position = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			String pos = params[0];
			position = Integer.parseInt(pos);

			String UserAddressId = list.get(position).getUserAddressId();
			// The user id comes from the "USERMESSAGE" preferences and falls back to an empty
			// string.
			sp = context.getSharedPreferences("USERMESSAGE",
					Context.MODE_PRIVATE);
			String UserId = sp.getString("UserId", "");
			try {
				json.put("UserAddressId", UserAddressId);
				json.put("UserId", UserId);
				// If building the JSON throws, result stays an empty string and goes to
				// onPostExecute unchanged.
				result = WebResponse.getSetDefaultAddress(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Parses the reply only when MsgToast accepts the result. On an accepted code, every
			// row is cleared and then this row is set, so exactly one row is marked default before
			// the list redraws.
			if (util.MsgToast(result)) {
				try {
					JSONObject jb = new JSONObject(result);
					int code = jb.getInt("code");
					if (util.CodeToast(code)) {
						toast.Show("默认地址设置成功");
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setChecked(false);
						}
						list.get(position).setChecked(true);
						notifyDataSetChanged();
					} else {
						util.CodeToast(code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a confirm dialog for deleting the row at position; the back button only closes it,
	 * and confirm closes it and runs the caller's task with the index as a string.
	 */
	public void showChatWindow(int position) {
		final String pos = position + "";
		Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// chatWindow is assigned below, before the dialog is shown, so it is set by the
				// time any button can be pressed.
				chatWindow.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
				task.execute(pos);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_delete_message);
		chatWindow = builder.create();
		chatWindow.show();
	}

	public class ViewHolder {
		private TextView name;
		private TextView telNum;
		private TextView address;
		private CheckBox defaultAddress;
		private Button editAddress;
		private Button delAddress;
		private TextView location;
	}
}
