package com.fenvirex.ui.information;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.HomeActivity2;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;

/** What the article tests share: the logged-in main shell, waiting, and the pull gestures. */
public class InfoScreens {

	/**
	 * Robolectric's own TabHost shadow keeps tabs in a list and starts no activity for a tab's Intent; with
	 * these empty shadows in @Config(shadows) the platform's TabHost runs, which starts the tab activities
	 * through the group's LocalActivityManager as on a device.
	 */
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	/** User 1001 logged in (as LoginActivity2 leaves it), and ActivityGroup panes allowed (see MainActivityTest). */
	static void logIn() {
		HomeActivity2.list = null;
		Context app = RuntimeEnvironment.getApplication();
		UserInfoSPUtil sp = new UserInfoSPUtil(app);
		sp.setUserName("test");
		sp.setPassword("123456");
		sp.setUserId("1001");
		sp.setAutoLoginFlag(true);
		sp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
		sp.setLoginState("0");
		new UserInfoSPUtil_Test(app).setUserID("1001");
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** The main shell, its drawer opened and module 3 (掌阅精选) tapped: the article pane. */
	static InfoMainActivity openArticles() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.open();
		ListView left = (ListView) main.findViewById(R.id.listView_main_left);
		left.performItemClick(left.getChildAt(3), 3, 3);
		InfoMainActivity info = (InfoMainActivity) main.getLocalActivityManager().getCurrentActivity();
		idle();
		return info;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper (background threads post to it) until the condition holds. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Until the view's header and footer loads have ended. */
	static void awaitLoaded(PullToRefreshView view) throws InterruptedException {
		await("the load", () -> view.getHeaderState() != PullToRefreshView.REFRESHING
				&& view.getFooterState() != PullToRefreshView.REFRESHING);
	}

	static void drag(PullToRefreshView view, int... ys) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
		idle();
	}

	/** Drags the list down past the header and lets go (reload). */
	static void pullDown(PullToRefreshView view) throws InterruptedException {
		drag(view, 200, 260, 500, 800);
		awaitLoaded(view);
	}

	/** Scrolls the list to its end, drags it up past the footer and lets go (load more). */
	static void pullUp(PullToRefreshView view, ListView list) throws InterruptedException {
		list.setSelection(list.getCount() - 1);
		idle();
		drag(view, 800, 740, 500, 200);
		awaitLoaded(view);
	}

	/** The text of a page of the web-service replacement. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
