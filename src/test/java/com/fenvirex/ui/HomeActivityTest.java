/*
 * Checks the older HomeActivity screen for three users: the header row's name, signature and sign,
 * the stored birthday, and a tap on the sign that starts ConstellationDetailActivity; the mood row
 * filled from a user's latest record; and denied permissions stored and turning the mood row off.
 * Private fields and the permission method are reached through ReflectionHelpers.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.HomeVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;

/**
 * The older home screen (started by nothing): its user header from GetUserInfo opens the horoscope of the
 * user's sign; GetLastFeelRecord fills the mood row; GetUserDeniedPermission disables the denied rows
 * (stubs/server/data/others_permissions.tsv).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {

	@After
	public void quiet() throws Exception {
		// After each test every thread running code of the com.fenvirex.ui package must have
		// ended, so no request from this test carries into the next.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	private static HomeActivity awaitHeader(String nickName) throws Exception {
		// The header is row 0 of listView_home; the screen counts as loaded once that row shows
		// the expected nickname.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView rows = (ListView) home.findViewById(R.id.listView_home);
		HomeActivity2Test.await("the user header", () -> rows.getChildCount() > 0 && nickName.equals(
				((TextView) rows.getChildAt(0).findViewById(R.id.textView_home_userinfo_name)).getText().toString()));
		return home;
	}

	@Test
	public void headerShowsTheUserAndOpensTheHoroscope() throws Exception {
		HomeActivity2Test.logIn("1001");
		HomeActivity home = awaitHeader("阳光小测");
		View header = ((ListView) home.findViewById(R.id.listView_home)).getChildAt(0);
		assertEquals("每天都是新的开始", ((TextView) header.findViewById(R.id.textView_home_userinfo_signature)).getText().toString());
		TextView sign = (TextView) header.findViewById(R.id.textView_home_userinfo_constellation);
		assertEquals("金牛座", sign.getText().toString());
		// The birthday from the user header is kept in preferences.
		assertEquals("1990-05-20", new UserInfoSPUtil(home).getBITYHDAY());
		WelcomeActivityTest.screenshot(home);

		sign.performClick();
		Intent horoscope = shadowOf(home).getNextStartedActivity();
		assertEquals(ConstellationDetailActivity.class.getName(), horoscope.getComponent().getClassName());
		// The sign tap sends an int extra "id"; -1 is what getIntExtra gives when the extra is
		// missing.
		assertEquals(1, horoscope.getIntExtra("id", -1));
	}

	@Test
	public void moodRowShowsTheUsersLatestRecord() throws Exception {
		HomeActivity2Test.logIn("1002");
		HomeActivity home = awaitHeader("待绑定");
		ListView rows = (ListView) home.findViewById(R.id.listView_home);
		// GetLastFeelRecord: mood 14 of 2024-05-19 is 1002's latest (stubs/server/data/moods.tsv).
		HomeActivity2Test.await("the mood row", () -> rows.getChildCount() > 2 && "2024-05-19".equals(
				((TextView) rows.getChildAt(2).findViewById(R.id.textView_home_mood_time)).getText().toString()));
		// list is a private field read by reflection; its third entry holds the mood record.
		List<HomeVo> list = ReflectionHelpers.getField(home, "list");
		assertEquals("14", list.get(2).getId());
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.textView_home_mood_content).getVisibility());
	}

	@Test
	public void deniedPermissionDisablesTheMoodRow() throws Exception {
		HomeActivity2Test.logIn("1005");
		HomeActivity home = awaitHeader("好友小明");
		// Nothing in the app calls it; it is run as the retry dialog would.
		ReflectionHelpers.callInstanceMethod(home, "getUserDeniedPermission");
		UserInfoSPUtil sp = new UserInfoSPUtil(home);
		// The permissions land in preferences as "2,"; the thread wait after that lets the screen
		// finish updating its rows.
		HomeActivity2Test.await("the permissions", () -> "2,".equals(sp.getNoPermission()));
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.HomeActivity$");
		List<HomeVo> list = ReflectionHelpers.getField(home, "list");
		// With that value row 2, the mood row, is turned off while row 1 keeps canUse true.
		assertFalse("mood", ReflectionHelpers.<Boolean>getField(list.get(2), "canUse"));
		assertTrue("test", ReflectionHelpers.<Boolean>getField(list.get(1), "canUse"));
	}
}
