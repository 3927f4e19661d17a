/*
 * Shows a bottom dialog with date, hour and minute wheels for picking an appointment time inside
 * the opening hours stored in the "SHOPMESSAGE" preferences, and writes the pick into a TextView.
 * The constructor reads the preferences into full hour and date lists, trims them against a clock
 * snapshot or stored values, fills the wheels and shows the dialog. Three selection listeners swap
 * wheel adapters and keep selectedDate, selectedHour and selectedMinute matching what each wheel
 * shows. On confirm the pick becomes "yyyy-MM-dd HH:mm", and for type 1 an AsyncTask posts it as a
 * delayed appointment and broadcasts "fresh" on success. inithours and initdate must run before
 * the hiding methods, since they set onDutyHour, knockOffHour, hoursArray and dateArray.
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
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.NumberAdapter;
import com.vallenor.meike_user.http.WebResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTimePicker1 {
	Context context;
	/**
	 * Every opening hour as a label such as "09点", from onDutyHour up to but excluding
	 * knockOffHour.
	 */
	private String[] hoursArray;
	private String[] minsArray = { "00分", "10分", "20分", "30分", "40分", "50分" };
	private WheelView1 mHours = null;
	private WheelView1 mMins = null;
	private WheelView1 mDate = null;
	private String selectedHour;
	private String selectedMinute;
	private TextView textview;
	private String time;
	private int hour;
	private int min;
	private int onDutyHour;
	private int knockOffHour;
	/**
	 * Per the comment in confirm, 1 sends a delay request and 2 makes the hiding methods read the
	 * stored "day", "hour" and "min" instead of the clock.
	 */
	private int type;
	private Dialog dialog;
	SharedPreferences sp;
	private MyDialogs dialogs;
	private String AppointId;
	private ToastUtil utils;
	private MToast mToast;
	private NumberAdapter minAdapter;
	private View view_dialog;
	/**
	 * Length of the hour list on the hour wheel, which the hour listener uses to tell when the
	 * last entry is selected; the date listener resets it whenever it swaps that list.
	 */
	private int newHourArrayLen;
	private NumberAdapter hourAdapter;
	/**
	 * Static, so every instance shares it, and each constructor resets it to the current time; all
	 * later getCurrentHour and getCurrentMins calls read this one snapshot rather than a live
	 * clock.
	 */
	private static Calendar calendar;
	/**
	 * The hours left for the first date: hoursArray from the current hour on, or all of hoursArray
	 * when none qualify.
	 */
	private String[] newHourArray;
	private String[] newMinsArray;
	private TextView confirm;
	private TextView cancel;
	private String[] dateArray;
	private NumberAdapter dateAdapter;
	SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
	private String selectedDate = "";

	public ShowTimePicker1(Context contexts, TextView text, String AppointId,
			int types) {
		type = types;
		this.context = contexts;
		this.textview = text;
		this.AppointId = AppointId;
		sp = context.getSharedPreferences("SHOPMESSAGE", Context.MODE_PRIVATE);
		mToast = new MToast((Activity) context);
		calendar = Calendar.getInstance();
		inithours();
		initdate();
		// dateArray is replaced by its trimmed form here, so after this line entry 0 is the first
		// date still offered, which may not be today.
		dateArray = hidingDate();
		newHourArray = hidingHour();
		newMinsArray = hidingMins();
		selectedHour = newHourArray[0];
		selectedDate=dateArray[0];
		if (selectedDate.equals(dateArray[0])) {
			// Outside working hours the minute wheel shows all six labels, so the default minute
			// must come from minsArray to match.
			if (getCurrentHour() < onDutyHour || getCurrentHour() >= knockOffHour) {
				selectedMinute = minsArray[0];
			} else {
				selectedMinute = newMinsArray[0];
			}
		}else{
			selectedMinute = minsArray[0];
		}
		newHourArrayLen = newHourArray.length;
		utils = new ToastUtil(context);
		// 传入一个context对象，获取LayoutInflater
		dialog = new Dialog(context, R.style.dialog);
		view_dialog = LayoutInflater.from(context).inflate(
				R.layout.wheel_time, null);
		dialog.setContentView(view_dialog);
		dialog.setCanceledOnTouchOutside(false);// 按对话框以外的地方不起作用。按返回键起作用
		cancel = (TextView) view_dialog.findViewById(R.id.cancel);
		confirm = (TextView) view_dialog.findViewById(R.id.OK);
		mHours = (WheelView1) view_dialog.findViewById(R.id.wheel1);
		mMins = (WheelView1) view_dialog.findViewById(R.id.wheel2);
		mDate = (WheelView1) view_dialog.findViewById(R.id.wheel3);
		mHours.setScrollCycle(false);
		mMins.setScrollCycle(false);
		mDate.setScrollCycle(false);
		
		// Same working-hours test as above, so the adapter matches the default chosen for
		// selectedMinute.
		if (getCurrentHour() >= onDutyHour
				&& getCurrentHour() < knockOffHour) {
			minAdapter = new NumberAdapter(context, newMinsArray);
		} else {
			minAdapter = new NumberAdapter(context, minsArray);
		}
		hourAdapter = new NumberAdapter(context, newHourArray);
		dateAdapter = new NumberAdapter(context, dateArray);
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
				// Clearing hoursArray means a later date listener call on this instance finds no
				// full hour list.
				hoursArray = new String[0];
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// substring(0, 2) takes the zero-padded hour from labels such as "09点" and the
				// minutes from labels such as "30分". Example: selectedDate + " 09:30".
				time = selectedDate + " " + selectedHour.substring(0, 2) + ":"
						+ selectedMinute.substring(0, 2);
				textview.setText(time);
				// 1表示推迟2表示立即预约
				if (type==1) {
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
				// The view tag holds the row's child index within the wheel, which is used to
				// reach the rows just above and below it.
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
				int pos3 = mDate.getSelectedItemPosition();
				// Dates after the first allow every hour and minute, so the full lists are shown
				// and the defaults reset to their first entries.
				if (pos3!=0) {
					selectedHour = hoursArray[0];
					selectedMinute = minsArray[0];
					newHourArrayLen = hoursArray.length;
					minAdapter = new NumberAdapter(context, minsArray);
					hourAdapter = new NumberAdapter(context, hoursArray);
					mHours.setAdapter(hourAdapter);
					mMins.setAdapter(minAdapter);
				}else {
					if (getCurrentHour() >= onDutyHour
							&& getCurrentHour() < knockOffHour) {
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
				selectedDate=dateArray[pos3];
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
				if (index < count - 1) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}
				int pos1 = mHours.getSelectedItemPosition();
				int pos3 = mDate.getSelectedItemPosition();
				selectedDate=dateArray[pos3];
				// Only the first and last hour can need the trimmed minute list; any middle hour
				// gets all six minutes.
				if (pos1 == 0 || pos1 == newHourArrayLen - 1) {
					if (getCurrentHour() >= onDutyHour
							&& getCurrentHour() < knockOffHour) {
						if (selectedDate.equals(dateArray[0])) {
							selectedMinute = newMinsArray[0];
							minAdapter = new NumberAdapter(context,
									newMinsArray);
						}else {
							selectedMinute = minsArray[0];
							minAdapter = new NumberAdapter(context,
									minsArray);
							
						}
						mMins.setAdapter(minAdapter);
					} else {
						selectedMinute = minsArray[0];
						minAdapter = new NumberAdapter(context, minsArray);
						mMins.setAdapter(minAdapter);
					}
				} else {
					minAdapter = new NumberAdapter(context, minsArray);
					mMins.setAdapter(minAdapter);
					selectedMinute = minsArray[0];
				}
				
				// The last hour falls back to the full minute list, unless it is also the first.
				if (pos1 != 0 && pos1 == newHourArrayLen - 1) {
					selectedMinute = minsArray[0];
					minAdapter = new NumberAdapter(context, minsArray);
					mMins.setAdapter(minAdapter);

				} 
				// Reads the hour label from the same list the date listener put on the wheel: the
				// trimmed list for the first date, the full list otherwise.
				String hour="";
				if (selectedDate.equals(dateArray[0])) {
					hour=newHourArray[pos1];
				}else {
					hour=hoursArray[pos1];
				}
				selectedHour = hour;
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
				if (index < count - 1) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}
				int pos2 = mMins.getSelectedItemPosition();
				int pos3 = mDate.getSelectedItemPosition();
				selectedDate=dateArray[pos3];
				String mins;
				// Picks the minute label from the array the wheel currently shows, which is the
				// trimmed one only in working hours, on the first hour of the first date.
				if (getCurrentHour() >= onDutyHour
						&& getCurrentHour() < knockOffHour) {
					if (selectedHour.equals(newHourArray[0])) {
						if (selectedDate.equals(dateArray[0])) {
							mins = newMinsArray[pos2];
						}else {
							mins = minsArray[pos2];
						}
					} else {
						mins = minsArray[pos2];
					}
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
		
		Window dialogWindow = dialog.getWindow();
		// Anchors the dialog to the screen bottom and stretches it to full width.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		dialog.show();

	}

	/**
	 * 初始化hours
	 */
	private void inithours() {
		String startTime_hour = sp.getString("startTime_hour", "");
		String endTime_hour = sp.getString("endTime_hour", "");
		// Both stored hours must be numeric strings; the empty default makes parseInt throw
		// NumberFormatException. Example: start 9 and end 18 give nine labels, "09点" to "17点".
		int sh = Integer.parseInt(startTime_hour);
		int eh = Integer.parseInt(endTime_hour);
		onDutyHour = sh;
		knockOffHour = eh;
		int length = eh - sh;
		hoursArray = new String[length];
		for (int i = 0; i < length; i++) {
			if (sh < 10) {
				hoursArray[i] = "0" + sh + "点";
			} else {
				hoursArray[i] = sh + "点";
			}
			sh++;
		}
	}

	private void initdate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
		Date date = new Date(); 
		String currentDate=format.format(date);
		String StopStartDate1 = sp.getString("StopStartDate", "");
		String StopEndDate1 = sp.getString("StopEndDate", "");
		try {
			// This parse only checks that the start date is well-formed; a failure jumps to the
			// catch.
			format.parse(StopStartDate1);
			Date StopEndDateD = format.parse(StopEndDate1);
			// Entry 0 is today. Entries 1 and 2 are one and two days after StopEndDate, not after
			// today. If either stored date fails to parse, they follow today.
			dateArray=new String[3];
			dateArray[0]=currentDate;
			for (int i = 1; i < 3; i++) {
				 Date d=new Date(StopEndDateD.getTime() + i * 24 * 3600 * 1000);
				 dateArray[i] = format.format(d);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// With no closure stored, the two days after today follow it.
			dateArray = new String[] { currentDate, format.format(new Date(date.getTime() + 24 * 3600 * 1000)),
					format.format(new Date(date.getTime() + 2 * 24 * 3600 * 1000)) };
		}
	}

	public String[] hidingDate() {
		String [] newDateArray;
		int currentHour;
		String day = sp.getString("day", "");
		// When the stored day equals "明天", 24 counts as past closing for any knockOffHour up to
		// 24, so today is dropped.
		if (type == 2 && day.equals("明天")) {
			currentHour = 24;
		} else if (type == 2) {
			hour = Integer.parseInt(sp.getString("hour", ""));
			currentHour = hour;
		} else {
			currentHour = getCurrentHour();
		}
		newDateArray = new String[dateArray.length - 1];
		// Past closing, the first entry is dropped and two dates are left; otherwise the clone
		// keeps all three. Example: knockOffHour 21 and current hour 22 give only entries 1 and 2.
		for (int i = 0; i < dateArray.length - 1; i++) {
			if (currentHour >= knockOffHour && currentHour <= 24) {  
				newDateArray[i] = dateArray[i + 1];
			} else {
				newDateArray=dateArray.clone();
			}
		}
		return newDateArray;
	}
	/**
	 * 去除营业时间以前的时间
	 */
	public String[] hidingHour() {
		String[] newHourArray;
		int currentHour;
		int countHour = 0;
		String day = sp.getString("day", "");
		if (type == 2 && day.equals("明天")) {
			// Zero is below any positive onDutyHour, so no hour matches and the full list is kept.
			currentHour = 0;
		} else if (type == 2) {
			hour = Integer.parseInt(sp.getString("hour", ""));
			currentHour = hour;
		} else {
			currentHour = getCurrentHour();
		}
		// Labels ascend, so once one is at or past currentHour all later ones are too; the reset
		// to zero only fires before the first match and the count equals the number of kept hours.
		// Example: hours 09 to 17 and current hour 13 keep five labels, 13 to 17.
		for (int i = 0; i < hoursArray.length; i++) {
			if (currentHour >= onDutyHour && currentHour <= knockOffHour
					&& currentHour <= Integer.parseInt(hoursArray[i].substring(0, 2))) {
				countHour++;
			} else {
				countHour = 0;
			}
		}
		newHourArray = new String[countHour];
		int a = 0;

		if (countHour != 0) {
			for (int i = 0; i < hoursArray.length; i++) {
				if (currentHour >= onDutyHour && currentHour <= knockOffHour
						&& currentHour <= Integer.parseInt(hoursArray[i].substring(0, 2))) {
					newHourArray[a] = hoursArray[i];
					a = a + 1;
				}
			}
		} else {
			// A current hour before opening, or at or after the last label, matches nothing, so
			// the full list is returned as the same array object.
			newHourArray = hoursArray;
		}
		return newHourArray;
	}

	/**
	 * 去除营业时间以前的分钟
	 */
	public String[] hidingMins() {
		String[] newMinsArray;
		int mins;
		int countMins = 0;
		String day = sp.getString("day", "");
		if (type == 2 && day.equals("明天")) {
			// Zero keeps all six minute labels.
			mins = 0;
		} else if (type == 2) {
			min = Integer.parseInt(sp.getString("min", ""));
			mins = min;
		} else {
			mins = getCurrentMins();
		}
		for (int i = 0; i < minsArray.length; i++) {
			// Keeps labels at or after the rounded minute. Example: mins 30 keeps "30分", "40分" and
			// "50分"; a stored value above 50 keeps none.
			if (mins <= Integer.parseInt(minsArray[i].substring(0, 2))) {
				countMins++;
			}
		}
		newMinsArray = new String[countMins];
		int b = 0;
		for (int j = 0; j < minsArray.length; j++) {
			if (mins <= Integer.parseInt(minsArray[j].substring(0, 2))) {
				newMinsArray[b] = minsArray[j];
				b = b + 1;
			}
		}
		return newMinsArray;
	}

	public int getCurrentHour() { // 获取当前小时
		// Minutes 50 to 59 round up to the next hour, as getCurrentMins rounds them to 0.
		int hour = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 10 == 5 ? 1 : 0);
		return hour;
	}

	public int getCurrentMins() { // 获取当前分钟
		int mins;
		// This rounds up to the next ten minutes. Example: 23 becomes 30. Minutes 50 to 59 give 0,
		// which keeps all six labels, and getCurrentHour advances the hour.
		if (calendar.get(Calendar.MINUTE) / 10 == 5) {
			mins = 0;
		} else {
			mins = (calendar.get(Calendar.MINUTE) / 10 + 1) * 10;
		}
		return mins;
	}

	public int getCurrentHourPosition() { // 获取当前小时位置
		int currentHourPosition = 0;
		int hour = getCurrentHour();
		// Compares the hour value itself with each index, so the result is that hour when it is
		// below hoursArray.length, else 0.
		for (int i = 0; i < hoursArray.length; i++) {
			if (hour == i) {
				currentHourPosition = i;
			}
		}
		return currentHourPosition;
	}

	public int getCurrentMinsPosition() { // 获取当前分钟位置
		int currentMinPosition = 0;
		int mins = getCurrentMins();
		// getCurrentMins gives a multiple of ten from 0 to 50, and it is compared with indices 0
		// to 5, so only 0 matches and the result is 0 either way.
		for (int j = 0; j < minsArray.length; j++) {
			if (mins == j) {
				currentMinPosition = j;
			}
		}
		return currentMinPosition;
	}
	
	// 推迟预约接口
	private class DelayAppointment extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if building the JSON fails, and the empty string is then handed to
			// onPostExecute.
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("AppointId", AppointId);
				json.put("AppointmentDate", time);
				// Sends the appointment id and the confirmed "yyyy-MM-dd HH:mm" string, and
				// returns the string that WebResponse.DelayAppointmentv gives back.
				result = WebResponse.DelayAppointmentv(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a progress dialog that onPostExecute dismisses before it looks at the result.
			dialogs = new MyDialogs(context, "提交中...");
			dialogs.Show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogs.Dismiss();
			// The body runs only when MsgToast returns true for the raw response; otherwise
			// nothing more happens here.
			if (utils.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					String msg = js.getString("msg");
					int code = js.getInt("code");
					// Success is judged by the "msg" text alone; any other message shows the toast
					// that CodeToast gives for the numeric code.
					if (msg.equals("Success")) {
						mToast.Show("推迟成功");
						Intent intent = new Intent();
						// Broadcasts the "fresh" action so receivers registered for it can reload
						// after a delay succeeds.
						intent.setAction("fresh");
						context.sendBroadcast(intent);
					} else {
						utils.CodeToast(code);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
