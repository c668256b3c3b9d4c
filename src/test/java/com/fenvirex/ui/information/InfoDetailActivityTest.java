package com.fenvirex.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.view.PullToRefreshView;

/**
 * Articles: an article opens in the detail screen, whose WebView loads the replacement's detail page;
 * the heart favours and unfavours it (articlefavorites.tsv), the favourites tab lists it and removes it, and
 * share goes to the Baidu stand-in, which reports the share as not done.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { InfoScreens.PlatformTabHost.class, InfoScreens.PlatformTabSpec.class })
public class InfoDetailActivityTest {

	@Before
	public void loggedIn() {
		new File(AppConstants.rootDir).mkdirs();
		InfoScreens.logIn();
	}

	static int heart(InfoDetailActivity detail) {
		ImageButton heart = (ImageButton) detail.findViewById(R.id.imagebutton_info_detail_attention);
		return shadowOf(heart.getDrawable()).getCreatedFromResId();
	}

	static void tapHeart(InfoDetailActivity detail, String toast) throws InterruptedException {
		detail.findViewById(R.id.imagebutton_info_detail_attention).performClick();
		InfoScreens.await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()) && !detail.pd.isShowing());
		ShadowToast.reset();
	}

	@Test
	public void detailPageFavouriteTwiceListedInFavouritesAndShareNotDone() throws Exception {
		InfoMainActivity info = InfoScreens.openArticles();
		InfoRecommendActivity recommend = (InfoRecommendActivity) info.getLocalActivityManager().getActivity("tab_intro");
		ListView lv = (ListView) recommend.findViewById(R.id.listView_info_recommend_content);
		InfoScreens.awaitLoaded((PullToRefreshView) recommend.findViewById(R.id.pull_refresh_view_info_recommend));
		info.findViewById(R.id.main_tab_store).performClick();
		InfoStoreActivity store = (InfoStoreActivity) info.getLocalActivityManager().getActivity("tab_store");
		PullToRefreshView storePull = (PullToRefreshView) store.findViewById(R.id.pull_refresh_view_info_store);
		ListView stored = (ListView) store.findViewById(R.id.listView_info_store_content);
		InfoScreens.awaitLoaded(storePull);
		assertEquals("the seed favourite", "3", InfoRecommendActivityTest.ids(stored).get(0));

		// The second recommended article (14, not a favourite) opens in the detail screen.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		Intent open = shadowOf(recommend).getNextStartedActivity();
		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
		InfoScreens.await("the favourite query", () -> !detail.pd.isShowing());
		assertEquals(R.drawable.heart_unselect, heart(detail));
		String url = shadowOf((WebView) detail.findViewById(R.id.webview_info_detail)).getLastLoadedUrl();
		assertEquals("http://service.example/App/Web/InformationDetail.aspx?ArticleID=14", url);
		assertTrue(InfoScreens.fetch(url).contains("<h2>远离职业倦怠</h2>"));

		// The heart toggled twice: favoured, then not.
		tapHeart(detail, "收藏成功！");
		assertEquals(R.drawable.heart_selected, heart(detail));
		tapHeart(detail, "已取消收藏！");
		assertEquals(R.drawable.heart_unselect, heart(detail));

		// Share: the stand-in reports it as not done.
		detail.findViewById(R.id.imagebutton_info_detail_share).performClick();
		InfoScreens.idle();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(failed.isShowing());
		assertEquals("分享失败", shadowOf(failed).getTitle().toString());
		failed.dismiss();

		// Favoured again, it heads the favourites tab, which the detail screen has run onCreate again to reload;
		// its delete button removes it.
		tapHeart(detail, "收藏成功！");
		PullToRefreshView reloaded = (PullToRefreshView) store.findViewById(R.id.pull_refresh_view_info_store);
		ListView stored2 = (ListView) store.findViewById(R.id.listView_info_store_content);
		// The earlier reloads may still answer first: wait for the one that lists 14.
		InfoScreens.await("the reload", () -> InfoRecommendActivityTest.ids(stored2).contains("14"));
		InfoScreens.awaitLoaded(reloaded);
		List<String> ids = InfoRecommendActivityTest.ids(stored2);
		assertEquals("14", ids.get(0));
		assertTrue(ids.contains("3"));
		info.findViewById(R.id.ib_title_right_pen).performClick();
		View delete = stored2.getChildAt(1).findViewById(R.id.imageview_info_store_item_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		InfoScreens.await("the removal", () -> !InfoRecommendActivityTest.ids(stored2).contains("14"));
		assertEquals(ids.size() - 1, InfoRecommendActivityTest.ids(stored2).size());
	}
}
