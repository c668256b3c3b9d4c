/*
 * Lets the user switch push alerts, their sound and their vibration on or off. Each choice is
 * stored as a boolean in the "client_preferences" file that Notifier reads when it posts a
 * notification. On start the three check boxes load from the stored values, each defaulting to
 * true, and tapping a row toggles its box and writes the new value at once. The master alert
 * switch drives the other two: changing it sets sound and vibration to the same state and makes
 * their rows clickable only while alerts are on.
 */
package com.fenvirex.notificationpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

/**
 * 
 * 手机消息设置
 *
 */
public class NotificationSettingsActivity extends Activity implements OnClickListener {
	private CheckBox cb_alarm;
	private LinearLayout linear_alarm;
	private CheckBox cb_sound;
	private LinearLayout linear_sound;
	private CheckBox cb_vibration;
	private LinearLayout linear_vibration;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ImageButton ib_back;
	TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_notification_layout);
		// initParameter must run first, because initEvent uses sp and the views it finds.
		initParameter();
		initEvent();
	}

	private void initParameter() {
		// Notifier uses the same file name and keys, so changes here apply to the next
		// notification it posts.
		sp = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		editor = sp.edit();
		linear_alarm = (LinearLayout) findViewById(R.id.linearLayout_setting_notification_alarm);
		linear_sound = (LinearLayout) findViewById(R.id.linearLayout_setting_notification_sound);
		linear_vibration = (LinearLayout) findViewById(R.id.linearLayout_setting_notification_Vibration);
		cb_alarm = (CheckBox) findViewById(R.id.checkBox_setting_notification_alarm);
		cb_sound = (CheckBox) findViewById(R.id.checkBox_setting_notification_sound);
		cb_vibration = (CheckBox) findViewById(R.id.checkBox_setting_notification_Vibration);
		ib_back = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
		tv_title = (TextView) findViewById(R.id.textView_moodcontrol_title);
		tv_title.setText("新消息提醒");
	}

	private void initEvent() {
		ib_back.setOnClickListener(this);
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
		// These calls must follow setOnClickListener, which makes a view clickable again. Example:
		// with alerts stored as false, the sound and vibration rows ignore taps.
		linear_sound.setClickable(cb_alarm.isChecked());
		linear_vibration.setClickable(cb_alarm.isChecked());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_moodcontrol_back:

			finish();
			break;
		case R.id.linearLayout_setting_notification_alarm:
			// toggle flips the box first, so isChecked below reads the new state.
			cb_alarm.toggle();
			if (cb_alarm.isChecked()) {
				linear_sound.setClickable(true);
				linear_vibration.setClickable(true);
				cb_vibration.setChecked(true);
				cb_sound.setChecked(true);
				// All three keys are written together so that Notifier's sound and vibration
				// settings follow the master switch.
				editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
				editor.putBoolean("SETTINGS_SOUND_ENABLED", true);
				editor.putBoolean("SETTINGS_VIBRATE_ENABLED", true);
				editor.commit();
			} else {

				linear_sound.setClickable(false);
				linear_vibration.setClickable(false);
				cb_sound.setChecked(false);
				cb_vibration.setChecked(false);
				editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", false);
				editor.putBoolean("SETTINGS_SOUND_ENABLED", false);
				editor.putBoolean("SETTINGS_VIBRATE_ENABLED", false);
				editor.commit();
			}
			break;
		case R.id.linearLayout_setting_notification_sound:
			cb_sound.toggle();
			if (cb_sound.isChecked()) {
				// Only this key changes; the master and vibration settings stay as they are.
				editor.putBoolean("SETTINGS_SOUND_ENABLED", true);
				editor.commit();
			} else {
				editor.putBoolean("SETTINGS_SOUND_ENABLED", false);
				editor.commit();
			}
			break;
		case R.id.linearLayout_setting_notification_Vibration:
			cb_vibration.toggle();
			if (cb_vibration.isChecked()) {
				editor.putBoolean("SETTINGS_VIBRATE_ENABLED", true);
				editor.commit();
			} else {
				editor.putBoolean("SETTINGS_VIBRATE_ENABLED", false);
				editor.commit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 得到消息提醒设置的选项
	 * 
	 * @return
	 */
	private boolean isAlarm() {
		// Defaults to true when the key is absent, so on first run all three boxes are checked,
		// matching Notifier's defaults.
		return sp.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
	}

	/**
	 * 得到声音设置的选项
	 * 
	 * @return
	 */
	private boolean isSound() {
		return sp.getBoolean("SETTINGS_SOUND_ENABLED", true);
	}

	/**
	 * 得到震动设置的选项
	 * 
	 * @return
	 */
	private boolean isVibrator() {
		return sp.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
	}

}
