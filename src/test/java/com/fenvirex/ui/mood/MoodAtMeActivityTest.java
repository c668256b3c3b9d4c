package com.fenvirex.ui.mood;

import static com.fenvirex.ui.mood.MoodScreens.await;
import static com.fenvirex.ui.mood.MoodScreens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.test.ShowWebImageActivity;

/**
 * "@我" of user 1001: the replies of others to 1001's moods and replies, and the friend's private mood that names
 * 1001 (seed mood 11, with a photo); one of them in full (MoodItemDetailActivity): its photo, a like, a comment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoodAtMeActivityTest {

	@Before
	public void loggedIn() throws Exception {
		MoodScreens.unpackData();
		MoodScreens.logIn("1001");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The shown row whose comment text is the given one. */
	static int rowOf(ListView list, String comment) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (comment.equals(text(row, R.id.tv_mood_comment_content))) {
				return i;
			}
		}
		return -1;
	}

	/** The @me screen, opened from the mood circle's menu, once its list is loaded. */
	static MoodAtMeActivity openAtMe() throws Exception {
		MoodMainActivity circle = MoodScreens.openMoodMain();
		MoodAtMeActivity atMe = Robolectric.buildActivity(MoodAtMeActivity.class,
				MoodScreens.menu(circle, R.id.ll_mood_me)).setup().get();
		ListView list = (ListView) atMe.findViewById(R.id.lv_mood_at_me);
		await("the @me list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
		return atMe;
	}

	@Test
	public void atMeListsRepliesAndNamingMoodsAndOpensOneInFull() throws Exception {
		MoodAtMeActivity atMe = openAtMe();
		ListView list = (ListView) atMe.findViewById(R.id.lv_mood_at_me);
		assertEquals("@我", text(atMe.getWindow().getDecorView(), R.id.tv_title_content));
		// A reply of 好友小明 to 1001's reply on 1001's mood 16.
		View reply = list.getAdapter().getView(rowOf(list, "羡慕！"), null, list);
		assertEquals("好友小明", text(reply, R.id.tv_mood_workmate));
		assertEquals("阳光小测", text(reply, R.id.tv_mood_atme_username));
		assertEquals("和家人去走亲访友", text(reply, R.id.tv_mood_atme_usercontent));

		// The private mood of 好友小明 that names 1001, opened in full.
		int named = rowOf(list, "只给小测看：下周一起去看电影吧");
		assertTrue(named >= 0);
		list.performItemClick(list.getAdapter().getView(named, null, list), named, named);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("11", intent.getStringArrayExtra("feelRecordID")[0]);
		MoodItemDetailActivity detail = Robolectric.buildActivity(MoodItemDetailActivity.class, intent).setup().get();
		View screen = detail.getWindow().getDecorView();
		await("the mood and its comments", () -> "好友小明".equals(text(screen, R.id.tv_title_content))
				&& detail.findViewById(R.id.ll_mood_discuss_comment).hasOnClickListeners()
				&& detail.findViewById(R.id.btn_mood_fabiao1).hasOnClickListeners());
		assertEquals("只给小测看：下周一起去看电影吧", text(screen, R.id.tv_mood_discuss_detail_issue_content));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_mood_discuss_zan_comment).getVisibility());

		// Its photo opens in the image viewer.
		View photo = detail.findViewById(R.id.lv_mood_discuss_detail_issue_image);
		assertEquals(View.VISIBLE, photo.getVisibility());
		photo.performClick();
		Intent image = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowWebImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("http://service.example/files/img/mood/m3.png", image.getStringExtra("image"));
		ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, image).setup().get();
		android.widget.ImageView shown = (android.widget.ImageView) viewer.findViewById(R.id.show_webimage_imageview);
		await("the photo", () -> shown.getDrawable() != null);

		// Like it, though its likers' ids ("," joined) hold 1001 within another id: the likers' row shows 1001.
		((MoodVo) ReflectionHelpers.getField(detail, "moodVo")).setZan("10010");
		detail.findViewById(R.id.ll_mood_discuss_zan).performClick();
		awaitToast("赞成功");
		await("the liker", () -> "阳光小测".equals(text(screen, R.id.tv_mood_discuss_detail_zan_person)));

		// Comment from the lower input: the comment list shows it.
		String said = "好呀，一起去" + System.nanoTime();
		detail.findViewById(R.id.ll_mood_discuss_comment).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_mood_keyboard1).getVisibility());
		((EditText) detail.findViewById(R.id.et_mood_input1)).setText(said);
		detail.findViewById(R.id.btn_mood_fabiao1).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.lv_mood_discuss_detail);
		await("the comment", () -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0
				&& said.equals(text(comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments),
						R.id.tv_mood_discuss_item_content)));
		assertNotNull(comments.getAdapter());

		// Taking the like back while the server cannot be reached says so.
		ReflectionHelpers.setField(ReflectionHelpers.getField(detail, "mood"), "serviceURLName", "http://127.0.0.1:1/AppWS.asmx");
		detail.findViewById(R.id.ll_mood_discuss_zan).performClick();
		awaitToast("访问超时！");
	}

	@Test
	public void ownMoodGetsNoLikeOrCommentBarBackAfterAnsweringAReply() throws Exception {
		// 好友小明's answer 羡慕！ on 1001's own mood 16 (a comment, 1001's reply, this answer), opened in full.
		MoodAtMeActivity atMe = openAtMe();
		ListView list = (ListView) atMe.findViewById(R.id.lv_mood_at_me);
		int row = rowOf(list, "羡慕！");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("16", intent.getStringArrayExtra("feelRecordID")[0]);
		MoodItemDetailActivity detail = Robolectric.buildActivity(MoodItemDetailActivity.class, intent).setup().get();
		View bar = detail.findViewById(R.id.ll_mood_discuss_zan_comment);
		ListView comments = (ListView) detail.findViewById(R.id.lv_mood_discuss_detail);
		await("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0
				&& bar.getVisibility() == View.GONE);
		LinearLayout thread = (LinearLayout) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.ll_mood_discuss_container);
		View answer = thread.getChildAt(1);
		assertEquals("羡慕！", text(answer, R.id.tv_mood_reply_content));

		// Answering it opens the upper input; back closes it and the author still gets no bar.
		answer.performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_mood_keyboard).getVisibility());
		assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_mood_keyboard).getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
	}
}
