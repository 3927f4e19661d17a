/*
 * Shows a bottom dialog with three wheels (hour, minute, day) for choosing an appointment time
 * within the shop's opening hours, which are stored in the "SHOPMESSAGE" preferences. The
 * constructor reads those hours and builds trimmed lists that hide times before the current moment
 * (or, for type 2, before a stored time). It then installs adapters and listeners and shows the
 * dialog at once. Each wheel listener rebuilds the other wheels' adapters and keeps selectedDate,
 * selectedHour and selectedMinute in step with the lists being shown. Confirm writes the chosen
 * time into the given TextView and, for type 1, posts it to the server through DelayAppointment.
 */
package com.vallenor.meike_user.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.NumberAdapter;
import com.vallenor.meike_user.http.WebResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTimePicker2 {
	/**
	 * Every opening hour from start up to but not including end, as zero-padded labels such as
	 * "09点"; filled by inithours and shown for any day after the first one offered.
	 */
	private String[] hoursArray; 
	private TextView textview;
	private String time;
	private MToast mToast;
	
	private MyDialogs dialogs;
	/**
	 * 分钟选项
	 */
	private String[] minsArray = { "00分", "10分", "20分", "30分", "40分", "50分" };
	/**
	 * 日期选项
	 */
	private String[] dateArray = { "今天", "明天", "后天" };
	/**
	 * The labels currently chosen; confirm reads the first two characters of the hour and minute
	 * labels, so they must stay in the zero-padded form.
	 */
	private String selectedHour, selectedMinute, selectedDate;
	private WheelView1 mHours = null;
	private WheelView1 mMins = null;
	private WheelView1 mDate = null;
	SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
	Context context;
	private NumberAdapter minAdapter;
	private NumberAdapter hourAdapter;
	private NumberAdapter dateAdapter;
	/**
	 * Static, so it is shared by all instances; each constructor call replaces it with the current
	 * moment, and every later time check reads that captured moment rather than the live clock.
	 */
	private static Calendar calendar = null;
	private String AppointId;

	/**
	 * Lists trimmed by hidingHour, hidingMins and hidingDate to start at the current or stored
	 * time; they fill the wheels for the first day offered.
	 */
	private String[] newHourArray;
	private String[] newMinsArray;
	private String[] newDateArray;
	/**
	 * Length of the list on the hour wheel, used by the hour listener to tell whether the last
	 * hour is selected.
	 */
	private int newHourArrayLen;

	SharedPreferences sp;
	/**
	 * 1 sends a delay request on confirm; 2 trims the lists by the day, hour and minute stored in
	 * preferences instead of by the clock.
	 */
	private int type;
	private int hour;
	private int min;
	
	/**
	 * Opening and closing hour read from preferences; the closing hour itself is never offered as
	 * a choice.
	 */
	private int onDutyHour;
	private int knockOffHour;
	
	private ToastUtil utils;
	
	private Dialog dialog;
	private TextView cancel;
	private TextView confirm;
	private View view_dialog;

	public ShowTimePicker2(final Context contexts, TextView text,
			final String AppointId, int types) {
		this.type = types;
		this.context = contexts;
		this.textview = text;
		this.AppointId = AppointId;

		sp = context.getSharedPreferences("SHOPMESSAGE", Context.MODE_PRIVATE);
		
		// The context must be an Activity, or this cast throws.
		mToast = new MToast((Activity) context);
		calendar = Calendar.getInstance();
		// inithours must run first, because the hiding methods read hoursArray and the opening and
		// closing hours it sets.
		inithours();
		newHourArray = hidingHour();
		newDateArray = hidingDate();
		newMinsArray = hidingMins();
		selectedHour = newHourArray[0];
		selectedDate = newDateArray[0];

		// Outside opening hours on today, the full minute list is the default rather than the
		// rounded-up one, as the minute wheel shows.
		if (selectedDate.equals("今天")) {
			if (getCurrentHour() < onDutyHour || getCurrentHour() >= knockOffHour)
				selectedMinute = minsArray[0];
			else
				selectedMinute = newMinsArray[0];
		} else {
			selectedMinute = minsArray[0];
		}

		newHourArrayLen = newHourArray.length;
		
		utils = new ToastUtil(context);
		dialog = new Dialog(context,R.style.dialog);
		view_dialog = LayoutInflater.from(context).inflate(R.layout.wheel_time, null);
		dialog.setContentView(view_dialog);
		dialog.setCanceledOnTouchOutside(false); //点击空白处，dialog不消失
		
		cancel = (TextView) view_dialog.findViewById(R.id.cancel);
		confirm = (TextView) view_dialog.findViewById(R.id.OK);
		mHours = (WheelView1) view_dialog.findViewById(R.id.wheel1);
		mMins = (WheelView1) view_dialog.findViewById(R.id.wheel2);
		mDate = (WheelView1) view_dialog.findViewById(R.id.wheel3);
		mHours.setScrollCycle(false);
		mMins.setScrollCycle(false);
		mDate.setScrollCycle(false);

		// Same rule as the default minute: the trimmed minutes appear only when the current hour
		// is inside opening hours.
		if (getCurrentHour() >= onDutyHour && getCurrentHour() < knockOffHour) {
			minAdapter = new NumberAdapter(context, newMinsArray);
		} else {
			minAdapter = new NumberAdapter(context, minsArray);
		}
		hourAdapter = new NumberAdapter(context, newHourArray);
		dateAdapter = new NumberAdapter(context, newDateArray);

		mHours.setAdapter(hourAdapter);
		mMins.setAdapter(minAdapter);
		mDate.setAdapter(dateAdapter);

		mHours.setSelection(0, true);
		mMins.setSelection(0, true);
		mDate.setSelection(0, true);

		((WheelTextView) mHours.getSelectedView()).setTextSize(17);
		((WheelTextView) mMins.getSelectedView()).setTextSize(17);
		((WheelTextView) mDate.getSelectedView()).setTextSize(17);

		mHours.setUnselectedAlpha(0.5f);
		mMins.setUnselectedAlpha(0.5f);
		mDate.setUnselectedAlpha(0.5f);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				hoursArray = new String[0];
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The date part comes from Utils.GetCurrentTime for the chosen day label, then the
				// first two characters of each label are joined, so "14点" and "30分" give "14:30".
				time = Utils.GetCurrentTime(selectedDate) + " "
						+ selectedHour.substring(0, 2) + ":"
						+ selectedMinute.substring(0, 2);
				textview.setText(time);
				// Only type 1 sends the chosen time to the server; the text view is updated for
				// every type.
				if (type == 1) {
					new DelayAppointment().execute();
				}
				hoursArray = new String[0];
			}
		});


		mDate.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				((WheelTextView) view).setTextSize(17);
				// The view's tag must hold its child index as an integer string; the selected item
				// is drawn at size 17 and its direct neighbours at 15.
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < (count - 1)) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}

				int pos3 = mDate.getSelectedItemPosition();
				// Any day after the first one offered has no past times to hide, so the full hour
				// and minute lists are shown and their first entries become the selection.
				if(pos3 != 0){
					selectedHour = hoursArray[0];
					selectedMinute = minsArray[0];
					newHourArrayLen = hoursArray.length;
					minAdapter = new NumberAdapter(context, minsArray);
					hourAdapter = new NumberAdapter(context, hoursArray);
					mHours.setAdapter(hourAdapter);
					mMins.setAdapter(minAdapter);
				}else { // 显示"今天"界面
					// Today's hours are today's list, the one the hour wheel reads back; its minutes
					// are trimmed only when the current hour is inside opening hours.
					if (getCurrentHour() >= onDutyHour && getCurrentHour() < knockOffHour) {
						selectedMinute = newMinsArray[0];
						selectedHour = newHourArray[0];
						minAdapter = new NumberAdapter(context, newMinsArray);
						hourAdapter = new NumberAdapter(context, newHourArray);
						
					}else {
						selectedMinute = minsArray[0];
						selectedHour = newHourArray[0];
						minAdapter = new NumberAdapter(context, minsArray);
						hourAdapter = new NumberAdapter(context, newHourArray);
					}
					newHourArrayLen = newHourArray.length;
					mHours.setAdapter(hourAdapter);
					mMins.setAdapter(minAdapter);
				}
				// pos3 indexes newDateArray, which starts at 明天 when today was dropped, so the
				// label always matches the shown list.
				selectedDate = newDateArray[pos3];
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});
		mHours.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				((WheelTextView) view).setTextSize(17);
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < (count - 1)) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}

				int pos1 = mHours.getSelectedItemPosition();
				int pos3 = mDate.getSelectedItemPosition();
				
				// Recomputed from the date wheel so the checks below use its current position.
				selectedDate = newDateArray[pos3];

				// Only the first and last shown hours may need a restricted minute list. The first
				// hour of today keeps the rounded-up minutes, and the last hour, unless it is also the
				// first, offers the full list.
				if ((pos1 == 0) || (pos1 == newHourArrayLen - 1)) {
					if (getCurrentHour() >= onDutyHour && getCurrentHour() < knockOffHour) {
						if (selectedDate.equals(newDateArray[0])) {
							selectedMinute = newMinsArray[0];
							minAdapter = new NumberAdapter(context, newMinsArray);
						}else {
							selectedMinute = minsArray[0];
							minAdapter = new NumberAdapter(context, minsArray);
						}
						mMins.setAdapter(minAdapter);
					}else {
						selectedMinute = minsArray[0];
						minAdapter = new NumberAdapter(context, minsArray);
						mMins.setAdapter(minAdapter);
					}
				} else {
					minAdapter = new NumberAdapter(context, minsArray);
					mMins.setAdapter(minAdapter);
					selectedMinute = minsArray[0];
				}
				if (pos1 != 0 && pos1 == newHourArrayLen - 1) {
					selectedMinute = minsArray[0];
					minAdapter = new NumberAdapter(context, minsArray);
					mMins.setAdapter(minAdapter);
				} 
				// The hour label is taken from the same list the hour wheel was given: the trimmed
				// list for the first day, the full list for the others.
				if (selectedDate.equals(newDateArray[0])) {
					selectedHour = newHourArray[pos1];
				}else {
					selectedHour = hoursArray[pos1];
				}
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});
		mMins.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				((WheelTextView) view).setTextSize(17);
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < (count - 1)) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}

				int pos2 = mMins.getSelectedItemPosition();
				int pos3 = mDate.getSelectedItemPosition();
				
				selectedDate = newDateArray[pos3];
				
				
				String mins;
				// Maps the minute position back to the list the minute wheel shows, which is the
				// trimmed one only for the first hour of the first day inside opening hours; at
				// 14:23 that list is 30分, 40分, 50分, so position 1 gives 40分.
				if (getCurrentHour() >= onDutyHour && getCurrentHour() < knockOffHour) {
					if (selectedHour.equals(newHourArray[0])) {
						if (selectedDate.equals(newDateArray[0])) {
							mins = newMinsArray[pos2];
						}else {
							mins = minsArray[pos2];
						}
					}else
						mins = minsArray[pos2];
				} else {
					if (selectedHour.equals(newHourArray[0])) {
						minAdapter = new NumberAdapter(context, minsArray);
					}
					mins = minsArray[pos2];
				}
				selectedMinute = mins;
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});

		// The dialog is pinned to the bottom of the screen at full width and shown at the end of
		// the constructor, so constructing the object is enough to display it.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		
		dialog.show();//将Dialog显示出来
	}

	private void inithours() {
		// Both keys must hold integer strings, since the empty default makes Integer.parseInt
		// throw; the end hour must not be below the start hour, or the array size is negative.
		String startTime_hour = sp.getString("startTime_hour", "");
		String endTime_hour = sp.getString("endTime_hour", "");
		int sh = Integer.parseInt(startTime_hour);
		int eh = Integer.parseInt(endTime_hour);
		
		onDutyHour = sh;
		knockOffHour = eh;

		int length = eh - sh;
		// 开门时间-关门时间(当天)
		hoursArray = new String[length];
		for (int i = 0; i < hoursArray.length; i++) {
			// Hours below 10 get a leading zero so every label's first two characters parse as the
			// hour; with start 9 and end 12 the list is 09点, 10点, 11点.
			if (sh < 10)
				hoursArray[i] = "0" + sh + "点";
			else
				hoursArray[i] = sh + "点";
			sh = sh + 1;
		}
	}

	public String[] hidingDate() {
		int currentHour;

		// For type 2 the stored hour replaces the clock, and a stored day of 明天 uses 24 so the
		// check below drops today whenever the closing hour is 24 or less.
		String day = sp.getString("day", "");
		if(type == 2  && day.equals("明天")){
			currentHour = 24;// 直接跳到明天
		}else if (type == 2) {// 预约单
			hour = Integer.parseInt(sp.getString("hour", ""));
			currentHour = hour;
		}else {
			currentHour = getCurrentHour();
		}

		String[] arr = null;
		
		arr = new String[dateArray.length - 1];
		// At or past closing, today is dropped and the array holds 明天 and 后天; otherwise it is
		// replaced by a copy of all three labels. The condition does not depend on j, so every
		// pass takes the same branch.
		for (int j = 0; j < dateArray.length - 1; j++) {
			if (currentHour >= knockOffHour && currentHour <= 24) {
				arr[j] = dateArray[j+1];
			} else {
				arr = dateArray.clone();
			}
		}
		return arr;
	}

	public String[] hidingHour() {
		String day = sp.getString("day", "");
		int currentHour;
		int count = 0;
		// For type 2 the stored hour must be an integer string; a stored day of 明天 uses hour 0
		// instead.
		if(type == 2 && day.equals("明天")){
			currentHour = 0;
		}else if (type == 2) {
			hour = Integer.parseInt(sp.getString("hour", ""));
			currentHour = hour;
		}else {
			currentHour = getCurrentHour();
		}
		String[] arr = null;
		// Counts the hours at or after currentHour, and hours before it reset the count, which
		// works because hoursArray is ascending; with 09点 to 17点 and currentHour 14 the count is
		// 4.
		for (int i = 0; i < hoursArray.length; i++) {
			if (currentHour >= onDutyHour && currentHour <= knockOffHour) {
				if (currentHour <= Integer.parseInt(hoursArray[i].substring(0,
						2)))
					count += 1;
				else
					count = 0;
			} else {
				count = 0;
			}
		}
		// A zero count, from an hour outside opening time or equal to the closing hour, keeps the
		// full list, returned as the same array object as hoursArray.
		if (count != 0) {
			arr = new String[count];
			int a = 0;
			for (int j = 0; j < hoursArray.length; j++) {
				if (currentHour >= onDutyHour && currentHour <= knockOffHour) {
					if (currentHour <= Integer.parseInt(hoursArray[j]
							.substring(0, 2))) {
						arr[a] = hoursArray[j];
						a += 1;
					}
				}
			}
		} else
			arr = hoursArray;
		return arr;
	}

	public String[] hidingMins() {
		String day = sp.getString("day", "");
		int currentMins;
		int count = 0;
		// For type 2 the stored minute replaces the clock, and a stored day of 明天 uses 0 so all
		// six options are kept.
		if(type == 2 && day.equals("明天") ){
			currentMins = 0;
		}else if (type == 2) {
			min = Integer.parseInt(sp.getString("min", ""));
			currentMins = min;
		}else {
			currentMins = getCurrentMins();
		}
		String[] arr = null;
		// Keeps options not below currentMins; minute 23 rounds to 30 and yields 30分, 40分, 50分. A
		// value above 50 leaves the array empty.
		for (int i = 0; i < minsArray.length; i++) {
			if (currentMins <= Integer.parseInt(minsArray[i].substring(0, 2))) {
				count += 1;
			}
		}
		arr = new String[count];
		int b = 0;
		for (int j = 0; j < minsArray.length; j++) {
			if (currentMins <= Integer.parseInt(minsArray[j].substring(0, 2))) {
				arr[b] = minsArray[j];
				b += 1;
			}
		}
		return arr;
	}

	public int getCurrentHour() {
		// Minutes 50 to 59 round up to the next hour, as getCurrentMins rounds them to 0.
		int hour  = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 10 == 5 ? 1 : 0);
		// At 14:55 this returns 15, and at 23:55 it returns 24.
		return hour;
	}

	public int getCurrentMins() {
		int min;
		// The minute is rounded up to the next ten, so 23 becomes 30 and 0..9 becomes 10. For
		// 50..59 it returns 0, which keeps every minute option of the next hour.
		if ((calendar.get(Calendar.MINUTE) / 10 == 5))
			min = 0;
		else
			min = (calendar.get(Calendar.MINUTE) / 10 + 1) * 10;
		return min;
	}

	/**
	 * Compares the hour with indexes rather than labels, so it returns the hour itself when it is
	 * below the length of hoursArray, else 0; with nine hours, hour 5 gives 5 and hour 14 gives 0.
	 */
	public int getCurrentHourPosition() {
		int currentHourPosition = 0;
		int hour = getCurrentHour();
		for (int i = 0; i < hoursArray.length; i++) {
			if (hour == i) {
				currentHourPosition = i;
			}
		}
		return currentHourPosition;
	}

	/**
	 * getCurrentMins returns only 0, 10, 20, 30, 40 or 50 while j runs 0 to 5, so only 0 can match
	 * and the result is always 0.
	 */
	public int getCurrentMinsPosition() {
		int currentMinPosition = 0;
		int mins = getCurrentMins();
		for (int j = 0; j < minsArray.length; j++) {
			if (mins == j) {
				currentMinPosition = j;
			}
		}
		return currentMinPosition;
	}

	/**
	 * Posts the appointment id and the chosen time string to the server off the UI thread, with a
	 * progress dialog shown while it runs.
	 */
	private class DelayAppointment extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("AppointId", AppointId);
				json.put("AppointmentDate", time);
				// If building the JSON fails, the empty result string is passed on to
				// onPostExecute.
				result = WebResponse.DelayAppointmentv(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogs = new MyDialogs(context, "提交中...");
			dialogs.Show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogs.Dismiss();
			// The response is parsed only when utils.MsgToast accepts it; a msg of Success shows a
			// toast and broadcasts the action fresh, and any other msg shows the message for its
			// code.
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					String msg = js.getString("msg");
					int code = js.getInt("code");
					if (msg.equals("Success")) {
						mToast.Show("推迟成功");
						Intent intent = new Intent();
						intent.setAction("fresh");
						context.sendBroadcast(intent);
					} else
						utils.CodeToast(code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
