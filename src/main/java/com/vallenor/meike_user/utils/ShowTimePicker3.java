/*
 * Shows a bottom dialog with three non-cycling wheels for hour, minute and date, and writes the
 * chosen "date HH:mm" into the given TextView. The working hours and the closure end date are read
 * from the "SHOPMESSAGE" preferences. The date list is the three days after that end date. On the
 * first date, the hour and minute lists are cut down to times from now onward, with now rounded up
 * to the next ten minutes. The wheel listeners swap adapters whenever the date or hour changes and
 * keep selectedDate, selectedHour and selectedMinute current. The confirm button reads those
 * fields, and for type 1 it sends a delay request in the background.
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

public class ShowTimePicker3 {
	private TextView textview;
	private int type;// 1:延迟预约
	private View view_dialog;
	private Dialog dialog;
	private String AppointId;
	Context context;
	private TextView cancel, confirm;
	/**
	 * minsArray is a fixed list of six ten-minute steps, and hoursArray comes from inithours. Code
	 * throughout reads the number back with substring(0, 2), so every entry must start with two
	 * digits.
	 */
	private String[] hoursArray,  minsArray = new String[] { "00分", "10分", "20分", "30分", "40分", "50分" },
	  dateArray;
	/**
	 * These are the hour and minute lists trimmed to the current time. They are used only while
	 * the first date is selected.
	 */
	private String[] newHourArray, newMinsArray;
	private int onDutyHour,knockOffHour;
	/**
	 * Static, so each new picker replaces the time snapshot that every instance reads. The time is
	 * taken once at construction and does not move while the dialog is open.
	 */
	private static Calendar calendar;
	/**
	 * Holds the length of the hour list now in mHours. The hour listener uses it to spot the last
	 * hour.
	 */
	private int newHourArrayLen;
	SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
	private ToastUtil utils;
	private int hour, min;
	private MyDialogs dialogs;

	private WheelView1 mHours = null, mMins = null, mDate = null;
	private NumberAdapter hourAdapter, minAdapter, dateAdapter;
	private String time;
	SharedPreferences sp;// SHOPMESSAGE
	private MToast mToast;

	/**
	 * The context must be an Activity, because of the cast below. The preferences must hold
	 * integer startTime_hour and endTime_hour values with the end above the start, or inithours
	 * and the [0] reads below throw.
	 */
	public ShowTimePicker3(Context contexts, TextView text, String AppointId,
						   int types) {
		type = types;
		context = contexts;
		textview = text;
		this.AppointId = AppointId;
		sp = context.getSharedPreferences("SHOPMESSAGE",
				Context.MODE_PRIVATE);
		mToast = new MToast((Activity) context);
		calendar = Calendar.getInstance();
		// Order matters: inithours sets hoursArray and the working hours that hidingHour reads,
		// and initdate must fill dateArray before selectedDate is taken from it.
		inithours();
		initdate();
		newHourArray = hidingHour();
		newMinsArray = hidingMins();
		// hidingHour falls back to the full hoursArray when no hour matches, so this entry exists
		// whenever the working hours give at least one hour.
		selectedHour = newHourArray[0];
		selectedDate = dateArray[0];
		// selectedDate was just set to dateArray[0], so the first branch always runs.
		if (selectedDate.equals(dateArray[0])) {
			// Outside working hours the first hour on offer lies in a later period, so all six
			// minutes are valid.
			if (getCurrentHour() < onDutyHour || getCurrentHour() >= knockOffHour) {
				selectedMinute = minsArray[0];
			} else {
				selectedMinute = newMinsArray[0];
			}
		}else {
			selectedMinute = minsArray[0];
		}
		newHourArrayLen = newHourArray.length;
		utils = new ToastUtil(context);
		dialog = new Dialog(context, R.style.dialog);
		view_dialog = LayoutInflater.from(context).inflate(
				R.layout.wheel_time, null);
		dialog.setContentView(view_dialog);
		dialog.setCanceledOnTouchOutside(false);
		cancel = (TextView) view_dialog.findViewById(R.id.cancel);
		confirm = (TextView) view_dialog.findViewById(R.id.OK);

		mHours = (WheelView1) view_dialog.findViewById(R.id.wheel1);
		mMins = (WheelView1) view_dialog.findViewById(R.id.wheel2);
		mDate = (WheelView1) view_dialog.findViewById(R.id.wheel3);
		mHours.setScrollCycle(false);
		mMins.setScrollCycle(false);
		mDate.setScrollCycle(false);

		// This test matches the one that chose selectedMinute above, so the minute wheel and that
		// field start out in agreement.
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
		// Each wheel starts on entry 0, which is the value the constructor already stored in its
		// selected field.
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
				hoursArray = new String[] {};
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, hour "09点" and minute "30分" become "09:30" after the date and a
				// space.
				dialog.dismiss();
				time = selectedDate + " " + selectedHour.substring(0, 2) + ":"
						+ selectedMinute.substring(0, 2);
				textview.setText(time);
				// The task reads the time field, so time has to be set before execute.
				if (type == 1) {
					new DelayAppointment().execute();
				}
				hoursArray = new String[] {};

			}
		});

		mDate.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
									   int position, long id) {
				((WheelTextView) view).setTextSize(17);
				// The view's tag is parsed as its child index, so the neighbours on either side
				// can be shrunk to size 15.
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < count - 1) {
					((WheelTextView) parent.getChildAt(index + 1)).setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1)).setTextSize(15);
				}
				int pos3 = mDate.getSelectedItemPosition();
				// Only the first date is limited by the current time. Any later date gets the full
				// working-hour list and all six minutes.
				if (pos3 == 0) {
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
					// This is kept in step with whichever hour list the wheel now shows, so the
					// hour listener's last-item test stays right.
					newHourArrayLen = newHourArray.length;
					mHours.setAdapter(hourAdapter);
					mMins.setAdapter(minAdapter);
				}else {
					selectedHour = hoursArray[0];
					selectedMinute = minsArray[0];
					newHourArrayLen = hoursArray.length;
					minAdapter = new NumberAdapter(context, minsArray);
					hourAdapter = new NumberAdapter(context, hoursArray);
					mHours.setAdapter(hourAdapter);
					mMins.setAdapter(minAdapter);
				}
				selectedDate = dateArray[pos3];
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
					((WheelTextView) parent.getChildAt(index + 1)).setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1)).setTextSize(15);
				}

				int pos1 = mHours.getSelectedItemPosition();
				int pos3 = mDate.getSelectedItemPosition();
				selectedDate = dateArray[pos3];
				// Only the first or last hour can need a minute list other than the full one.
				// Every middle hour resets minutes to all six.
				if (pos1 == 0 || pos1 == (newHourArrayLen - 1)) {
					if (getCurrentHour() >= onDutyHour
							&& getCurrentHour() < knockOffHour) {
						if (selectedDate.equals(dateArray[0])) {
							selectedMinute=newMinsArray[0];
							minAdapter = new NumberAdapter(context,newMinsArray);
						}else {
							selectedMinute=minsArray[0];
							minAdapter = new NumberAdapter(context,minsArray);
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
				// The last hour, when it is not also the first, always goes back to the full
				// minute list, even if the check above set the trimmed one.
				if (pos1 != 0 && pos1 == (newHourArrayLen - 1)) {
					selectedMinute = minsArray[0];
					minAdapter = new NumberAdapter(context, minsArray);
					mMins.setAdapter(minAdapter);
				}
				String hour;
				// The hour is read from the same list the wheel was given: the trimmed list on the
				// first date, the full list otherwise.
				if (selectedDate.equals(dateArray[0])) {
					hour = newHourArray[pos1];
				}else {
					hour = hoursArray[pos1];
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
					((WheelTextView) parent.getChildAt(index + 1)).setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1)).setTextSize(15);
				}
				int pos2 = mMins.getSelectedItemPosition();

				String mins;
				int pos3 = mDate.getSelectedItemPosition();
				selectedDate = dateArray[pos3];
				// selectedHour was last set by the hour listener. Only the first trimmed hour on
				// the first date, within working hours, indexes into the trimmed minute list.
				if (getCurrentHour() >= onDutyHour
						&& getCurrentHour() < knockOffHour) {
					if (selectedHour.equals(newHourArray[0])) {
						if (selectedDate.equals(dateArray[0])) {
							mins = newMinsArray[pos2];
						}else {
							mins = minsArray[pos2];
						}
					}else {
						mins = minsArray[pos2];
					}
				}else {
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
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private String selectedHour, selectedMinute;
	private String selectedDate = "";

	// 这是上班小时时间
	private void inithours() {
		// inithours has to run before hidingHour, which reads onDutyHour, knockOffHour and
		// hoursArray.
		String startTime_hour =sp.getString("startTime_hour", "");
		String endTime_hour =sp.getString("endTime_hour", "");
		int sh=Integer.parseInt(startTime_hour);
		int eh=Integer.parseInt(endTime_hour);
		onDutyHour = sh;
		knockOffHour = eh;
		// The end hour is excluded. For 9 and 18 this gives nine entries, "09点" to "17点".
		int length = eh-sh;
		hoursArray = new String[length];
		for (int i = 0; i < length; i++) {
			// The leading zero keeps every entry two digits wide, which the substring(0, 2)
			// parsing needs.
			if (sh < 10) {
				hoursArray[i] = "0" + sh + "点";
			} else {
				hoursArray[i] = sh + "点";
			}
			sh++;
		}
	}

    // 停业结束日期之后的三天
	private void initdate() {

		//get current date time with Date()
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		format.format(date);
		String StopStartDate1 = sp.getString("StopStartDate", "");
		String StopEndDate1 = sp.getString("StopEndDate", "");
		try {
			// The start date is parsed only so a malformed value also leaves the days to follow today.
			format.parse(StopStartDate1);//将字符串转换为Date
			Date StopEndDateD = format.parse(StopEndDate1);
			dateArray = new String[3];
			for (int i = 1; i < 4; i++) {
				// Each step adds a fixed 24 hours in milliseconds. The largest, three days, is
				// 259200000 and still fits in an int.
				Date d1 = new Date(StopEndDateD.getTime()+i*24*3600*1000);
				String date3 = format.format(d1);
				dateArray[i - 1] = date3;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			dateArray = new String[] { format.format(new Date(date.getTime() + 24 * 3600 * 1000)),
					format.format(new Date(date.getTime() + 2 * 24 * 3600 * 1000)),
					format.format(new Date(date.getTime() + 3 * 24 * 3600 * 1000)) };
		}
	}

	/**
	 * type 2 takes the hour from the "day" and "hour" preferences instead of the clock, with the
	 * stored "明天" value counting as 24. When that hour is at or past closing time, the first date
	 * is dropped and two remain. Otherwise all three are returned as a copy.
	 */
	public String[] hidingDate() {
		int currentHour;
		String day=sp.getString("day", "");
		if (type==2&&day.equals("明天")) {
			 currentHour =24;
		}else if(type==2) {
			hour=Integer.parseInt(sp.getString("hour", ""));
			currentHour =hour;
		}else {
			currentHour = getCurrentHour();
		}

		String[] newDateArray;
				newDateArray = new String[dateArray.length-1];
				for (int i = 0; i < dateArray.length-1; i++) {
					// currentHour does not change inside the loop, so every pass takes the same
					// branch.
					if (currentHour >= knockOffHour&&currentHour<=24) {
						newDateArray[i]=dateArray[i+1];
					} else {
						newDateArray=dateArray.clone();
					}
				}
        return newDateArray;
	}

	/**
	 * An hour is kept when the reference hour lies within working hours and is no later than that
	 * entry. With 9 to 18 and a time of 13:25, the hours "13点" to "17点" are kept. Before opening,
	 * after closing, or at exactly 18, nothing matches and the full list is returned.
	 */
	public String[] hidingHour() {
		int currentHour;
		String day=sp.getString("day", "");
		if (type==2&&day.equals("明天")) {
			 currentHour =0;
		}else if(type==2) {
			hour=Integer.parseInt(sp.getString("hour", ""));
			currentHour =hour;
		}else {
			currentHour = getCurrentHour();
		}

		String[] newHourArray;
				int count = 0;
				// count restarts at zero on any miss. Because hoursArray is ascending, the matches
				// form a trailing run, so the final count still equals the number of matches.
				for (int i = 0; i < hoursArray.length; i++) {
					if (currentHour >= onDutyHour
							&& currentHour <= knockOffHour
							&& currentHour <= Integer.parseInt(hoursArray[i]
									.substring(0, 2))) {
						count++;
					} else {
						count = 0;
					}
				}
				newHourArray = new String[count];
				int index = 0;
				if (count != 0) {
					for (int i = 0; i < hoursArray.length; i++) {
						if (currentHour >= onDutyHour
								&& currentHour <= knockOffHour
								&& currentHour <= Integer
										.parseInt(hoursArray[i].substring(0, 2))) {
							newHourArray[index] = hoursArray[i];
							index++;
						}
					}

				} else {
					newHourArray = hoursArray;
				}

		return newHourArray;
	}

	/**
	 * A minute entry is kept when it is not below the reference minute. A reference of 30 keeps
	 * "30分", "40分" and "50分". getCurrentMins only gives 0 or 10 to 50, so at least "50分" always
	 * remains.
	 */
	public String[] hidingMins() {
		int mins;
		String day=sp.getString("day", "");
		if (type==2&&day.equals("明天")) {
			 mins =0;
		}else if(type==2) {
			min= Integer.parseInt(sp.getString("min",""));
			mins =min;
		}else {
			mins = getCurrentMins();
		}

				int count = 0;
				for (int j = 0; j < minsArray.length; j++) {
					if (mins <= Integer.parseInt(minsArray[j].substring(0, 2))) {
						count++;
					}
				}
		
		String[] newMinsArray = new String[count];
				int index = 0;
				for (int j = 0; j < minsArray.length; j++) {
					if (mins <= Integer.parseInt(minsArray[j].substring(0, 2))) {
						newMinsArray[index] = minsArray[j];
						index++;
					}
				}

		return newMinsArray;
	}

	public int getCurrentHour() {
		// Minutes 50 to 59 round up to the next hour, as getCurrentMins rounds them to 0.
		int hour = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 10 == 5 ? 1 : 0);
		// From 23:50 to 23:59 this gives 24, which is past every entry in hoursArray.
		return hour;
	}

	public int getCurrentMins() {
		// Rounds up to the next ten: 0 to 9 give 10, 23 gives 30, and 50 to 59 give 0 of the next
		// hour, which getCurrentHour gives.
		return (calendar.get(Calendar.MINUTE) / 10) == 5 ? 0 : ((calendar
				.get(Calendar.MINUTE) / 10 + 1) * 10);
	}

	/**
	 * The loop gives back the current hour when it is smaller than hoursArray.length, and 0
	 * otherwise. For hour 5 and nine entries it returns 5.
	 */
	public int getCurrentHourPosition() {
		int index = getCurrentHour();
		int currentHourPosition = 0;
		for (int i = 0; i < hoursArray.length; i++) {
			if (index == i) {
				currentHourPosition = i;
			}
		}
		return currentHourPosition;
	}

	/**
	 * The same rule applies to minutes. Since getCurrentMins gives 0 or a multiple of ten from 10
	 * to 50, only 0 falls below the six entries, so this returns 0.
	 */
	public int getCurrentMinsPosition() {
		int index = getCurrentMins();
		int currentMinPosition = 0;
		for (int i = 0; i < minsArray.length; i++) {
			if (index == i) {
				currentMinPosition = i;
			}
		}
		return currentMinPosition;
	}


	/**
	 * Sends the appointment id and the chosen time off the main thread. A progress dialog stays up
	 * from onPreExecute until onPostExecute.
	 */
	private class DelayAppointment extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("AppointId", AppointId);
				json.put("AppointmentDate", time);
				// If building the JSON throws, result stays an empty string and is still passed to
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
			if (utils.MsgToast(result)) {
				try {
					org.json.JSONObject js = new org.json.JSONObject(result);
					String msg = js.getString("msg");
					// code is read before msg is checked. A reply without it throws here, the
					// exception is caught, and no message is shown.
					int code = js.getInt("code");
					if (msg.equals("Success")) {
						mToast.Show("推迟成功");
						Intent intent = new Intent();
						// The broadcast with action "fresh" lets any receiver registered for it
						// reload after a successful delay.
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
