/*
 * Drives HomeActivity2, the home feed, against the replacement server with a logged-in user
 * written straight into preferences. The tests cover the profile, the item rows and their unread
 * badges, reloads started by a pull gesture, taps that open an item's screen or a player, an
 * unknown user and an offline device. Background loads post their results to the main looper, so
 * the helpers either advance that looper in steps while polling a condition, or watch thread
 * stacks until no thread runs code of a given class. The static helpers are shared with the other
 * screen tests.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.datamodle.HVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.audio.PsyDebugMusicPlayActivity;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HomePageListViewUtils;

/**
 * The home feed against the web-service replacement: user 1001's profile and home items
 * (stubs/server/data/users.tsv, homeitems.tsv, homeread.tsv).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivity2Test {

	@Before
	public void loggedIn() {
		// Every test starts as user 1001; a test that needs another user calls logIn again before
		// building the activity.
		logIn("1001");
	}

	/** What LoginActivity2 and LoginBLL store after user `test` logs in with state 0. */
	static void logIn(String userId) {
		HomeActivity2.list = null; // static: left over from an earlier test
		Context app = RuntimeEnvironment.getApplication();
		UserInfoSPUtil userSp = new UserInfoSPUtil(app);
		userSp.setUserName("test");
		userSp.setPassword("123456");
		userSp.setUserId(userId);
		userSp.setAutoLoginFlag(true);
		userSp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
		userSp.setLoginState("0");
		new UserInfoSPUtil_Test(app).setUserID(userId);
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds: each advances the main looper's clock by 100 ms and runs what is
		// due, then sleeps 50 ms of real time so background threads can progress, which gives
		// about 10 s of real waiting before the test fails.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper until no thread runs code of the given class (e.g. "com.fenvirex.ui.MainActivity$"). */
	static void awaitThreadsOf(String classPrefix) throws InterruptedException {
		// quiet counts consecutive checks, 50 ms apart, in which no other thread has a frame of
		// the class; a busy check resets it to 0, so the loop ends after three quiet checks in a
		// row or after 200 checks.
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 3; i++) {
			Thread.sleep(50);
			quiet = running(classPrefix) ? 0 : quiet + 1;
		}
		// On a timeout the message lists, for each thread, its first matching frame, which shows
		// what work is still running.
		assertEquals("background work of " + classPrefix + " ended: " + runningFrames(classPrefix), 3, quiet);
		// The ended work may have posted results; idling the looper for 100 ms delivers them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String runningFrames(String classPrefix) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement[] frames : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : frames) {
				if (frame.getClassName().startsWith(classPrefix)) {
					sb.append(frame).append(' ');
					break;
				}
			}
		}
		return sb.toString();
	}

	private static boolean running(String classPrefix) {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// The calling thread is skipped: with a prefix such as "com.fenvirex.ui." the test's
			// own frames would match, and the wait could never end.
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().startsWith(classPrefix)) {
					return true;
				}
			}
		}
		return false;
	}

	static void awaitFeed(HomeActivity2 home) throws InterruptedException {
		// The feed counts as shown when the profile is loaded, the adapter holds exactly as many
		// rows as the loaded list, at least one row is laid out and the progress dialog is gone.
		await("the home feed", () -> home.userInfo != null && HomeActivity2.list != null
				&& home.lView.getAdapter().getCount() == HomeActivity2.list.size() && home.lView.getChildCount() > 0
				&& !home.pd.isShowing());
	}

	/** The shown row of home item id, or null. */
	static View row(HomeActivity2 home, String id) {
		// Only laid-out rows are searched: child i shows list position getFirstVisiblePosition() +
		// i, so an item scrolled off screen gives null.
		for (int i = 0; i < home.lView.getChildCount(); i++) {
			int position = home.lView.getFirstVisiblePosition() + i;
			if (HomeActivity2.list.get(position).getId().equals(id)) {
				return home.lView.getChildAt(i);
			}
		}
		return null;
	}

	static int badge(View row) {
		return row.findViewById(R.id.imageview_home_item_new).getVisibility();
	}

	/** Drags the feed down past the header and lets go. */
	static void pullDown(PullToRefreshView view) {
		// One gesture at the horizontal centre: down at y 200, moves to 260, 500 and 800 at 20 ms
		// steps, and up at 800 after 100 ms, a 600 px drag.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		int[] ys = { 200, 260, 500, 800 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
	}

	@Test
	public void feedShowsTheUserAndTheItemsWithUnreadBadges() throws Exception {
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		awaitFeed(home);
		WelcomeActivityTest.screenshot(home);

		assertEquals("阳光心健康", ((TextView) home.findViewById(R.id.tv_title_content)).getText().toString());
		assertEquals("阳光小测", home.userInfo.getNickName());
		assertEquals("1990-05-20", home.userInfo.getBirth());
		assertTrue("a bound phone is remembered", new UserInfoSPUtil(home).getIsBindPhone());

		List<HVo> list = HomeActivity2.list;
		assertEquals(11, list.size());
		assertEquals("16", list.get(0).getId());
		assertEquals("True", list.get(0).getIsRead());
		int unread = 0;
		for (int i = 0; i < home.lView.getChildCount(); i++) {
			HVo item = list.get(home.lView.getFirstVisiblePosition() + i);
			View row = home.lView.getChildAt(i);
			assertEquals(item.getName(), ((TextView) row.findViewById(R.id.textview_home_item_title)).getText().toString());
			assertEquals(item.getContent(), ((TextView) row.findViewById(R.id.textview_home_item_content)).getText().toString());
			// Only an IsRead of "False" counts as unread; the item id is the assertion message, so
			// a failing row names its item.
			boolean isNew = "False".equals(item.getIsRead());
			assertEquals(item.getId(), isNew ? View.VISIBLE : View.GONE, badge(row));
			unread += isNew ? 1 : 0;
		}
		// Without an unread row on screen the badge check above would only ever see GONE.
		assertTrue("some shown items are unread", unread > 0);
	}

	@Test
	public void aReloadReplacesTheShownFeedOnlyOnTheUiThread() throws Exception {
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		awaitFeed(home);
		// The first load's threads are waited for, so that after the pull the only HomeActivity2
		// work running is the reload.
		awaitThreadsOf("com.fenvirex.ui.HomeActivity2$");
		List<HVo> shown = HomeActivity2.list;
		pullDown(home.pToRefreshView);
		// Polls without running the main looper: it ends after three 50 ms checks in a row with no
		// HomeActivity2 inner-class code running, so whatever the reload posted is still queued.
		for (int quiet = 0; quiet < 3; quiet = running("com.fenvirex.ui.HomeActivity2$") ? 0 : quiet + 1) {
			Thread.sleep(50); // the reload has its answer; the UI thread has not run since
		}
		// The rows and taps still read the shown list; the list view hears of the new one when it gets it.
		assertSame(shown, HomeActivity2.list);
		// Only once await runs the looper may the static list change and the progress dialog
		// close.
		await("the reload", () -> HomeActivity2.list != shown && !home.pd.isShowing());
	}

	@Test
	public void rowsScrolledBackInShowTheBadgeOnlyForUnreadItems() throws Exception {
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		awaitFeed(home);
		for (int dy : new int[] { 2000, -2000 }) { // to the end and back: the rows are reused
			home.lView.scrollListBy(dy);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Each row now on screen, reused or new, must show the badge only when its item's IsRead
		// is "False".
		for (int i = 0; i < home.lView.getChildCount(); i++) {
			HVo item = HomeActivity2.list.get(home.lView.getFirstVisiblePosition() + i);
			assertEquals(item.getId(), "False".equals(item.getIsRead()) ? View.VISIBLE : View.GONE,
					badge(home.lView.getChildAt(i)));
		}
	}

	@Test
	public void tapOpensTheItemsScreenAndReloadShowsItRead() throws Exception {
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		awaitFeed(home);
		// An unread item that opens its screen directly (18, 21, 22, 33 and 34 take other ways).
		HVo item = null;
		View row = null;
		// The first unread item in list order that is not one of the excluded ids and has a
		// laid-out row is taken.
		for (HVo candidate : HomeActivity2.list) {
			if ("False".equals(candidate.getIsRead())
					&& !Arrays.asList("18", "21", "22", "33", "34").contains(candidate.getId())
					&& row(home, candidate.getId()) != null) {
				item = candidate;
				row = row(home, candidate.getId());
				break;
			}
		}
		assertNotNull("an unread item is shown", item);
		assertEquals(View.VISIBLE, badge(row));

		int position = HomeActivity2.list.indexOf(item);
		home.lView.performItemClick(row, position, position);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(HomePageListViewUtils.id2Activity(item.getId()).getName(), started.getComponent().getClassName());
		// The expected screen is whatever HomePageListViewUtils.id2Activity maps the id to, and
		// the item's id travels in the "position" extra.
		assertEquals(item.getId(), started.getStringExtra("position"));
		assertEquals(View.GONE, badge(row));
		awaitThreadsOf("com.fenvirex.ui.HomeActivity2$");

		List<HVo> before = HomeActivity2.list;
		pullDown(home.pToRefreshView);
		// Right after the release the header is REFRESHING; the wait below expects it back at
		// PULL_TO_REFRESH with a new list.
		assertEquals(PullToRefreshView.REFRESHING, home.pToRefreshView.getHeaderState());
		await("the reload", () -> HomeActivity2.list != before
				&& home.pToRefreshView.getHeaderState() == PullToRefreshView.PULL_TO_REFRESH && !home.pd.isShowing());
		String id = item.getId();
		HVo reloaded = HomeActivity2.list.stream().filter(h -> h.getId().equals(id)).findFirst().get();
		assertEquals("True", reloaded.getIsRead());
		assertEquals(View.GONE, badge(row(home, id)));
	}

	@Test
	public void aRelaxItemTappedAfterAReloadStartsOnePlayerWithItsAudio() throws Exception {
		logIn("1701");
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		awaitFeed(home);
		pullDown(home.pToRefreshView);
		await("the reload", () -> home.pToRefreshView.getHeaderState() == PullToRefreshView.PULL_TO_REFRESH && !home.pd.isShowing());
		int position = HomeActivity2.list.size() - 1; // 1701's own relax item: audio 102 (homeitems.tsv)
		// setSelection brings the last item into view; its child index is its position minus the
		// first visible position.
		home.lView.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		home.lView.performItemClick(home.lView.getChildAt(position - home.lView.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(PsyDebugMusicPlayActivity.class.getName(), player.getComponent().getClassName());
		List<DebugAudioVo> audios = player.getParcelableArrayListExtra("psyMusicListSizeToPlay");
		assertEquals(1, audios.size());
		assertEquals("102", audios.get(0).getID());
		// A second started activity would mean the single tap opened more than one screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void unknownUserGetsTheNoDataToast() throws Exception {
		logIn("9999");
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		// The wait needs an empty but non-null list; the thread wait after it lets the remaining
		// work finish before the toast and the profile are checked.
		await("the empty feed", () -> HomeActivity2.list != null && HomeActivity2.list.isEmpty() && !home.pd.isShowing());
		awaitThreadsOf("com.fenvirex.ui.HomeActivity2$");
		assertEquals("暂时无数据显示...", ShadowToast.getTextOfLatestToast());
		assertNull(home.userInfo);
		assertEquals(0, home.lView.getAdapter().getCount());
	}

	/** The device without a mobile or a wifi connection. */
	public static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both connection types get a DISCONNECTED NetworkInfo, so neither mobile nor wifi reports
		// a connection.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	@Test
	public void offlineShowsTheNetworkToastAndLoadsNothing() throws Exception {
		goOffline();
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		// The toast is read right after setup with no looper wait; pd and the static list stay
		// null, so no progress dialog was made and no feed was stored.
		assertEquals("当前网络状态不佳，请您检查你的网络使用状况！", ShadowToast.getTextOfLatestToast());
		assertNull(home.pd);
		assertNull(HomeActivity2.list);
	}
}
