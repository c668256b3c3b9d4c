/*
 * Exercises the mood circle of user 1001 through the MoodScreens helpers, which open the circle,
 * read its MoodVo list and find a row by mood id. One test checks the first page's size and order,
 * which controls each kind of row shows, and which moods are left out, then pull-to-refresh and
 * load more. Another changes the server's data by unliking, liking, commenting, deleting that
 * comment and deleting a freshly saved mood. The last checks the dialog that the share action ends
 * in. Before each action the list adapter is taken and then handed to awaitMoods together with the
 * activity.
 */
package com.fenvirex.ui.mood;

import static com.fenvirex.ui.mood.MoodScreens.assertShown;
import static com.fenvirex.ui.mood.MoodScreens.await;
import static com.fenvirex.ui.mood.MoodScreens.awaitMoods;
import static com.fenvirex.ui.mood.MoodScreens.awaitToast;
import static com.fenvirex.ui.mood.MoodScreens.moodList;
import static com.fenvirex.ui.mood.MoodScreens.moodOf;
import static com.fenvirex.ui.mood.MoodScreens.moods;
import static com.fenvirex.ui.mood.MoodScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;

/**
 * The mood circle of user 1001 (MainActivity pane 2) against the web-service replacement's seed moods
 * (stubs/server/data/moods.tsv, moodreplies.tsv, moodlikes.tsv, friends.tsv): browse and page, like and unlike,
 * comment and delete, share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoodMainActivityTest {

	@Before
	public void loggedIn() throws Exception {
		// Runs before every test, so each one starts with the data unpacked and user 1001 logged
		// in.
		MoodScreens.unpackData();
		MoodScreens.logIn("1001");
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
	 * has no such view.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheFriendsMoodsNewestFirstWithCommentsAndLikesAndPagesOn() throws Exception {
		MoodMainActivity mood = MoodScreens.openMoodMain();
		List<MoodVo> first = moods(mood);
		// The first page holds exactly 10 moods, the page size before any load more.
		assertEquals("the first page", 10, first.size());
		for (int i = 1; i < first.size(); i++) {
			// CreateTime values are compared as strings, which orders them by time only while
			// every value has the same fixed-width layout; equal neighbours pass, since the check
			// is >= 0.
			assertTrue(first.get(i - 1).getCreateTime().compareTo(first.get(i).getCreateTime()) >= 0);
		}

		// Own mood 16: its three comments (a thread) and the like of 好友小明; only delete and share are offered.
		View own = row(mood, "16");
		assertEquals("阳光小测", text(own, R.id.tv_mood_user_nickname));
		assertEquals("和家人去走亲访友", text(own, R.id.tv_mood_published_content));
		assertEquals("走亲访友", text(own, R.id.tv_mood_face));
		assertEquals("好友小明", text(own, R.id.tv_mood_zan_person));
		LinearLayout comments = (LinearLayout) own.findViewById(R.id.ll_mood_discuss_container);
		// Three children, in thread order: the friend's comment, the reply by 1001 and the
		// friend's answer to it.
		assertEquals(3, comments.getChildCount());
		// Child 1 is the reply: the replier is 1001's nickname, and the at-name is the friend it
		// answers.
		assertEquals("阳光小测", text(comments.getChildAt(1), R.id.tv_mood_replyer_name));
		assertEquals("好友小明", text(comments.getChildAt(1), R.id.tv_mood_at_name));
		assertEquals("是呀，吃了好多好吃的", text(comments.getChildAt(1), R.id.tv_mood_reply_content));
		// The own mood shows delete and hides the like icon, as the row of a friend's mood shows
		// the opposite.
		assertShown(own, R.id.iv_mood_delete, true);
		assertShown(own, R.id.iv_mood_zan1, false);
		// A friend's mood: deleting it is not offered; like and comment are.
		View friends = row(mood, "15");
		assertShown(friends, R.id.iv_mood_delete, false);
		assertShown(friends, R.id.iv_mood_zan1, true);
		assertShown(friends, R.id.iv_mood_huifu1, true);
		// Moods of a non-friend (1002) and a friend's private mood that does not name 1001 are not listed.
		assertNull(moodOf(mood, "14"));
		assertNull(moodOf(mood, "12"));

		// Pull to refresh reloads the first page; load more asks for 20 and shows the rest.
		PullToRefreshView refresh = (PullToRefreshView) mood.findViewById(R.id.pull_refresh_view_testAndTest_detail);
		// Taken before the pull and handed to awaitMoods after it.
		Object adapter = moodList(mood).getAdapter();
		MoodScreens.pull(refresh, false);
		awaitMoods(mood, adapter);
		assertEquals(10, moods(mood).size());
		// Load more starts from the footer, so the list is first scrolled until its last item,
		// index 9, is visible.
		moodList(mood).setSelection(9);
		await("the list at its end", () -> moodList(mood).getLastVisiblePosition() == 9);
		adapter = moodList(mood).getAdapter();
		MoodScreens.pull(refresh, true);
		awaitMoods(mood, adapter);
		// pageSize is a static String field, read by reflection because it is not visible to the
		// test.
		assertEquals("20", ReflectionHelpers.getStaticField(MoodMainActivity.class, "pageSize"));
		assertTrue(moods(mood).size() > 10);
		assertNotNull("the friend's private mood naming 1001", moodOf(mood, "11"));
		// The newest mood is unchanged, so the extra moods were added after the first page.
		assertEquals(first.get(0).getFeelRecordID(), moods(mood).get(0).getFeelRecordID());
	}

	@Test
	public void likeUnlikeCommentAndDeleteChangeTheServersMoods() throws Exception {
		// The nanoTime suffix keeps the text unique across runs, so the filter further down finds
		// this mood and no earlier one.
		String mine = "要删除的心情" + System.nanoTime();
		// SaveNew answers "1" when the server saved the mood; the circle is opened after it so the
		// first page includes it.
		assertEquals("1", new MyMood(org.robolectric.RuntimeEnvironment.getApplication()).SaveNew("1", mine, "0", null,
				"3", DateUtil.getDate(), null, "1", null, null, null));
		MoodMainActivity mood = MoodScreens.openMoodMain();

		// Mood 15 of 好友小明, liked by 1001: unlike, then like again.
		assertEquals("1", moodOf(mood, "15").getZan());
		Object adapter = moodList(mood).getAdapter();
		row(mood, "15").findViewById(R.id.iv_mood_zan1).performClick();
		awaitToast("取消赞成功");
		awaitMoods(mood, adapter);
		assertEquals("0", moodOf(mood, "15").getZan());
		// After unliking, the likers' names are the empty string.
		assertEquals("", moodOf(mood, "15").getZanTrueName());
		adapter = moodList(mood).getAdapter();
		row(mood, "15").findViewById(R.id.iv_mood_zan1).performClick();
		awaitToast("操作成功！");
		awaitMoods(mood, adapter);
		assertEquals("1", moodOf(mood, "15").getZan());
		assertEquals("阳光小测", moodOf(mood, "15").getZanTrueName());

		// A comment on mood 8 of 好友小明, sent from the reply bar.
		String said = "说得好" + System.nanoTime();
		row(mood, "8").findViewById(R.id.iv_mood_huifu1).performClick();
		View bar = mood.findViewById(R.id.ll_mood_keyboard);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((EditText) mood.findViewById(R.id.et_mood_input)).setText(said);
		adapter = moodList(mood).getAdapter();
		((ViewGroup) bar).getChildAt(1).performClick();
		awaitMoods(mood, adapter);
		LinearLayout comments = (LinearLayout) row(mood, "8").findViewById(R.id.ll_mood_discuss_container);
		// The last child of the comment container is the comment just sent.
		View comment = comments.getChildAt(comments.getChildCount() - 1);
		assertEquals(said, text(comment, R.id.tv_mood_reply_content));

		// Tapping one's own comment offers to delete it.
		comment.performClick();
		// Taken before the confirmation, since OK in the dialog is what starts the delete.
		adapter = moodList(mood).getAdapter();
		confirmDelete("您确定要删除此评论？");
		awaitToast("删除成功");
		awaitMoods(mood, adapter);
		assertTrue(noComment(mood, "8", said));

		// The own new mood is deleted from its row.
		MoodVo created = moods(mood).stream().filter(m -> mine.equals(m.getFeelComment())).findFirst().get();
		row(mood, created.getFeelRecordID()).findViewById(R.id.iv_mood_delete).performClick();
		adapter = moodList(mood).getAdapter();
		confirmDelete("您确定要删除此心情？");
		awaitMoods(mood, adapter);
		assertNull(moodOf(mood, created.getFeelRecordID()));
	}

	/**
	 * True when no comment under that mood's row has the given text; it reads the freshly found
	 * row each time.
	 */
	static boolean noComment(MoodMainActivity mood, String id, String said) {
		LinearLayout comments = (LinearLayout) row(mood, id).findViewById(R.id.ll_mood_discuss_container);
		for (int i = 0; i < comments.getChildCount(); i++) {
			if (said.equals(text(comments.getChildAt(i), R.id.tv_mood_reply_content))) {
				return false;
			}
		}
		return true;
	}

	static void confirmDelete(String question) {
		// The most recently created dialog, which must be showing, must ask the given question,
		// and must close once OK is tapped.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(question, ((TextView) dialog.findViewById(R.id.textView_messagedialog_message)).getText().toString());
		dialog.findViewById(R.id.button_meesagedialog_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void shareGoesToTheShareStandInWhichReportsItNotDone() throws Exception {
		MoodMainActivity mood = MoodScreens.openMoodMain();
		row(mood, "16").findViewById(R.id.iv_mood_share).performClick();
		// The share result arrives later, so the test polls until an alert dialog exists and is
		// showing.
		await("the share result", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享失败", org.robolectric.Shadows.shadowOf(alert).getTitle().toString());
		assertTrue(org.robolectric.Shadows.shadowOf(alert).getMessage().toString().contains("not shared"));
	}
}
