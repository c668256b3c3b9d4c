/*
 * Covers the favourites tab (收藏) of the test pane for user 1005, who starts with one seeded
 * favourite. The first test adds a second one by walking tab 2's category grid, a category's test
 * list and a test's question screen. It then returns to tab 3 and removes one through the pen and
 * a confirm dialog. The second test cuts the network and checks that a pull-down ends its refresh
 * and leaves the list empty. Both tests use TestListActivityTest's helpers and its flag setup,
 * which must run before the pane opens.
 */
package com.fenvirex.ui.test;

import static com.fenvirex.ui.test.TestListActivityTest.await;
import static com.fenvirex.ui.test.TestListActivityTest.next;
import static com.fenvirex.ui.test.TestListActivityTest.openTestPane;
import static com.fenvirex.ui.test.TestListActivityTest.tapItem;
import static com.fenvirex.ui.test.TestListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.HomeActivity2Test;
import com.fenvirex.ui.view.PullToRefreshView;

/**
 * Favourite fun tests: the favourite button of a test's question screen adds it (UpdateFavorite), the pane's tab 收藏
 * lists them (GetFavoriteList) and its pen shows delete buttons that remove one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class TestStoreActivityTest {

	@Before
	public void hostChildActivities() {
		new TestListActivityTest().hostChildActivities();
	}

	@Test
	public void addAFavouriteThenRemoveOne() throws Exception {
		TestMainActivity pane = openTestPane("1005");
		// tab3 is the favourites tab; its screen is only reachable through
		// TestStoreActivity.getInstance once the click has started it.
		pane.findViewById(R.id.tab3).performClick();
		TestStoreActivity store = TestStoreActivity.getInstance();
		await("the favourites", () -> store.lView_list.getChildCount() == 1);
		assertEquals("你是哪种性格", text(store.lView_list.getChildAt(0), R.id.textView_interest_store_item_cateGoryName));

		pane.findViewById(R.id.tab2).performClick();
		TestAndTestActivity categories = (TestAndTestActivity) pane.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) categories.findViewById(R.id.gridView_test_and_test);
		// tapItem offsets by the first visible position, so position 0 is the first category even
		// if the grid were scrolled.
		await("the categories", () -> grid.getChildCount() == 2);
		tapItem(grid, 0);
		InterestTestAndTestListActivity tests = next(InterestTestAndTestListActivity.class);
		ListView testList = (ListView) tests.findViewById(R.id.lv_interest_test_and_test);
		await("the tests", () -> testList.getChildCount() == 2);
		tapItem(testList, 1);
		InterestTestAndTestDetailActivity detail = next(InterestTestAndTestDetailActivity.class);
		ListView options = (ListView) detail.findViewById(R.id.lv_interest_testAndTest_detail);
		await("the question", () -> options.getChildCount() == 2);
		// The detail's flag is "0" while the test is not a favourite; the reply to the favourite
		// click turns it into "1" in the background, hence the await.
		assertEquals("0", detail.flag);
		detail.findViewById(R.id.imageview_interest_testAndTest_detail).performClick();
		await("the favourite", () -> "1".equals(detail.flag));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());

		// The favourites tab was loaded again: the newest first.
		pane.findViewById(R.id.tab3).performClick();
		// The instance is fetched again rather than reusing store, because returning to the tab
		// loads the favourites anew.
		TestStoreActivity reloaded = TestStoreActivity.getInstance();
		await("two favourites", () -> reloaded.lView_list.getChildCount() == 2);
		// The newest favourite comes first, so the one just added sits at row 0 and the seeded one
		// at row 1.
		assertEquals("理想的约会", text(reloaded.lView_list.getChildAt(0), R.id.textView_interest_store_item_cateGoryName));

		// The pen sits in the pane's title bar and toggles the rows' delete buttons.
		pane.findViewById(R.id.ib_title_right_pen).performClick();
		// Row 1 is the seeded favourite, so the removal leaves the newly added 理想的约会 as the only
		// row.
		reloaded.lView_list.getChildAt(1).findViewById(R.id.imageview_interest_store_item_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast comes first and the list shrinks afterwards, so each is awaited on its own.
		await("the removal", () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		await("one favourite", () -> reloaded.lView_list.getChildCount() == 1);
		assertEquals("理想的约会", text(reloaded.lView_list.getChildAt(0), R.id.textView_interest_store_item_cateGoryName));
	}

	@Test
	public void offlinePullDownEndsTheRefreshAndEmptiesTheList() throws Exception {
		TestMainActivity pane = openTestPane("1005");
		pane.findViewById(R.id.tab3).performClick();
		TestStoreActivity store = TestStoreActivity.getInstance();
		await("the favourites", () -> store.lView_list.getChildCount() > 0);

		HomeActivity2Test.goOffline();
		// Starting the header refresh by code triggers the same reload a pull-down would, which
		// with no network shows the toast instead.
		store.pToRefreshView.startHeaderRefresh();
		assertEquals("当前无网络，请检查您的网络！", ShadowToast.getTextOfLatestToast());
		// The header returning to PULL_TO_REFRESH shows the refresh was ended rather than left
		// spinning.
		assertEquals(PullToRefreshView.PULL_TO_REFRESH, store.pToRefreshView.getHeaderState());
		// The list is laid out again on the main looper so its child count reflects the emptied
		// adapter.
		store.lView_list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, store.lView_list.getChildCount());
	}
}
