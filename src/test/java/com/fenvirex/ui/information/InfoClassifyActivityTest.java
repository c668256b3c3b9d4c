/*
 * Checks the articles channel tab: listing channels with subscription marks, opening a channel's
 * articles, and toggling subscriptions from the "+订阅" screen. @Config registers the InfoScreens
 * tab-host shadows for the tabbed InfoMainActivity. Started activities are not launched
 * automatically: each intent is read from the starting activity's shadow and built with
 * Robolectric. The order screen's result is fed back by hand, which reloads the tab. Marks are
 * read before toggling and compared after, so the test holds whichever subscriptions the seed data
 * starts with.
 */
package com.fenvirex.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.view.PullToRefreshView;

/**
 * Articles: the channel tab lists the channels (stubs/server/data/channels.tsv) with the user's
 * subscriptions marked, a channel opens its articles, and "+订阅" subscribes and unsubscribes (attentions.tsv),
 * which the channel tab shows after its reload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { InfoScreens.PlatformTabHost.class, InfoScreens.PlatformTabSpec.class })
public class InfoClassifyActivityTest {

	@Before
	public void loggedIn() {
		// Creates AppConstants.rootDir, with its parents, before logging in.
		new File(AppConstants.rootDir).mkdirs();
		InfoScreens.logIn();
	}

	// A row counts as subscribed when its order image is VISIBLE. getChildAt needs the row to be
	// laid out, which the idle after each load ensures.
	static boolean marked(ListView channels, int row) {
		return channels.getChildAt(row).findViewById(R.id.imageview_info_classfiy_order).getVisibility() == View.VISIBLE;
	}

	@Test
	public void channelsOpenTheirArticlesAndSubscriptionsShowAfterReload() throws Exception {
		InfoMainActivity info = InfoScreens.openArticles();
		info.findViewById(R.id.main_tab_classfiy).performClick();
		// The channel tab's activity is looked up by its tag, "tab_classfiy".
		InfoClassifyActivity classify = (InfoClassifyActivity) info.getLocalActivityManager().getActivity("tab_classfiy");
		PullToRefreshView pull = (PullToRefreshView) classify.findViewById(R.id.pull_refresh_view_info_classify);
		ListView channels = (ListView) classify.findViewById(R.id.listView_info_classify_content);
		// Waits for the pull view to finish loading, then idles so that the rows are laid out
		// before they are read.
		InfoScreens.awaitLoaded(pull);
		InfoScreens.idle();
		assertEquals(4, channels.getCount());
		assertEquals("人际关系", ((TextView) channels.getChildAt(1).findViewById(R.id.textView_info_classfiy_title)).getText().toString());
		// Recorded rather than asserted, so the checks at the end hold for any starting state.
		boolean first = marked(channels, 0), second = marked(channels, 1);

		// A channel opens its articles, newest first.
		channels.performItemClick(channels.getChildAt(1), 1, 1);
		// The click only records the intent; the detail screen is built from it here.
		Intent open = shadowOf(classify).getNextStartedActivity();
		InfoClassifyDetailActivity detail = Robolectric.buildActivity(InfoClassifyDetailActivity.class, open).setup().get();
		assertEquals("人际关系", ((TextView) detail.findViewById(R.id.tv_title_content)).getText().toString());
		ListView articles = (ListView) detail.findViewById(R.id.listView_info_classify_detail_content);
		InfoScreens.awaitLoaded((PullToRefreshView) detail.findViewById(R.id.pull_refresh_view_info_classify_detail));
		// The channel's article ids arrive in descending order.
		assertEquals(Arrays.asList("15", "10", "6", "2"), InfoRecommendActivityTest.ids(articles));

		// "+订阅": a tap on a channel flips its subscription.
		Button subscribe = (Button) info.findViewById(R.id.btn_title_right);
		assertEquals("+订阅", subscribe.getText().toString());
		subscribe.performClick();
		Intent orderIntent = shadowOf(info).getNextStartedActivity();
		InfoClassifyOrderActivity order = Robolectric.buildActivity(InfoClassifyOrderActivity.class, orderIntent).setup().get();
		ListView orderList = (ListView) order.findViewById(R.id.listView_info_classify_content_order);
		// Waits for the adapter and for all four rows to exist as child views.
		InfoScreens.await("the channels", () -> orderList.getAdapter() != null && orderList.getChildCount() == 4);
		// Each of the first two rows is tapped once. A subscribed row answers 删除成功！ and an
		// unsubscribed one 添加成功！. The reset keeps the next wait from matching the previous toast.
		for (int row = 0; row < 2; row++) {
			boolean was = row == 0 ? first : second;
			orderList.performItemClick(orderList.getChildAt(row), row, row);
			String toast = was ? "删除成功！" : "添加成功！";
			InfoScreens.await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}
		// The title's right button finishes the order screen with RESULT_OK and a result intent.
		order.findViewById(R.id.btn_title_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		assertNotNull(shadowOf(order).getResultIntent());

		// The result reloads the channel tab, which shows the new subscriptions.
		shadowOf(info).receiveResult(orderIntent, Activity.RESULT_OK, shadowOf(order).getResultIntent());
		InfoScreens.awaitLoaded(pull);
		InfoScreens.idle();
		// Both marks must now be the opposite of what was recorded before toggling.
		assertEquals(!first, marked(channels, 0));
		assertEquals(!second, marked(channels, 1));
	}
}
