/*
 * Shows a bottom sheet with year, month and day wheels preset from a date string, and keeps the
 * day wheel's length matched to the chosen month. On confirm it sends the picked date to the
 * server in the background. The dialog stays open while the request runs; it closes, and the
 * target text shows the date, only when both ToastUtil checks of the reply pass. Each
 * selectDateDialog call builds a new dialog and replaces the stored text and user id.
 */
package com.vallenor.meike_user.utils;

import android.app.Dialog;
import android.content.Context;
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

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Bottom picker for the birthday: year, month and day wheels. Confirm saves the date for the
 * user on the server and, once it is saved, shows it in the given text.
 */
public class ShowBirthDayPicker {
	/**
	 * Year wheel position 0 is 1940, so a year equals FIRST_YEAR plus the position; for example,
	 * position 50 is 1990.
	 */
	private static final int FIRST_YEAR = 1940;
	private Context context;
	private Dialog dialog;
	private WheelView1 year, month, day;
	private TextView text;
	private String UserId, birthday;
	private ToastUtil util;
	private MyDialogs dg;

	public ShowBirthDayPicker(Context context) {
		this.context = context;
		util = new ToastUtil(context);
		dg = new MyDialogs(context, "正在修改");
	}

	public void selectDateDialog(TextView text, String current, String UserId) {
		this.text = text;
		this.UserId = UserId;
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.picker_date, null);
		dialog.setContentView(view);
		year = (WheelView1) view.findViewById(R.id.year);
		month = (WheelView1) view.findViewById(R.id.month);
		day = (WheelView1) view.findViewById(R.id.day);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		year.setAdapter(new NumberAdapter(context, numbers(FIRST_YEAR, thisYear, "年")));
		month.setAdapter(new NumberAdapter(context, numbers(1, 12, "月")));
		// These defaults are used when current cannot be parsed. Parsing stops at the first
		// failure, so "1985-07-3" keeps 1985 and 7 but falls back to day 1, since substring(0, 2)
		// throws on "3".
		int y = 1990, m = 1, d = 1;
		try {
			String[] parts = current.split("-");
			y = Integer.parseInt(parts[0]);
			m = Integer.parseInt(parts[1]);
			d = Integer.parseInt(parts[2].substring(0, 2).trim());
		} catch (Exception e) {
		}
		// Clamped so later years select this year and earlier ones select 1940.
		year.setSelection(Math.max(0, Math.min(y, thisYear) - FIRST_YEAR), false);
		month.setSelection(m - 1, false);
		setDays(d);
		for (WheelView1 wheel : new WheelView1[] { year, month, day }) {
			wheel.setUnselectedAlpha(0.5f);
		}
		// The listener is registered after the initial selections, but the wheel posts its
		// notices, so it still runs once after the dialog is built; it rebuilds the day wheel and
		// keeps the current day where the month allows.
		TosAdapterView.OnItemSelectedListener changeMonth = new TosAdapterView.OnItemSelectedListener() {
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				setDays(day.getSelectedItemPosition() + 1);
			}

			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		};
		year.setOnItemSelectedListener(changeMonth);
		month.setOnItemSelectedListener(changeMonth);
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.OK).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				birthday = String.format("%d-%02d-%02d", FIRST_YEAR + year.getSelectedItemPosition(),
						month.getSelectedItemPosition() + 1, day.getSelectedItemPosition() + 1);
				dg.Show();
				new SendBirthdayTask().execute(birthday);
			}
		});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Fills the day wheel with the days of the chosen month, keeping the day where it can.
	 */
	private void setDays(int selected) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(FIRST_YEAR + year.getSelectedItemPosition(), month.getSelectedItemPosition(), 1);
		// Calendar months are zero-based like the wheel position, so February (position 1) of 2000
		// gives 29 days; a day of 31 then selects min(31, 29) = 29.
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setAdapter(new NumberAdapter(context, numbers(1, days, "日")));
		day.setSelection(Math.min(selected, days) - 1, false);
	}

	private static String[] numbers(int from, int to, String unit) {
		String[] out = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			out[i - from] = i + unit;
		}
		return out;
	}

	class SendBirthdayTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return WebResponse.EditUserBirthday(params[0], UserId, context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dg.Dismiss();
			if (util.MsgToast(result)) {
				try {
					if (util.CodeToast(new JSONObject(result).getInt("code"))) {
						dialog.dismiss();
						text.setText(birthday);
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
