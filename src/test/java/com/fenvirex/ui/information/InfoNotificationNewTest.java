/*
 * Drives the article notification screen under Robolectric: log in, wait for the home feed, tap
 * the feed entry whose Id is "18", check that the started intent names InfoNotificationNew, then
 * build that activity from the intent. The list is followed across repeated pull-down gestures,
 * each adding one batch row on top, until a further pull brings a toast and leaves the count at
 * three. A tap on a small item must then start an activity carrying the article as the "infoVO"
 * parcelable. InfoScreens supplies the login, the polling waits and the drag gestures.
 */
package com.fenvirex.ui.information;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.HVo;
import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.HomeActivity2;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.view.PullToRefreshView;

/**
 * Articles: the home feed's "掌阅精选" item (Id 18) opens the recommended batches, 4 articles each
 * (GetRecommendArticleListForMainPage); each pull adds the next older batch on top, keyed by the newest
 * batch's fourth CreateTime, until none is left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoNotificationNewTest {

	@Before
	public void loggedIn() {
		new File(AppConstants.rootDir).mkdirs();
		// logIn also sets HomeActivity2.list to null, so the wait below sees a freshly loaded list
		// rather than one left by an earlier test.
		InfoScreens.logIn();
	}

	/**
	 * Throws ClassCastException when the id is not a TextView, and NullPointerException when the
	 * row lacks the id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeEntryShowsBatchesOfFourAndPullsOlderOnes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity2 home = (HomeActivity2) main.getLocalActivityManager().getCurrentActivity();
		ListView feed = (ListView) home.findViewById(R.id.lv_home);
		// await idles the main looper for 100 ms and sleeps 50 ms per try, for up to 200 tries,
		// then fails; more than three drawn rows means the entry can be clicked.
		InfoScreens.await("the home feed", () -> HomeActivity2.list != null && feed.getChildCount() > 3);
		// If no item has Id "18", position stays 0 and the first row is clicked; indexOf returns
		// the first equal item's index.
		int position = 0;
		for (HVo item : HomeActivity2.list) {
			if (item.getId().equals("18")) {
				position = HomeActivity2.list.indexOf(item);
			}
		}
		// getChildAt takes an index among drawn rows, so the first visible position is subtracted:
		// position 5 with row 2 at the top gives child 3.
		feed.performItemClick(feed.getChildAt(position - feed.getFirstVisiblePosition()), position, position);
		// The started activity is only recorded; getNextStartedActivity pops its intent, and the
		// activity is built by hand below.
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(InfoNotificationNew.class.getName(), open.getComponent().getClassName());

		InfoNotificationNew notes = Robolectric.buildActivity(InfoNotificationNew.class, open).setup().get();
		assertEquals("掌阅推荐", text(notes.getWindow().getDecorView(), R.id.tv_title_content));
		ListView batches = (ListView) notes.findViewById(R.id.lv_info_notification);
		PullToRefreshView pull = (PullToRefreshView) notes.findViewById(R.id.pull_refresh_view_info_notification);
		// One child, because the first batch of four articles is drawn as a single row.
		InfoScreens.await("the first batch", () -> batches.getAdapter() != null && batches.getChildCount() == 1);
		View row = batches.getChildAt(0);
		assertEquals("2024-05-16 08:15", text(row, R.id.tv_info_notification_time));
		assertEquals("友谊需要经营", text(row, R.id.tv_info_notification_big_content));
		assertEquals("远离职业倦怠", text(row, R.id.tv_info_notification_text1));
		assertEquals("番茄工作法入门", text(row, R.id.tv_info_notification_text3));

		// Each pull puts the next older batch on top; then the server has fewer than 4 left ("0").
		String[] bigTitles = { "走出社交恐惧", "失眠时不要做的五件事" };
		for (int i = 0; i < bigTitles.length; i++) {
			// count is the expected number of batch rows after this pull: 2 after the first, 3
			// after the second.
			int count = i + 2;
			InfoScreens.pullDown(pull);
			InfoScreens.await("batch " + count, () -> batches.getAdapter().getCount() == count);
			// Lets the list lay out the new top row before child 0 is read.
			InfoScreens.idle();
			assertEquals(bigTitles[i], text(batches.getChildAt(0), R.id.tv_info_notification_big_content));
		}
		InfoScreens.pullDown(pull);
		assertEquals("没有更多内容了！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, batches.getAdapter().getCount());

		// A small item opens its article.
		batches.getChildAt(0).findViewById(R.id.ll_info_notification_add_layout3).performClick();
		// After the third pull the top row is still the oldest batch, whose third small item is
		// article "1".
		InfoVo article = shadowOf(notes).getNextStartedActivity().getParcelableExtra("infoVO");
		assertEquals("1", article.getArticleID());
		assertEquals("如何面对突如其来的焦虑", article.getArticleTitle());
	}
}
