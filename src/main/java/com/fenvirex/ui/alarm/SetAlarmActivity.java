/*
 * Lets the user switch the mood reminder, its sound and vibration on or off, and pick its time,
 * stored under the keys alarm, sound, vibration, hour and minute in the settings preferences.
 * Static members hold the preferences, the target Calendar, the AlarmManager and the pending
 * broadcast, so AlarmReceiver can reschedule through getNewCalendar, startAlarm and cancelAlarm
 * without an activity instance. startAlarm turns the shared calendar into a single RTC_WAKEUP
 * alarm carrying ACTION. Picking a time zeroes the seconds, saves hour and minute, refreshes the
 * label and schedules right away.
 */
package com.fenvirex.ui.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.DateUtil;

import java.util.Calendar;

public class SetAlarmActivity extends Activity implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title;

	private LinearLayout linear_alarm;
	private LinearLayout linear_sound;
	private LinearLayout linear_vibration;
	private LinearLayout linear_setAlarm;

	private CheckBox cb_alarm;
	private CheckBox cb_sound;
	private CheckBox cb_vibration;

	private TextView tv_time;

	/**
	 * Last hour and minute read or picked; also the initial values of the time picker.
	 */
	private static int mHour;
	private static int mMinute;
	protected static final int SET_TIME_DIALOG = 1;
	/**
	 * Default reminder time, 17:25, used wherever no hour or minute has been stored.
	 */
	public static final int oldHour = 17;
	public static final int oldMinute = 25;
	public static final String ACTION = "com.fenvirex.action.ALARM_ACTION";
	/**
	 * Set by startAlarm; cancelAlarm cancels whatever operation the latest startAlarm created.
	 */
	public static AlarmManager am;
	public static PendingIntent operation;

	/**
	 * Target time shared by the activity and the receiver; each of getCalendar, getNewCalendar and
	 * the set-time click replaces it with a fresh instance.
	 */
	public static Calendar calendar;

	private static SharedPreferences.Editor editor;

	/**
	 * Assigned only inside getCalendar and getNewCalendar, so one of them must run before sp or
	 * editor is used.
	 */
	private static SharedPreferences sp;

	static {
		calendar = Calendar.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_alarm_layout);

		initParameter();
		initEvent();
	}

	private void initParameter() {
		// Must come before sp.edit(), because this call is what assigns the static sp.
		getCalendar(this);
		editor = sp.edit();

		linear_alarm = (LinearLayout) findViewById(R.id.linearLayout_settingAlarm_alarm);
		linear_sound = (LinearLayout) findViewById(R.id.linearLayout_settingAlarm_sound);
		linear_vibration = (LinearLayout) findViewById(R.id.linearLayout_settingAlarm_Vibration);
		linear_setAlarm = (LinearLayout) findViewById(R.id.linearLayout_settingalarm_setalarm);

		cb_alarm = (CheckBox) findViewById(R.id.checkBox_settingAlarm_alarm);
		cb_sound = (CheckBox) findViewById(R.id.checkBox_settingAlarm_sound);
		cb_vibration = (CheckBox) findViewById(R.id.checkBox_settingAlarm_Vibration);

		tv_time = (TextView) findViewById(R.id.textView_settingalarm_time);

		btn_back = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
		tv_title = (TextView) findViewById(R.id.textView_moodcontrol_title);

		tv_title.setText("心情记录提醒");

		btn_back.setOnClickListener(this);
	}

	private void initEvent() {
		displayTime();
		if (isAlarm()) {
			cb_alarm.setChecked(true);
		} else {
			cb_alarm.setChecked(false);
		}
		if (isSound()) {
			cb_sound.setChecked(true);
		} else {
			cb_sound.setChecked(false);
		}
		if (isVibrator()) {
			cb_vibration.setChecked(true);
		} else {
			cb_vibration.setChecked(false);
		}
		linear_alarm.setOnClickListener(this);
		linear_sound.setOnClickListener(this);
		linear_vibration.setOnClickListener(this);
		linear_setAlarm.setOnClickListener(this);

	}

	private boolean isAlarm() {
		return sp.getBoolean("alarm", true);
	}

	private boolean isSound() {
		return sp.getBoolean("sound", true);
	}

	private boolean isVibrator() {
		return sp.getBoolean("vibration", true);
	}

	/**
	 * Builds today's date at the stored hour and minute; seconds and milliseconds stay those of
	 * the current moment.
	 */
	public static Calendar getCalendar(Context context) {
		sp = context.getSharedPreferences(
				AppConstants.SHAREDPREFERENCES_NAME_SETTING, 0);
		mHour = sp.getInt("hour", oldHour);
		mMinute = sp.getInt("minute", oldMinute);

		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, mHour);
		calendar.set(Calendar.MINUTE, mMinute);
		return calendar;
	}

	public static void setCalendar(int hour, int minute) {

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
	}

	/**
	 * Same as getCalendar but moved one day ahead, e.g. on the 10th with 17:25 stored it yields
	 * the 11th at 17:25.
	 */
	public static void getNewCalendar(Context context) {
		sp = context.getSharedPreferences(
				AppConstants.SHAREDPREFERENCES_NAME_SETTING, 0);
		calendar = Calendar.getInstance();
		mHour = sp.getInt("hour", oldHour);
		mMinute = sp.getInt("minute", oldMinute);
		setCalendar(mHour, mMinute);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_moodcontrol_back:
			finish();
			break;

		case R.id.linearLayout_settingAlarm_alarm:
			// Switching the reminder on forces sound and vibration on; switching it off forces
			// both off and makes their rows unclickable.
			cb_alarm.toggle();
			if (cb_alarm.isChecked()) {
				linear_sound.setClickable(true);
				linear_vibration.setClickable(true);
				cb_vibration.setChecked(true);
				cb_sound.setChecked(true);
				editor.putBoolean("sound", true);
				editor.putBoolean("vibration", true);
				editor.putBoolean("alarm", true);
				editor.commit();
			} else {
				linear_sound.setClickable(false);
				linear_vibration.setClickable(false);
				cb_sound.setChecked(false);
				cb_vibration.setChecked(false);
				editor.putBoolean("sound", false);
				editor.putBoolean("vibration", false);
				editor.putBoolean("alarm", false);
				editor.commit();
			}
			break;
		case R.id.linearLayout_settingAlarm_sound:
			cb_sound.toggle();
			if (cb_sound.isChecked()) {
				editor.putBoolean("sound", true);
				editor.commit();
			} else {
				editor.putBoolean("sound", false);
				editor.commit();
			}
			break;
		case R.id.linearLayout_settingAlarm_Vibration:
			cb_vibration.toggle();
			if (cb_vibration.isChecked()) {
				editor.putBoolean("vibration", true);
				editor.commit();
			} else {
				editor.putBoolean("vibration", false);
				editor.commit();
			}
			break;
		case R.id.linearLayout_settingalarm_setalarm:

			// A fresh calendar for now, so the picked time lands on today's date before startAlarm
			// decides whether to move it.
			calendar = Calendar.getInstance();
			showDialog(SET_TIME_DIALOG);
			break;
		default:
			break;
		}

	}

	public void saveTime() {
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		editor.putInt("hour", mHour);
		editor.putInt("minute", mMinute);
		editor.commit();
	}

	private void displayTime() {
		mHour = sp.getInt("hour", oldHour);
		mMinute = sp.getInt("minute", oldMinute);
		StringBuilder sb = new StringBuilder();
		sb.append(DateUtil.padZero(mHour)).append(":")
				.append(DateUtil.padZero(mMinute));

		tv_time.setText(sb);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case SET_TIME_DIALOG:
			// Activity.showDialog keeps the dialog it gets here, so this picker is built once with
			// the mHour and mMinute of that moment.
			return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					mHour = hourOfDay;
					mMinute = minute;
					calendar.set(Calendar.HOUR_OF_DAY, mHour);
					calendar.set(Calendar.MINUTE, mMinute);
					// Seconds and milliseconds are cleared so the alarm fires at the start of the
					// picked minute.
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					saveTime();
					displayTime();
					startAlarm(SetAlarmActivity.this);
				}

			}, mHour, mMinute, true);
		}
		return super.onCreateDialog(id);
	}

	public static void startAlarm(Context context) {
		if (am == null) {
			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			getCalendar(context);
		}
		// Whole minutes are compared: the receiver takes a broadcast within the set minute.
		if (calendar.getTimeInMillis() / 60000 < System.currentTimeMillis() / 60000) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		long startTime = calendar.getTimeInMillis();
		Intent intent = new Intent(ACTION);
		// Request code 0 with the same action gives the same PendingIntent each time, so am.set
		// replaces any earlier alarm rather than adding one.
		operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, startTime, operation);
	}

	public static void cancelAlarm() {
		if (am != null) {
			// Does nothing until startAlarm has run in this process, since am and operation are
			// only set there.
			am.cancel(operation);
		}
	}
}
