package com.fenvirex.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.service.DownloaderService;
import com.fenvirex.ui.HomeActivity2;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.MyApplication;
import com.fenvirex.util.DateUtil;

/**
 * How the media tests reach their screens: user 1001 (test) logged in, MainActivity's drawer opened from the
 * home pane's title button and a module of its left list tapped (5 relaxation audio, 6 comics, 7 video lessons).
 */
public class MediaScreens {

	/** What the login stores for the user; storage mounted and emptied of earlier downloads; DownloaderService bindable. */
	public static void logIn(String userId) {
		Context app = RuntimeEnvironment.getApplication();
		UserInfoSPUtil userSp = new UserInfoSPUtil(app);
		userSp.setUserName("test");
		userSp.setPassword("123456");
		userSp.setUserId(userId);
		userSp.setAutoLoginFlag(true);
		userSp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
		userSp.setLoginState("0");
		new UserInfoSPUtil_Test(app).setUserID(userId);
		HomeActivity2.list = null;
		// MainActivity hosts its panes with ActivityGroup (see MainActivityTest.hostChildActivities).
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		new File(AppConstants.rootDir).mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] left = new File(AppConstants.fm_music_Dir2).listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
		// Binding DownloaderService hands the screens its own binder.
		ServiceController<DownloaderService> downloads = Robolectric.buildService(DownloaderService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloaderService.class), downloads.get().onBind(new Intent()));
	}

	/** Closed, a screen leaves neither its binding of DownloaderService nor its handler with the application. */
	public static void assertReleased(Activity closed) {
		for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			assertFalse(c.getClass().getName().startsWith(closed.getClass().getName() + "$"));
		}
		assertNotSame(ReflectionHelpers.getField(closed, "handler"), MyApplication.getInstance().getHandler());
	}

	/** Main screen, drawer opened from the home pane's title button, then the module at position tapped. */
	public static Activity openPane(int position) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ib_title_left).performClick();
		ListView left = (ListView) main.findViewById(R.id.listView_main_left);
		left.performItemClick(left.getChildAt(position), position, position);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The activity that the last startActivity(ForResult) asked for, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle(100);
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	public static void awaitToast(String text) throws InterruptedException {
		await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
