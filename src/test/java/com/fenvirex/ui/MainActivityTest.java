package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MessageRecord;
import com.fenvirex.ui.view.MainFlipperLayout;
import com.fenvirex.ui.yonkoma.PsychologyMainActivity;

/**
 * The main shell (MainActivity in its MainFlipperLayout) of user 1001, logged in, against the web-service
 * replacement: the left list opens the module panes, opening it checks for new messages, CheckVersion
 * (stubs/server/data/versions.tsv holds release 1.0, the app's own version), back twice exits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

	@Before
	public void loggedIn() {
		HomeActivity2Test.logIn("1001");
		hostChildActivities();
	}

	/**
	 * ActivityGroup starts its panes through ActivityThread.startActivityNow, which on SDK 35 asks the
	 * package manager whether the intent is an SDK-sandbox activity; Robolectric's package manager does not
	 * answer that. The platform flag that enables the check is turned off (the app, for SDK 17, has no sandbox).
	 */
	static void hostChildActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	static MainFlipperLayout flipper(MainActivity main) {
		return (MainFlipperLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void tapModule(MainActivity main, int position) {
		ListView left = main.lv_left;
		left.performItemClick(left.getChildAt(position), position, position);
	}

	static void pressBack(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The shown update dialog (newversion_layout), or null. */
	static Dialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.textView_newversion_content) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void leftListOpensTheModulePanes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity2 home = (HomeActivity2) main.getLocalActivityManager().getCurrentActivity();
		HomeActivity2Test.awaitFeed(home);
		MainFlipperLayout flipper = flipper(main);

		String[] names = main.getResources().getStringArray(R.array.moduleName);
		assertEquals(10, main.lv_left.getAdapter().getCount());
		assertEquals(10, names.length);
		assertEquals("首页", ((TextView) main.lv_left.getChildAt(0).findViewById(R.id.textView_main_left_name)).getText().toString());
		assertEquals(names[9], ((TextView) main.lv_left.getChildAt(9).findViewById(R.id.textView_main_left_name)).getText().toString());

		// A tap on the list while the drawer is closed opens nothing.
		tapModule(main, 9);
		assertSame(home, main.getLocalActivityManager().getCurrentActivity());

		// The title bar's menu button opens the drawer, which asks the server for new messages.
		home.findViewById(R.id.ib_title_left).performClick();
		assertEquals(MainFlipperLayout.SCREEN_STATE_OPEN, flipper.getScreenState());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.MainActivity$");
		assertEquals(new MessageRecord(main).CheckNewMessage(), main.isNewMessage);
		WelcomeActivityTest.screenshot(main);

		tapModule(main, 9);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SettingActivity);
		assertEquals(MainFlipperLayout.SCREEN_STATE_CLOSE, flipper.getScreenState());
		SettingActivity setting = (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
		assertSame(setting.getWindow().getDecorView(), flipper.getChildAt(1));
		assertEquals("设置", ((TextView) setting.findViewById(R.id.tv_title_content)).getText().toString());

		// Back to the home pane: the one opened first is shown again.
		setting.findViewById(R.id.ib_title_left).performClick();
		tapModule(main, 0);
		assertSame(home.getWindow().getDecorView(), flipper.getChildAt(1));
		assertEquals(MainFlipperLayout.SCREEN_STATE_CLOSE, flipper.getScreenState());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.SettingActivity$");
	}

	@Test
	public void pushedModuleThenHomeThenBackKeepsBothPanes() throws Exception {
		// A push of a comic opens MainActivity on pane 6 (心理漫画) first.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("isPush", true).putExtra("NewsID", "501");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		Activity comics = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(comics instanceof PsychologyMainActivity);
		MainFlipperLayout flipper = flipper(main);

		// Home is opened for the first time, not the pushed pane again.
		main.open();
		tapModule(main, 0);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity2);
		HomeActivity2 home = (HomeActivity2) main.getLocalActivityManager().getCurrentActivity();
		assertSame(home.getWindow().getDecorView(), flipper.getChildAt(1));
		HomeActivity2Test.awaitFeed(home);

		// Back to the comics: the pane shown again is the live one that opened first.
		main.open();
		tapModule(main, 6);
		assertSame(comics.getWindow().getDecorView(), flipper.getChildAt(1));
		assertFalse(comics.isDestroyed());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pressBack(main);
		assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	@Test
	public void upToDateAppShowsNoUpdateDialog() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
		assertNull(updateDialog());
	}

	@Test
	public void olderAppOffersTheUpdateWhichOpensTheDownload() throws Exception {
		// The installed app is 0.9: the server's release 1.0 (Important 0) is newer.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity2Test.await("the update dialog", () -> updateDialog() != null);
		Dialog dialog = updateDialog();
		assertEquals("首个版本", ((TextView) dialog.findViewById(R.id.textView_newversion_content)).getText().toString().trim());
		assertEquals("an optional update can be declined", View.VISIBLE, dialog.findViewById(R.id.button_alarm_no).getVisibility());

		dialog.findViewById(R.id.button_alarm_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent download = shadowOf(main).getNextStartedActivity();
		assertNotNull(download);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://service.example/files/apk/app-1.0.apk", download.getDataString());
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}
}
