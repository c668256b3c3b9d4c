package com.fenvirex.ui.information;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.db.InfoCacheDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.HomeActivity2Test;
import com.fenvirex.ui.view.PullToRefreshView;

/**
 * Articles: the recommended and latest tabs of the article pane page by the time cursor against the
 * web-service replacement (stubs/server/data/articles.tsv: 15 articles, 12 of them recommended), cache what
 * they fetch, and show the cache when offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { InfoScreens.PlatformTabHost.class, InfoScreens.PlatformTabSpec.class })
public class InfoRecommendActivityTest {

	@Before
	public void loggedIn() {
		new File(AppConstants.rootDir).mkdirs();
		InfoScreens.logIn();
	}

	/** The article ids of a list with the screens' blank header row. */
	static List<String> ids(ListView lv) {
		List<String> ids = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
			ids.add(((InfoVo) lv.getItemAtPosition(i)).getArticleID());
		}
		return ids;
	}

	static List<String> ids(List<InfoVo> list) {
		List<String> ids = new ArrayList<String>();
		for (InfoVo vo : list) {
			ids.add(vo.getArticleID());
		}
		return ids;
	}

	@Test
	public void recommendedAndLatestPageByTheCursorAndTheCacheShowsOffline() throws Exception {
		InfoMainActivity info = InfoScreens.openArticles();
		assertEquals("掌阅精选", ((TextView) info.findViewById(R.id.tv_title_content)).getText().toString());
		InfoRecommendActivity recommend = (InfoRecommendActivity) info.getLocalActivityManager().getActivity("tab_intro");
		PullToRefreshView pull = (PullToRefreshView) recommend.findViewById(R.id.pull_refresh_view_info_recommend);
		ListView lv = (ListView) recommend.findViewById(R.id.listView_info_recommend_content);
		InfoScreens.awaitLoaded(pull);
		// The first page: the 10 newest recommended articles; the first row is the headline.
		assertEquals(Arrays.asList("15", "14", "12", "11", "10", "8", "7", "6", "5", "3"), ids(lv));
		assertEquals("友谊需要经营", ((TextView) lv.getChildAt(1).findViewById(R.id.textView_info_title)).getText().toString());
		assertEquals(((InfoVo) lv.getItemAtPosition(2)).getHits(),
				((TextView) lv.getChildAt(2).findViewById(R.id.textView_info_recommend_readed_count)).getText().toString());

		// Load more sends the last item's UpdateTime: the older rest follows, then an empty page ("0").
		InfoScreens.pullUp(pull, lv);
		assertEquals(Arrays.asList("15", "14", "12", "11", "10", "8", "7", "6", "5", "3", "2", "1"), ids(lv));
		InfoScreens.pullUp(pull, lv);
		assertEquals("没有更多内容了！", ShadowToast.getTextOfLatestToast());
		assertEquals(12, ids(lv).size());
		// The cache holds the page fetched last.
		assertEquals(Arrays.asList("2", "1"), ids(new InfoCacheDBUtil(recommend).findInformation()));

		// The latest tab: every article, newest first, also by the cursor.
		info.findViewById(R.id.main_tab_update).performClick();
		InfoUpdateActivity update = (InfoUpdateActivity) info.getLocalActivityManager().getActivity("tab_update");
		PullToRefreshView updatePull = (PullToRefreshView) update.findViewById(R.id.pull_refresh_view_info_update);
		ListView updateList = (ListView) update.findViewById(R.id.listView_info_update_content);
		InfoScreens.awaitLoaded(updatePull);
		assertEquals(Arrays.asList("15", "14", "13", "12", "11", "10", "9", "8", "7", "6"), ids(updateList));
		InfoScreens.pullUp(updatePull, updateList);
		assertEquals(15, ids(updateList).size());
		assertEquals(Arrays.asList("5", "4", "3", "2", "1"), ids(new InfoCacheDBUtil(update).findUpdateDaily()));

		// Offline, a reload of the recommended tab shows what the cache holds.
		HomeActivity2Test.goOffline();
		info.findViewById(R.id.main_tab_intro).performClick();
		pull.startHeaderRefresh();
		InfoScreens.awaitLoaded(pull);
		assertEquals("当前无可用的网络，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("2", "1"), ids(lv));
	}
}
