/*
 * Shows a bottom dialog with one wheel of three sex labels and keeps the current label in data.
 * Confirm shows a "修改中" progress dialog and starts SendSexTask. That task maps the label to a
 * number and sends it with UserId through WebResponse.EditUserSex off the UI thread. Its result
 * handler closes the progress dialog, and only if ToastUtil accepts both the raw result and its
 * JSON "code" does it close the picker and write the label into the TextView.
 */
package com.vallenor.meike_user.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.NumberAdapter;
import com.vallenor.meike_user.http.WebResponse;

import org.json.JSONObject;

public class ShowSexPicker {
	Context context;
	private String[] sex = { "男", "女", "保密"};
	private SharedPreferences sp;
	/**
	 * Starts at the first label, matching the wheel's initial selection at position 0.
	 */
	private String data = "男";
	private Dialog dialog;
	private View view_dialog;
	private NumberAdapter sexAdapter;
	private TextView cancel;
	private TextView confirm;
	private WheelView1 sexWheel = null;//性别轮盘
	private String UserId;
	private TextView text;
	private ToastUtil util;
	private MyDialogs dg;

	public ShowSexPicker(Context context, String UserId) {
		this.context = context;
		this.UserId = UserId;

		dg = new MyDialogs(context, "修改中");
		util = new ToastUtil(context);

	}

	public void showSexPicker(TextView text) {
		dialog = new Dialog(context, R.style.dialog);
		this.text = text;
		view_dialog = LayoutInflater.from(context).inflate(R.layout.wheel_coupon,
				null);
		dialog.setContentView(view_dialog);
		dialog.setCanceledOnTouchOutside(false);
		cancel = (TextView) view_dialog.findViewById(R.id.cancel);
		confirm = (TextView) view_dialog.findViewById(R.id.OK);
		sexWheel = (WheelView1) view_dialog.findViewById(R.id.wheel1);

		sexWheel.setScrollCycle(false);
		sexAdapter = new NumberAdapter(context, sex);
		sexWheel.setAdapter(sexAdapter);
		sexWheel.setSelection(0, true);
		((WheelTextView) sexWheel.getSelectedView())
				.setTextSize(20);
		sexWheel.setUnselectedAlpha(0.5f);
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dg.Show();
				// The label is passed at click time. onPostExecute, however, shows data as it is
				// when the request finishes.
				new SendSexTask().execute(data);
			}

		});

		sexWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				((WheelTextView) view).setTextSize(20);
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < count - 1) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}

				// The position indexes the same sex array the adapter was built from.
				data = sex[position];
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
				data = "男";
			}
		});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	class SendSexTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Maps "女" to 0, "男" to 1 and "保密" to 2; any other label keeps the starting value 0.
			int sexno = 0;
			if (params[0].equals("女"))
				sexno = 0;
			else if (params[0].equals("男")) {
				sexno = 1;
			} else if (params[0].equals("保密")) {
				sexno = 2;
			}
			String result = WebResponse.EditUserSex(sexno, UserId,
					context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dg.Dismiss();
			// A failed MsgToast check, a JSON parse error or a missing "code" leaves the picker
			// open and the text unchanged. The exception is caught and nothing more is done.
			if (util.MsgToast(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					if (util.CodeToast(code)) {
						dialog.dismiss();
						text.setText(data);
					}

				} catch (Exception e) {

				}

			}

		}

	}

}
