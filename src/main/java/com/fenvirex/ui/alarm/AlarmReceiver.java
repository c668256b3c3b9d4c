/*
 * Shows a daily mood-record reminder when the scheduled broadcast arrives, and reschedules the
 * alarm after boot. onReceive reads the alarm, sound and vibration switches and the stored minute
 * from the settings preferences that SetAlarmActivity writes. A reminder happens only if the user
 * is logged in and has no matching recent record. It then wakes the screen, lifts the keyguard,
 * plays sound and vibration, and adds an overlay with two buttons. Either button stops the alert,
 * reschedules through SetAlarmActivity's static alarm state, releases the wake lock and removes
 * the overlay.
 */
package com.fenvirex.ui.alarm;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelVo;
import com.fenvirex.db.MoodControlDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.notificationpush.ServiceManager;
import com.fenvirex.ui.MoodControlActivity;
import com.fenvirex.util.DateUtil;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Matched against the incoming action so the same receiver also handles device boot.
	 */
	private final String STARTSYSTEMACTION = "android.intent.action.BOOT_COMPLETED";

	/**
	 * Static so that the static stopAlarm, called through restartAlarm, can stop whatever the last
	 * reminder started, whichever receiver instance started it.
	 */
	private static MediaPlayer mp;
	private static Vibrator vib;

	private LinearLayout btnNo;
	private LinearLayout btnOk;
	private WindowManager mWindowManager;

	/**
	 * Acquired in onReceive and released only by the popup's button handlers of the same instance,
	 * so they must stay set until a button is pressed.
	 */
	private PowerManager.WakeLock mWakeLock;

	private KeyguardManager.KeyguardLock mKeyguardLock;

	private KeyguardManager km;

	private SharedPreferences sp;

	private UserInfoSPUtil userSp;
	@Override
	public void onReceive(final Context context, Intent intent) {
		sp = context.getSharedPreferences(
				AppConstants.SHAREDPREFERENCES_NAME_SETTING, 0);
		userSp = new UserInfoSPUtil(context);

		@SuppressWarnings("static-access")
		int alarm_minute = sp.getInt("minute", SetAlarmActivity.oldMinute);
		int minute_now = Calendar.getInstance().get(Calendar.MINUTE);

		String action = intent.getAction();
		if (action.equals(STARTSYSTEMACTION)) {
			// After boot, only a stored user id leads to the alarm being scheduled again and the
			// notification service being started.
			if(!TextUtils.isEmpty(userSp.getUserId())){
				SetAlarmActivity.startAlarm(context);
				startNotificationService(context);
			}
		}

		// Only remind when the broadcast arrives in the configured minute; else only set the next alarm
		if (action.equals(SetAlarmActivity.ACTION)) {
			boolean is_On = sp.getBoolean("alarm", true);
			boolean isLogin = TextUtils.isEmpty(userSp.getUserId())?false:true;
			
			MoodControlDBUtil db = new MoodControlDBUtil(context);
			// Latest stored record for this user; isCollect is true when DateUtil.compareTime
			// returns true for the current date and that record's creation time, and a true value
			// suppresses the reminder.
			FeelVo feelVo = db.queryLastCollect(userSp.getUserId());
			
			boolean isCollect = false;
			if(feelVo!=null && !TextUtils.isEmpty(feelVo.getCreateTime())){
				isCollect = DateUtil.compareTime(DateUtil.getDate(), feelVo.getCreateTime());
			}
			
			// Example: stored minute 25, broadcast at 17:25 with alarm on, logged in and no
			// matching record gives a reminder; the same broadcast handled at 17:26 falls to the
			// else branch.
			if (is_On && isLogin && !isCollect && alarm_minute == minute_now) {
				PowerManager pw = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				km = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				mKeyguardLock = km.newKeyguardLock("unLock");
				// The keyguard is disabled and the screen woken before the sound and overlay, so
				// the popup is visible on a locked, dark device.
				mKeyguardLock.disableKeyguard();
				mWakeLock = pw.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
				mWakeLock.acquire();

				alarm(context);
				popupAlarmWindow(context);

			} else {
				// With no reminder, the next alarm is still scheduled, for tomorrow at the stored
				// time.
				restartAlarm(context);
			}
		}

	}

	/**
	 * Stops any playing alert, cancels the pending broadcast, rebuilds the shared calendar as
	 * tomorrow at the stored hour and minute, then schedules it.
	 */
	public static void restartAlarm(Context context) {
		stopAlarm();
		SetAlarmActivity.cancelAlarm();
		SetAlarmActivity.getNewCalendar(context);
		SetAlarmActivity.startAlarm(context);
	}

	private void alarm(Context context) {

		if (sp.getBoolean("sound", true)) {
			mp = MediaPlayer.create(context, R.raw.alarm);
			mp.setLooping(false);
			mp.start();
		}
		if (sp.getBoolean("vibration", true)) {
			vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Waits 200 ms, then six 500 ms pulses each followed by 2000 ms of pause; repeat index
			// -1 plays the pattern once.
			vib.vibrate(new long[] { 200, 500, 2000, 500, 2000, 500, 2000, 500, 2000, 500, 2000, 500, 2000 }, -1);
		}

	}

	@SuppressWarnings("static-access")
	public static void stopAlarm() {
		if (mp != null) {
			mp.stop();
			// The player is released and cleared so a second stop call does nothing; the vibrator
			// is only cancelled and stays referenced.
			mp.release();
			mp = null;
		}
		if (vib != null) {
			vib.cancel();
		}

	}

	public void startNotificationService(Context context) {
		ServiceManager serviceManager = new ServiceManager(context);
		serviceManager.setNotificationIcon(R.drawable.notification);
		serviceManager.startService();
	}

	public void popupAlarmWindow(final Context context) {

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final View view = LayoutInflater.from(context).inflate(R.layout.alarm_layout, null);
		btnOk = (LinearLayout) view.findViewById(R.id.button_alarm_ok);
		btnNo = (LinearLayout) view.findViewById(R.id.button_alarm_no);
		
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Rescheduling comes first so the next day's alarm exists before the screen and
				// keyguard locks are let go and the overlay is removed.
				restartAlarm(context);
				mWakeLock.release();
				mKeyguardLock.reenableKeyguard();

				Intent intent = new Intent(context, MoodControlActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				mWindowManager.removeView(view);
			}
		});
		
		
		
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				restartAlarm(context);
				mWakeLock.release();
				mKeyguardLock.reenableKeyguard();
				mWindowManager.removeView(view);
			}

		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		// A phone-type window is added straight to the WindowManager, so it appears over other
		// apps without an activity; it stays until a button removes it.
		lp.type = WindowManager.LayoutParams.TYPE_PHONE;
		lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		mWindowManager.addView(view, lp);

	}


}
