package com.fenvirex.ui.mood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.HomeActivity2;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.UpdateRes;

/**
 * The way the mood tests reach the mood screens: user 1001 logged in, the app's data unpacked as the launcher
 * leaves it, MainActivity's left list opening pane 2 (MoodMainActivity), and its round menu button.
 */
public class MoodScreens {

	/** What LoginActivity2 and LoginBLL store after user `test` (1001) logs in with state 0. */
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
		AppConstants.map_shareUser.clear();
		// MainActivity hosts its panes with ActivityGroup (see MainActivityTest.hostChildActivities).
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** The launcher's first-run step: Data.zip unpacked into FenviRex/ and the word and event tables loaded. */
	public static void unpackData() throws InterruptedException {
		new File(AppConstants.rootDir).mkdirs();
		// UpdateRes keeps its event table helper in a static field, bound to the context of the test that made
		// it first; each test has its own application and database folder, so it is dropped before and after.
		ReflectionHelpers.setStaticField(UpdateRes.class, "eventDb", null);
		boolean[] done = { false };
		UpdateRes update = new UpdateRes(RuntimeEnvironment.getApplication());
		update.setOnUpdatedListener(ok -> done[0] = ok);
		update.updateThread(true);
		await("the data unpacked", () -> done[0]);
		ReflectionHelpers.setStaticField(UpdateRes.class, "eventDb", null);
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(30);
		}
		fail("timed out waiting for " + what);
	}

	public static void awaitToast(String text) throws InterruptedException {
		await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Main screen, drawer opened from the home pane's title button, then "心迹晒场" (pane 2) tapped. */
	public static MoodMainActivity openMoodMain() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof HomeActivity2);
		home.findViewById(R.id.ib_title_left).performClick();
		ListView left = (ListView) main.findViewById(R.id.listView_main_left);
		left.performItemClick(left.getChildAt(2), 2, 2);
		Activity pane = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(pane instanceof MoodMainActivity);
		MoodMainActivity mood = (MoodMainActivity) pane;
		awaitMoods(mood, null);
		return mood;
	}

	/** The moods the screen lists. */
	public static List<MoodVo> moods(MoodMainActivity mood) {
		return ReflectionHelpers.getField(mood, "list");
	}

	public static ListView moodList(MoodMainActivity mood) {
		return (ListView) mood.findViewById(R.id.lv_mood_main);
	}

	/** Waits for a list adapter other than the given one (null: any), set when a load ends. */
	public static void awaitMoods(MoodMainActivity mood, Object before) throws InterruptedException {
		await("the mood list", () -> moodList(mood).getAdapter() != null && moodList(mood).getAdapter() != before
				&& moodList(mood).getAdapter().getCount() > 0);
	}

	/** The row the list shows for the mood with that id (built by the list's adapter). */
	public static View row(MoodMainActivity mood, String feelRecordId) {
		List<MoodVo> list = moods(mood);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFeelRecordID().equals(feelRecordId)) {
				return moodList(mood).getAdapter().getView(i, null, moodList(mood));
			}
		}
		return null;
	}

	public static MoodVo moodOf(MoodMainActivity mood, String feelRecordId) {
		return moods(mood).stream().filter(m -> m.getFeelRecordID().equals(feelRecordId)).findFirst().orElse(null);
	}

	/** The round button, then one of the menu's items: the screen it starts. */
	public static Intent menu(MoodMainActivity mood, int itemId) {
		mood.findViewById(R.id.rl_mood_show_btn).performClick();
		mood.findViewById(itemId).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("a screen is started", next != null);
		return next;
	}

	/** Drags the content down (up = false) or up from its bottom (up = true) and lets go. */
	public static void pull(PullToRefreshView view, boolean up) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		int[] ys = up ? new int[] { 800, 740, 500, 200 } : new int[] { 200, 260, 500, 800 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
	}

	public static void assertShown(View row, int id, boolean shown) {
		assertEquals(shown ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
	}
}
