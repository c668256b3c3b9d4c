/*
 * Walks the comics pane for user 1001, from the list of three comics to a comic's pages, then to
 * the flipping viewer and the favourites list, where one favourite is deleted. It relies on the
 * MediaScreens helpers for login, opening the pane, waiting and building each started screen. A
 * second test gives PsyDebug's parser a reply string directly, with no screen, and checks that a
 * comic keeps both of its pipe-separated page URLs. swipe fakes a short horizontal fling on
 * whichever activity it is given.
 */
package com.fenvirex.ui.yonkoma;

import static com.fenvirex.ui.audio.MediaScreens.await;
import static com.fenvirex.ui.audio.MediaScreens.awaitToast;
import static com.fenvirex.ui.audio.MediaScreens.idle;
import static com.fenvirex.ui.audio.MediaScreens.next;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.ui.audio.MediaScreens;

/**
 * Psychology comics (心理漫画, pane 6) against the web-service replacement: comics of psyclassic.tsv (pages in
 * files/img/classic/), favourites of favorites.tsv (user 1001: 502).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PsychologyMainActivityTest {

	@Before
	public void setUp() {
		// The login runs before each test so the comic, favourite and delete calls are made for
		// user 1001.
		MediaScreens.logIn("1001");
	}

	/**
	 * Down, move to the midpoint and up within 20 ms, all at y 300; for 60 to 300 the move passes
	 * 180, a 240 px drag to the right.
	 */
	static void swipe(android.app.Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void comicPagesFavouriteTwiceAndTheFavourites() throws Exception {
		PsychologyMainActivity comics = (PsychologyMainActivity) MediaScreens.openPane(6);
		ListView list = (ListView) comics.findViewById(R.id.lv_classic_detail);
		await("the comics", () -> list.getAdapter() != null && list.getChildCount() == 3);
		assertEquals("学会说不", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		PsyChologyListShowActivity show = next(PsyChologyListShowActivity.class);
		ListView pages = (ListView) show.findViewById(R.id.lv_classic_detail);
		await("the pages", () -> pages.getAdapter() != null && pages.getChildCount() == 2);
		assertEquals("学会说不", ((TextView) show.findViewById(R.id.tv_title1)).getText().toString());
		// The first tap adds the comic to the favourites; the second finds it there already and
		// answers 已收藏 instead.
		show.findViewById(R.id.imagebutton_info_detail_attention).performClick();
		awaitToast("收藏成功！");
		show.findViewById(R.id.imagebutton_info_detail_attention).performClick();
		awaitToast("已收藏！");

		// The second page opens the viewer there; a swipe to the right turns back to the first.
		pages.performItemClick(pages.getChildAt(1), 1, 1);
		PsyChologyListVFShow viewer = next(PsyChologyListVFShow.class);
		ViewFlipper flipper = (ViewFlipper) viewer.findViewById(R.id.vf_vfshow_layout);
		assertEquals(2, flipper.getChildCount());
		// The viewer opens on the tapped page, index 1 of the two pages.
		assertEquals(1, flipper.getDisplayedChild());
		swipe(viewer, 60, 300);
		// A rightward drag turns back one page, from index 1 to 0.
		assertEquals(0, flipper.getDisplayedChild());

		// The favourites: 503 and the seeded 502; the edit button shows the delete icons, one is removed.
		comics.findViewById(R.id.btn_title_right).performClick();
		PsyChologyStoreActivity store = next(PsyChologyStoreActivity.class);
		ListView stored = (ListView) store.findViewById(R.id.lv_psy_chology_store);
		// Two favourites: the one just added and the seeded 502.
		await("the favourites", () -> stored.getAdapter() != null && stored.getChildCount() == 2);
		store.findViewById(R.id.ib_title_right_pen).performClick();
		// The pen's toggle is let settle before the row's delete icon is looked up.
		idle(0);
		stored.getChildAt(0).findViewById(R.id.imageview_listview_store_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("操作成功！");
		// The row disappears only after the removal's reply, so the count is awaited after the
		// toast.
		await("one favourite left", () -> stored.getChildCount() == 1);
	}

	@Test
	public void aComicWhosePageUrlEndsInZeroKeepsItsPages() {
		// Both page URLs end in the same query value, ending in zero, the case this test is named
		// for.
		String reply = "[{\"ID\":\"504\",\"Title\":\"学会说不\",\"Item\":"
				+ "\"http://service.example/files/img/classic/c3_p1.png?v=20|http://service.example/files/img/classic/c3_p2.png?v=20\"}]";
		// The parser takes the raw reply, so no request or screen is involved.
		List<DebugAudioVo> comic = new PsyDebug(RuntimeEnvironment.getApplication()).getMFavoritesList1(reply);
		assertEquals(1, comic.size());
		// The pipe is escaped because split takes a regex, in which a bare pipe would match the
		// empty string between characters.
		assertEquals(2, comic.get(0).getItem().split("\\|").length);
	}
}
