/*
 * Drives AlarmReceiver by calling onReceive directly, after the setup logs user 1001 in, writes
 * the current hour and minute as the alarm time in the "setting" preferences and schedules the
 * alarm through SetAlarmActivity.startAlarm. Each test checks what the reminder did: sound through
 * AlarmReceiver's static field "mp", vibration, and an overlay view added to the window manager.
 * It also checks that the last alarm scheduled on SetAlarmActivity.am is today (0 days) or
 * tomorrow (1 day) at the stored minute. The Calendar now is shared state: some tests move it back
 * two minutes and write it again before firing.
 */
package com.fenvirex.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelVo;
import com.fenvirex.db.MoodControlDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.notificationpush.NotificationService;
import com.fenvirex.ui.MoodControlActivity;
import com.fenvirex.util.DateUtil;

/**
 * The daily mood alarm (AlarmReceiver on SetAlarmActivity.ACTION and on BOOT_COMPLETED) of user 1001, set for
 * the current minute in the "setting" preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlarmReceiverTest {

	/**
	 * Every helper uses this context, so the preferences the test writes are the ones the receiver
	 * reads, and the window manager and vibrator inspected are the ones it used.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * assertAlarmSetInDays compares the scheduled trigger with this hour and minute. A test that
	 * moves now must call setAlarmAtNow again, or the stored alarm time and the expected one
	 * differ.
	 */
	private Calendar now;

	@Before
	public void loggedInWithTheAlarmNow() throws InterruptedException {
		// A non-empty user id is what makes a reminder possible;
		// noUserLoggedInOnlySetsTheAlarmAgain clears it to show the other branch.
		new UserInfoSPUtil(app).setUserId("1001");
		// For example, a start at 08:30:57 sleeps in 500 ms steps until 08:31:00, which leaves
		// about 55 seconds of the same minute for the whole test.
		while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(500); // the broadcast must arrive in the set minute
		}
		// Read only after the wait, so its minute is the one the receiver sees when alarm() runs
		// moments later.
		now = Calendar.getInstance();
		// The time must be in the preferences before startAlarm runs; the day-0 check in the first
		// test shows that the schedule follows these values.
		setAlarmAtNow();
		// What MyApplication's start does (its static AlarmManager would otherwise be an earlier test's).
		SetAlarmActivity.am = null;
		// assertAlarmSetInDays reads the alarms scheduled on SetAlarmActivity.am, so the instance
		// this call leaves there is the one every check inspects.
		SetAlarmActivity.startAlarm(app);
		// Robolectric's MediaPlayer plays what it is told the length of: R.raw.alarm is a 1 s sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Sets the alarm's hour and minute in the "setting" preferences to those of now. */
	private void setAlarmAtNow() {
		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so the receiver reads the new
		// values at once. Hour is 24-hour: 2:05 pm is stored as 14 and 5.
		app.getSharedPreferences(AppConstants.SHAREDPREFERENCES_NAME_SETTING, 0).edit()
				.putInt("hour", now.get(Calendar.HOUR_OF_DAY)).putInt("minute", now.get(Calendar.MINUTE)).commit();
	}

	/**
	 * The reminder is a view added to the window manager, not an activity. Size 1 means it is
	 * showing; 0 means it was dismissed or never shown.
	 */
	private List<View> overlays() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private void alarm() {
		// Runs the receiver synchronously on the test thread with the same action the scheduled
		// alarm carries, so no real broadcast is needed.
		new AlarmReceiver().onReceive(app, new Intent(SetAlarmActivity.ACTION));
	}

	/** The alarm now set: the broadcast at the set hour and minute, days from today. */
	private void assertAlarmSetInDays(int days) {
		// Checks the most recently scheduled alarm, so an entry left by the setup's schedule does
		// not hide the one set again by the receiver.
		ShadowAlarmManager alarms = shadowOf(SetAlarmActivity.am);
		ShadowAlarmManager.ScheduledAlarm set = alarms.getScheduledAlarms().get(alarms.getScheduledAlarms().size() - 1);
		// The pending intent must hold SetAlarmActivity.ACTION, the action this receiver handles,
		// so the scheduled alarm reaches it again.
		assertEquals(SetAlarmActivity.ACTION, shadowOf(set.operation).getSavedIntent().getAction());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(set.getTriggerAtMs());
		// The clone keeps now unchanged. Days are compared by day of year: now on day 150 with
		// days 1 expects day 151.
		Calendar day = (Calendar) now.clone();
		day.add(Calendar.DAY_OF_MONTH, days);
		assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(now.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(now.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
	}

	@Test
	public void reminderPlaysVibratesAndOkOpensMoodControl() {
		// Before anything fires, the setup's schedule is today at the current minute.
		assertAlarmSetInDays(0);
		alarm();
		// mp is a private static field read by reflection; its shadow records which raw resource
		// it was given.
		MediaPlayer mp = ReflectionHelpers.getStaticField(AlarmReceiver.class, "mp");
		assertEquals(R.raw.alarm, shadowOf(mp).getSourceResId());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Exactly one overlay: the reminder window with its OK and No buttons.
		assertEquals(1, overlays().size());

		overlays().get(0).findViewById(R.id.button_alarm_ok).performClick();
		// The mood screen is started from the application context, which is why the new-task flag
		// is checked next.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MoodControlActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(0, overlays().size());
		// Once dismissed, the alarm is moved to the same hour and minute tomorrow.
		assertAlarmSetInDays(1);
	}

	@Test
	public void noSetsTomorrowsAlarmAndSilentReminderOnlyVibrates() {
		// With "sound" false, the receiver never creates the MediaPlayer, so mp stays null, but it
		// still vibrates.
		app.getSharedPreferences(AppConstants.SHAREDPREFERENCES_NAME_SETTING, 0).edit().putBoolean("sound", false).commit();
		alarm();
		assertNull(ReflectionHelpers.getStaticField(AlarmReceiver.class, "mp"));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		overlays().get(0).findViewById(R.id.button_alarm_no).performClick();
		assertEquals(0, overlays().size());
		// No closes the reminder without opening any screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertAlarmSetInDays(1);
	}

	@Test
	public void moodRecordedTodayOnlySetsTheAlarmAgain() {
		// A mood recorded for user 1001 with today's creation time makes the reminder unnecessary.
		// Only the next alarm is set.
		FeelVo feel = new FeelVo();
		feel.setUserId("1001");
		feel.setState(2);
		feel.setCreateTime(DateUtil.getDate());
		new MoodControlDBUtil(app).addFeel(feel);
		alarm();
		assertEquals(0, overlays().size());
		assertAlarmSetInDays(1);
	}

	@Test
	public void noUserLoggedInOnlySetsTheAlarmAgain() {
		// An empty user id counts as nobody logged in.
		new UserInfoSPUtil(app).setUserId("");
		alarm();
		assertEquals(0, overlays().size());
		assertAlarmSetInDays(1);
	}

	@Test
	public void broadcastAfterTheSetMinuteOnlySetsTomorrowsAlarm() {
		// Two minutes back: if now is 09:41, the alarm time becomes 09:39, and firing at 09:41 is
		// past the set minute, so no overlay is shown.
		now.add(Calendar.MINUTE, -2);
		setAlarmAtNow();
		alarm();
		assertEquals(0, overlays().size());
		assertAlarmSetInDays(1);
	}

	@Test
	public void bootAfterTheSetTimeSetsTomorrowsAlarm() {
		now.add(Calendar.MINUTE, -2);
		setAlarmAtNow();
		// Cleared, so the check reads only what the boot path itself schedules.
		SetAlarmActivity.am = null;
		// At boot, a time already passed today, such as 09:39 at 09:41, goes to tomorrow.
		new AlarmReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
		assertAlarmSetInDays(1);
	}

	@Test
	public void bootSetsTheAlarmAndStartsPush() {
		SetAlarmActivity.am = null;
		new AlarmReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
		// Boot fills SetAlarmActivity.am itself when it is null.
		assertNotNull(SetAlarmActivity.am);
		assertAlarmSetInDays(0);
		// Besides the alarm, boot starts NotificationService; it is the next service recorded on
		// the application.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
