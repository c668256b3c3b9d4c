package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.DatabasesHelper;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.GetVersion;

/**
 * The start job: the launcher unpacks the app's data, shows what's new once, then the login screen.
 * The README's start command runs freshStartUnpacksDataThenLogin, which prints each screen and saves
 * target/screens/LoginActivity2.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WelcomeActivityTest {

	@Before
	public void deviceDataFolder() throws Exception {
		// On a device the app's data folder exists before it starts; the code writes below it.
		new File(AppConstants.rootDir).mkdirs();
		// Each test is a new process: UpdateRes keeps its EventMark helper, bound to the context of an
		// earlier test, in a static field.
		java.lang.reflect.Field eventDb = com.fenvirex.util.UpdateRes.class.getDeclaredField("eventDb");
		eventDb.setAccessible(true);
		eventDb.set(null, null);
	}

	/** Runs the main looper, while background threads work, until done holds (at most 30 s of its clock). */
	static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	/** The next activity that the given one starts, once it has started one. */
	static Intent awaitNextStarted(Activity activity) throws InterruptedException {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void screen(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName());
	}

	static void screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	static int rows(String table) {
		File path = RuntimeEnvironment.getApplication().getDatabasePath(DatabasesHelper.DB_NAME);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void freshStartUnpacksDataThenLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		screen(welcome);
		Intent whatsNewIntent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(WhatsNewActivity.class.getName(), whatsNewIntent.getComponent().getClassName());

		org.robolectric.android.controller.ActivityController<WhatsNewActivity> controller =
				Robolectric.buildActivity(WhatsNewActivity.class, whatsNewIntent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(welcome, WelcomeActivity.class));
		WhatsNewActivity whatsNew = controller.setup().get();
		screen(whatsNew);
		ViewPager pages = (ViewPager) whatsNew.findViewById(R.id.whatsnew_viewpager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		whatsNew.findViewById(R.id.startBtn).performClick();
		assertTrue(whatsNew.isFinishing());
		shadowOf(welcome).receiveResult(whatsNewIntent, Activity.RESULT_OK, null);

		Intent next = awaitNextStarted(welcome);
		assertNotNull("the launcher opens the login screen", next);
		assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(AppConstants.MOODLIST_PATH).exists());
		assertTrue(new File(AppConstants.COMMONSTRESS_PATH).exists());
		assertTrue(rows("FeelWord") > 0);
		assertTrue(rows("EventMark") > 0);

		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, next).setup().get();
		screen(login);
		assertNotNull(login.findViewById(R.id.editText_login_userName));
		screenshot(login);

		// A second start skips the first-run steps: the stored program version matches.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next = awaitNextStarted(again);
		assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
	}

	/** A stored user with auto-login on, as a login leaves it; loginTime is yyyy-MM-dd. */
	static void loggedIn(String loginTime, String updateTime) {
		Context context = RuntimeEnvironment.getApplication();
		UserInfoSPUtil userSp = new UserInfoSPUtil(context);
		userSp.setProgramVersion(GetVersion.getVerCode(context));
		userSp.setUserId("1001");
		userSp.setAutoLoginFlag(true);
		userSp.setLoginTime(loginTime);
		userSp.setUpdateTime(updateTime);
	}

	@Test
	public void autoLoginUpdatesResourcesThenOpensMain() throws Exception {
		loggedIn(DateUtil.getDate("yyyy-MM-dd"), "");
		new File(AppConstants.MOODLIST_PATH).delete();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = awaitNextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The server's resource row was downloaded and unpacked over the data folder, and its time stored.
		assertEquals("2024-05-01 09:00:00", new UserInfoSPUtil(welcome).getUpdateTime());
		String moods = new String(Files.readAllBytes(new File(AppConstants.MOODLIST_PATH).toPath()), "UTF-8");
		assertTrue(moods.contains("安心"));
	}

	@Test
	public void loginOlderThanFifteenDaysAsksForLoginAgain() throws Exception {
		loggedIn("2020-01-01", "2024-05-01 09:00:00");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = awaitNextStarted(welcome);
		assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
		assertFalse(new UserInfoSPUtil(welcome).getAutoLoginFlag());
	}
}
