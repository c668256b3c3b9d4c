/*
 * Exercises the settings pane for logged-in user 1001: logout, feedback, the about screen with its
 * QR image and version check, cache clearing, the mood reminder alarm and push preferences. Tests
 * reach settings as a user would, through MainActivity, the home screen's drawer and module 9, via
 * openSettings; sub-screens are opened with open, which asserts the started intent and builds the
 * activity from it. Setup logs in, stores the installed version code, readies MainActivity to host
 * embedded screens and resets SetAlarmActivity's static AlarmManager. Teardown waits for
 * background work from the ui package so late replies cannot reach the next test.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.notificationpush.NotificationService;
import com.fenvirex.notificationpush.NotificationSettingsActivity;
import com.fenvirex.ui.alarm.SetAlarmActivity;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.GetVersion;

/**
 * Settings (MainActivity's pane 9) of user 1001 against the web-service replacement: log out, feedback, about
 * (QR image, version check, what's new), clear cache, mood reminder and push settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingActivityTest {

	/**
	 * The Robolectric application, used for shadow lookups, system services and preference reads
	 * throughout.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openSettings; the logout test checks that this host screen finishes too.
	 */
	private MainActivity main;

	@Before
	public void loggedIn() {
		new File(AppConstants.rootDir).mkdirs();
		HomeActivity2Test.logIn("1001");
		new UserInfoSPUtil(app).setProgramVersion(GetVersion.getVerCode(app));
		// Must run before any MainActivity is built, since tests read its embedded screens through
		// getLocalActivityManager.
		MainActivityTest.hostChildActivities();
		// MyApplication's start keeps the AlarmManager in a static; an earlier test's would linger.
		SetAlarmActivity.am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
	}

	@After
	public void quiet() throws Exception {
		// Blocks until background work for the given prefix has ended, so a reply arriving late
		// cannot touch the next test's state.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	/** The app's way to settings: the main screen, its drawer, then "设置". */
	private SettingActivity openSettings() throws Exception {
		// Kept in the field so tests can check the host screen after leaving settings.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity2 home = (HomeActivity2) main.getLocalActivityManager().getCurrentActivity();
		// The feed is awaited before the drawer is used, so the home screen's own loading does not
		// overlap the taps that follow.
		HomeActivity2Test.awaitFeed(home);
		home.findViewById(R.id.ib_title_left).performClick();
		// Module 9 of the drawer is settings; after the tap, the host's current embedded activity
		// is SettingActivity.
		MainActivityTest.tapModule(main, 9);
		return (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a row of settings and returns the screen it starts, built from the started intent. */
	private <T extends android.app.Activity> T open(SettingActivity setting, int row, Class<T> screen) {
		setting.findViewById(row).performClick();
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// fetched once only.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The screen is built from the very intent the row started, so any extras it carries reach
		// the new activity.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static String toast() {
		// Robolectric returns null here when no toast has been shown in the current test.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logoutClearsTheUserStopsPushAndShowsLogin() throws Exception {
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.linearLayout_setting_quitSystem).performClick();
		// The logout asks for confirmation first; tapping the dialog's OK performs it.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_meesagedialog_ok).performClick();

		UserInfoSPUtil sp = new UserInfoSPUtil(app);
		// After logout the stored user id and image URL are empty, auto-login is off and the
		// permission flag is back to "0".
		assertEquals("", sp.getUserId());
		assertFalse(sp.getAutoLoginFlag());
		assertEquals("", sp.getImageUrl());
		assertEquals("0", sp.getNoPermission());
		// The first stopped service recorded must be the push NotificationService.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Both the host MainActivity and the embedded settings screen close, not just the pane.
		assertTrue("every open screen closes", main.isFinishing() && setting.isFinishing());
		assertEquals(LoginActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The next start goes to the login screen, not into the app.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// A fresh WelcomeActivity reads the cleared store and must route to the login screen;
		// awaitNextStarted waits for that route to be taken.
		assertEquals(LoginActivity2.class.getName(), WelcomeActivityTest.awaitNextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		SaveSuggestActivity suggest = open(openSettings(), R.id.linearLayout_setting_idea, SaveSuggestActivity.class);
		((EditText) suggest.findViewById(R.id.editText_setting_savesuggest_content)).setText("希望增加夜间模式");
		// The title bar's right button sends the typed feedback.
		suggest.findViewById(R.id.btn_title_right).performClick();
		// The screen finishes only after the server has answered, so the success toast is read
		// after that.
		HomeActivity2Test.await("the answer", suggest::isFinishing);
		assertEquals("发送成功！谢谢您的参与！", toast());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		// Built directly, without settings, since the refusal happens before any network use.
		SaveSuggestActivity suggest = Robolectric.buildActivity(SaveSuggestActivity.class).setup().get();
		((EditText) suggest.findViewById(R.id.editText_setting_savesuggest_content)).setText("   ");
		suggest.findViewById(R.id.btn_title_right).performClick();
		// Content of only spaces counts as empty; no progress dialog appears, so nothing was sent
		// and the screen stays open.
		assertEquals("内容不能为空!", toast());
		assertNull("nothing is sent", ShadowDialog.getLatestDialog());
		assertFalse(suggest.isFinishing());
	}

	@Test
	public void aboutShowsTheQrImageChecksTheVersionAndOpensWhatsNew() throws Exception {
		File qr = new File(AppConstants.IMAGE_ERWEIMA, "erweima.png");
		// The QR file is deleted first, so its existence afterwards proves the about screen
		// downloaded it.
		qr.delete();
		SettingAboutActivity about = open(openSettings(), R.id.linearLayout_setting_about, SettingAboutActivity.class);
		HomeActivity2Test.await("the QR image", qr::exists);
		HomeActivity2Test.await("the QR image shown", () -> about.findViewById(R.id.relativelayout_erweima).getBackground() != null);
		BitmapDrawable shown = (BitmapDrawable) about.findViewById(R.id.relativelayout_erweima).getBackground();
		// The background must be the server's 120 px image rather than any bundled drawable.
		assertEquals("the server's 120 px image", 120, shown.getBitmap().getWidth());
		WelcomeActivityTest.screenshot(about);

		about.findViewById(R.id.linearLayout_setting_version).performClick();
		// With the installed version equal to the server's, the check only toasts that the current
		// version is the newest.
		HomeActivity2Test.await("up to date", () -> "当前版本已经是最新版本！".equals(toast()));

		// As version 0.9 the server's 1.0 is offered.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// After the shadow package info's versionName is lowered to 0.9, the same row must bring
		// up the update dialog instead of the toast.
		about.findViewById(R.id.linearLayout_setting_version).performClick();
		HomeActivity2Test.await("the update dialog", () -> MainActivityTest.updateDialog() != null);

		about.findViewById(R.id.linearLayout_setting_function).performClick();
		// The what's-new row starts WhatsNewActivity directly, with no server call.
		assertEquals(WhatsNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void versionAnswerAfterTheUserLeftAboutShowsNoDialog() throws Exception {
		// As version 0.9 the server's 1.0 is offered.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// Built on its own, since only the version check is under test here.
		SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		about.findViewById(R.id.linearLayout_setting_version).performClick();
		// Back cancels the progress dialog, the title's back button then leaves before the answer.
		ShadowDialog.getLatestDialog().cancel();
		// Leaves the about screen while the version request is still in flight.
		about.findViewById(R.id.ib_title_left_back).performClick();
		// Waits for the about screen's background work to end, so the reply has surely been
		// handled before checking.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.SettingAboutActivity");
		// No update dialog may be shown for a screen that has already left.
		assertNull(MainActivityTest.updateDialog());
	}

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		// Two 1 KB files are planted in the image cache under AsynImageLoader.rootDir so their
		// removal can be checked.
		File cache = new File(AsynImageLoader.rootDir + "GoldenSunshine_B" + File.separator + "Cache");
		cache.mkdirs();
		for (String name : new String[] { "a.png", "b.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(cache, name))) {
				out.write(new byte[1024]);
			}
		}
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.linearLayout_setting_delete_caching).performClick();
		// Clearing starts only when the confirmation alert's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The result toast is polled for, since it appears only after the clearing ends.
		HomeActivity2Test.await("the cache cleared", () -> toast() != null && toast().startsWith("清除成功"));
		// with the home feed's images, which were cached too
		assertTrue(toast(), toast().matches("清除成功,您一共清除了[0-9.]+K的缓存！"));
		// Both planted files must be gone, whatever else the cache held.
		assertFalse(new File(cache, "a.png").exists() || new File(cache, "b.png").exists());
	}

	@Test
	public void moodReminderSettingsAreStoredAndTheAlarmSet() throws Exception {
		SetAlarmActivity alarm = open(openSettings(), R.id.linearLayout_setting_alarm, SetAlarmActivity.class);
		SharedPreferences sp = app.getSharedPreferences(AppConstants.SHAREDPREFERENCES_NAME_SETTING, 0);
		// With nothing stored yet, the reminder shows its default time of 17:25.
		assertEquals("17:25", ((TextView) alarm.findViewById(R.id.textView_settingalarm_time)).getText().toString());

		alarm.findViewById(R.id.linearLayout_settingAlarm_alarm).performClick();
		// Switching the reminder off also switches sound and vibration off in the settings
		// preferences.
		assertFalse(sp.getBoolean("alarm", true) || sp.getBoolean("sound", true) || sp.getBoolean("vibration", true));
		// Switching it back on restores alarm and vibration; the sound row then turns sound off
		// alone, and its checkbox follows.
		alarm.findViewById(R.id.linearLayout_settingAlarm_alarm).performClick();
		alarm.findViewById(R.id.linearLayout_settingAlarm_sound).performClick();
		assertTrue(sp.getBoolean("alarm", false) && sp.getBoolean("vibration", false));
		assertFalse(sp.getBoolean("sound", true));
		assertFalse(((CheckBox) alarm.findViewById(R.id.checkBox_settingAlarm_sound)).isChecked());

		alarm.findViewById(R.id.linearLayout_settingalarm_setalarm).performClick();
		// The time row opens a TimePickerDialog; updateTime sets 8:30 and the positive button
		// saves it.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(8, sp.getInt("hour", 0));
		assertEquals(30, sp.getInt("minute", 0));
		// Hour and minute are shown zero-padded: 8 and 30 appear as 08:30.
		assertEquals("08:30", ((TextView) alarm.findViewById(R.id.textView_settingalarm_time)).getText().toString());

		ShadowAlarmManager alarms = shadowOf(SetAlarmActivity.am);
		// The last scheduled alarm is the one the picker just set.
		ShadowAlarmManager.ScheduledAlarm set = alarms.getScheduledAlarms().get(alarms.getScheduledAlarms().size() - 1);
		assertEquals(AlarmManager.RTC_WAKEUP, set.getType());
		// The alarm's PendingIntent must carry SetAlarmActivity.ACTION as its action.
		assertEquals(SetAlarmActivity.ACTION, shadowOf(set.operation).getSavedIntent().getAction());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(set.getTriggerAtMs());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// Today's 08:30, or tomorrow's once it has passed.
		Calendar due = Calendar.getInstance();
		// Example: at 09:00 the count is 540 minutes, more than 510, so the alarm is due tomorrow;
		// at exactly 08:30 it is 510, so due today.
		if (due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE) > 8 * 60 + 30) {
			due.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertEquals(due.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void pushSettingsAreStored() throws Exception {
		NotificationSettingsActivity push = open(openSettings(), R.id.linearLayout_setting_push, NotificationSettingsActivity.class);
		// The push switches are stored in the "client_preferences" store, apart from the reminder
		// settings.
		SharedPreferences sp = app.getSharedPreferences("client_preferences", 0);
		assertTrue(((CheckBox) push.findViewById(R.id.checkBox_setting_notification_alarm)).isChecked());

		// Switching notifications off also turns sound and vibration off.
		push.findViewById(R.id.linearLayout_setting_notification_alarm).performClick();
		assertFalse(sp.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true));
		assertFalse(sp.getBoolean("SETTINGS_SOUND_ENABLED", true));
		assertFalse(sp.getBoolean("SETTINGS_VIBRATE_ENABLED", true));
		// Switching back on restores notification and sound; the vibration row then turns only
		// vibrate off, and its checkbox follows.
		push.findViewById(R.id.linearLayout_setting_notification_alarm).performClick();
		push.findViewById(R.id.linearLayout_setting_notification_Vibration).performClick();
		assertTrue(sp.getBoolean("SETTINGS_NOTIFICATION_ENABLED", false) && sp.getBoolean("SETTINGS_SOUND_ENABLED", false));
		assertFalse(sp.getBoolean("SETTINGS_VIBRATE_ENABLED", true));
		assertFalse(((CheckBox) push.findViewById(R.id.checkBox_setting_notification_Vibration)).isChecked());
	}
}
