/*
 * Shows the user's cars as rows with a masked plate, engine number, color and approval-dependent
 * controls, and runs server calls to set the default car or delete one. getView wires the buttons:
 * edit opens W_ModifyCarsActivity for a result, modify opens W_ModifyProcess, delete confirms
 * through showChatWindow then runs GetDelCar, and checking the default box runs GetDefaultCar.
 * Each task calls WebResponse in the background and, on success, changes the shared list and calls
 * notifyDataSetChanged so rows rebind.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.activity.W_ModifyCarsActivity;
import com.vallenor.meike_user.activity.W_ModifyProcess;
import com.vallenor.meike_user.bean.GarageInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageAdapter extends BaseAdapter {

	private List<GarageInfo> list;
	private String CustomerCarId;
	private Context context;
	private String CarTypeId;
	private String CarBrandId;
	private String isDefault;
	private String CarColor;
	private String CarNO;
	private String EngineNumber;
	private Activity activity;
	private TextView count;
	private MToast toast;
	private ToastUtil util;
	private MyDialogs dialog;
	private SharedPreferences sp;
	/**
	 * Kept as a field so the button listeners created in showChatWindow can dismiss the window
	 * that is built after them.
	 */
	private ChatWindow chatWindow;

	public GarageAdapter(Context context, List<GarageInfo> list,
			Activity activity, MToast toast, TextView count) {
		this.context = context;
		this.list = list;
		this.toast = toast;
		util = new ToastUtil(context);
		this.activity = activity;
		this.count = count;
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

	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		View v = null;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.garage_item, null);
			holder = new ViewHolder();
			holder.carType = (TextView) v.findViewById(R.id.cartype);
			holder.carNo = (TextView) v.findViewById(R.id.carnum);
			holder.engineNo = (TextView) v.findViewById(R.id.carfdjnum);
			holder.carColor = (TextView) v.findViewById(R.id.carcolor);
			holder.defaultCar = (CheckBox) v.findViewById(R.id.radioButton1);
			holder.editCar = (Button) v.findViewById(R.id.button2);
			holder.delCar = (Button) v.findViewById(R.id.button1);
			holder.modify = (Button) v.findViewById(R.id.modify);
			holder.rel = (RelativeLayout) v.findViewById(R.id.rel_edit);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (list.get(position).isChecked()) {
			holder.defaultCar.setChecked(true);
			// The default car's box cannot be clicked, so it cannot be unchecked; another car
			// becomes default only when its own box is checked and the server accepts.
			holder.defaultCar.setClickable(false);
		} else {
			holder.defaultCar.setChecked(false);
		}

		CustomerCarId = list.get(position).getCustomerCarId();
		CarTypeId = list.get(position).getCarTypeId();
		CarBrandId = list.get(position).getCarBrandId();
		isDefault = list.get(position).getIsDefault();
		CarColor = list.get(position).getCarColor();

		String IsApprove = list.get(position).getIsApprove();
		String Status = list.get(position).getStatus();

		// Status "0" hides the edit area and any other status shows it, though the approval checks
		// below may override this.
		if (Status.equals("0")) {
			holder.rel.setVisibility(View.GONE);
		} else {
			holder.rel.setVisibility(View.VISIBLE);
		}

		// Empty approval hides modify; "3" with status "1" shows both; "1" hides modify and shows
		// the edit area; any other value shows modify and hides the edit area. Both strings must
		// be non-null since equals is called on them.
		if (IsApprove.equals("")) {
			holder.modify.setVisibility(View.GONE);
		} else {
			if (IsApprove.equals("3") && Status.equals("1")) {
				holder.modify.setVisibility(View.VISIBLE);
				holder.rel.setVisibility(View.VISIBLE);
			} else if (IsApprove.equals("1")) {
				holder.modify.setVisibility(View.GONE);
				holder.rel.setVisibility(View.VISIBLE);
			} else {
				holder.modify.setVisibility(View.VISIBLE);
				holder.rel.setVisibility(View.GONE);
			}
		}
		holder.carType.setText(list.get(position).getCarBrandName() + "-"
				+ list.get(position).getCarType());
		String cno = list.get(position).getCarNO();
		// Keeps the first character, replaces the next two with "**" and keeps the rest, so
		// "ABC1234" becomes "A**1234"; a plate shorter than three characters throws.
		CarNO = cno.substring(0, 1) + "**"
				+ cno.substring(3, cno.length());
		holder.carNo.setText(CarNO);

		if (list.get(position).getEngineNumber() != null
				&& !list.get(position).getEngineNumber().equals("")) {
			holder.engineNo.setText(list.get(position).getEngineNumber());
		} else {
			holder.engineNo.setText("--");
		}
		if (CarColor != null && !CarColor.equals("")) {
			holder.carColor.setText(CarColor);
		} else {
			holder.carColor.setText("--");
		}
		holder.editCar.setTag(position);
		holder.editCar.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				Intent intent = new Intent(context, W_ModifyCarsActivity.class);
				intent.putExtra("CarInfo", list.get(position));
				activity.startActivityForResult(intent, 0);
			}
		});

		holder.delCar.setTag(position);
		holder.delCar.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				// The default car cannot be deleted; any other car goes through the confirmation
				// window first.
				if (list.get(position).isChecked()) {
					toast.Show("默认车辆禁止删除");
				} else {
					showChatWindow(position);
				}

			}
		});

		holder.defaultCar.setTag(position);
		final ViewHolder currentHolder = holder;
		// Attached after setChecked above, so binding a row does not fire it; only a later change
		// to checked starts the request, and unchecking does nothing.
		holder.defaultCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					
					public void onCheckedChanged(CompoundButton btn,
							boolean value) {
						if (currentHolder.defaultCar.isChecked()) {
							new GetDefaultCar().execute(position + "");
						}
					}
				});

		holder.modify.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				Intent intent = new Intent(context, W_ModifyProcess.class);
				intent.putExtra("CarId",list.get(position).getCustomerCarId());
				context.startActivity(intent);
			}
		});
		return v;
	}

	public class ViewHolder {
		private TextView carType;
		private TextView carNo;
		private TextView engineNo;
		private TextView carColor;
		private CheckBox defaultCar;
		private Button delCar, editCar, modify;
		private RelativeLayout rel;
	}

	/**
	 * Marks the car at the given position as default on the server, sending its CustomerCarId with
	 * the UserId from the USERMESSAGE preferences, or an empty string if none is stored.
	 */
	private class GetDefaultCar extends AsyncTask<String, Void, String> {
		int position = 0;

		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 参数0: position <br>
		 */
		
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			String pos = params[0];
			// Stored in the task so onPostExecute on the main thread knows which item to mark.
			position = Integer.parseInt(pos);
			String CustomerCarId = list.get(position).getCustomerCarId();
			sp = context.getSharedPreferences("USERMESSAGE",
					Context.MODE_PRIVATE);
			String UserId = sp.getString("UserId", "");
			try {
				json.put("CustomerCarId", CustomerCarId);
				json.put("UserId", UserId);
				result = WebResponse.getSetDefault(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Local state changes only when MsgToast accepts the response and CodeToast accepts
			// its code; a JSON error leaves the list untouched.
			if (util.MsgToast(result)) {
				try {
					int code = new JSONObject(result).getInt("code");
					if (util.CodeToast(code)) {
						toast.Show("默认车辆设置成功");
						// Every flag is cleared before the chosen one is set, so one car is marked
						// default after the rebind.
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setChecked(false);
						}
						list.get(position).setChecked(true);
						GarageAdapter.this.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the car at the given position on the server while a progress dialog shows, then
	 * removes it from the list.
	 */
	private class GetDelCar extends AsyncTask<String, Void, String> {
		int position = 0;

		
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new MyDialogs(context, "正在删除...");
			dialog.Show();
		}

		/**
		 * 参数0: position <br>
		 */
		
		protected String doInBackground(String... params) {
			String result = "";
			String pos = params[0];
			position = Integer.parseInt(pos);
			JSONObject json = new JSONObject();
			String CustomerCarId = list.get(position).getCustomerCarId();
			try {
				json.put("CustomerCarId", CustomerCarId);
				result = WebResponse.getDelCar(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked so the dialog also closes on failure.
			dialog.Dismiss();
			if (util.MsgToast(result)) {
				try {
					int code = new JSONObject(result).getInt("code");
					if (util.CodeToast(code)) {
						// Removes by the position captured at start; the count label is then
						// refreshed from the new list size.
						list.remove(position);
						count.setText("您已添加" + list.size() + "台车辆,最多可添加5台");
						GarageAdapter.this.notifyDataSetChanged();
						toast.Show("删除成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
	/**
	 * Builds a confirmation window where confirm closes it and starts GetDelCar with the position
	 * as a string, and back only closes it.
	 */
	public void showChatWindow(int position) {

		final String pos = position + "";
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		});

		builder.setConfirmButton(
				new DialogInterface.OnClickListener() {

					
					public void onClick(DialogInterface dialog, int which) {
						chatWindow.dismiss();
						new GetDelCar().execute(pos);
					}
				}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.dialog_delete_message);
		chatWindow = builder.create();
		chatWindow.show();
	}
}
