package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.goldensunshine_b.R;

/**
 * Feelings shared with me and by me (FeelShareActivity, as MoodControlActivity's menu opens it) and the replies
 * to one (FeelShareReplyActivity): user 1001 has record 1 of user 1005 shared with him, with one reply
 * (stubs/server/data/feel_shares.tsv, feel_replies.tsv); a quick-reply phrase (GetReplyWords) is sent with
 * SaveReplyNew and the reply list reloads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeelShareActivityTest {

	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** User 1001's shares, once the shares to them and the reply phrases are loaded. */
	static FeelShareActivity openShares() throws Exception {
		new File(AppConstants.targetDir).mkdirs();
		HomeActivity2Test.logIn("1001");
		FeelShareActivity shares = Robolectric.buildActivity(FeelShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeelShareActivity.class)).setup().get();
		assertTrue(WelcomeActivityTest.await(() -> shownList(shares).getAdapter() != null
				&& FeelShareActivity.getReplyWordsList() != null));
		return shares;
	}

	/** Robolectric's TabHost keeps each tab's content out of the view tree: it is reached through the TabHost. */
	static ListView shownList(FeelShareActivity shares) {
		TabHost tabs = (TabHost) shares.findViewById(android.R.id.tabhost);
		return (ListView) tabs.getCurrentView().findViewById(R.id.listView_feelshare_mylist);
	}

	@Test
	public void sharedFeelingsAndReplies() throws Exception {
		FeelShareActivity shares = openShares();
		TabHost tabs = (TabHost) shares.findViewById(android.R.id.tabhost);
		ListView toMe = shownList(shares);
		assertEquals(1, rows(toMe).getCount());
		View row = toMe.getAdapter().getView(1, null, toMe);
		assertEquals("好友小明", ((TextView) row.findViewById(R.id.textView_feelshare_feeldetail_userName)).getText().toString());

		// My shares: record 3 (to user 1005), loaded when its tab opens.
		tabs.setCurrentTabByTag("ShareFromMe");
		ListView fromMe = shownList(shares);
		assertTrue(WelcomeActivityTest.await(() -> fromMe.getAdapter() != null));
		assertTrue(rows(fromMe).getCount() >= 1);
		WelcomeActivityTest.screenshot(shares);
		tabs.setCurrentTabByTag("ShareToMe");

		toMe.performItemClick(row, 1, 0);
		Intent next = shadowOf(shares).getNextStartedActivity();
		assertEquals(FeelShareReplyActivity.class.getName(), next.getComponent().getClassName());
		FeelShareReplyActivity reply = Robolectric.buildActivity(FeelShareReplyActivity.class, next).setup().get();
		ListView replies = (ListView) reply.findViewById(R.id.listView_feelshare_reply_list);
		assertTrue(WelcomeActivityTest.await(() -> replies.getAdapter() != null));
		assertEquals(1, rows(replies).getCount());

		// Quick reply: the phrases of the feeling's stress group (3) and mood (positive).
		reply.findViewById(R.id.ll_feelshare_reply_fell_face).performClick();
		ListView phrases = (ListView) reply.findViewById(R.id.lv_feelshare_reply_fast_short_msg);
		assertNotNull(phrases);
		assertEquals(1, phrases.getAdapter().getCount());
		phrases.performItemClick(phrases.getAdapter().getView(0, null, phrases), 0, 0);
		EditText text = (EditText) reply.findViewById(R.id.editText_feelshare_reply_content);
		assertEquals("有朋友真好", text.getText().toString());
		reply.findViewById(R.id.button_feelshare_reply_commit).performClick();
		assertTrue(WelcomeActivityTest.await(() -> rows(replies).getCount() == 2));
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		WelcomeActivityTest.screenshot(reply);
	}

	@Test
	public void deleteKeyTakesAFaceOrOneCharacter() throws Exception {
		FeelShareActivity shares = openShares();
		ListView toMe = shownList(shares);
		toMe.performItemClick(toMe.getAdapter().getView(1, null, toMe), 1, 0);
		FeelShareReplyActivity reply = Robolectric.buildActivity(FeelShareReplyActivity.class,
				shadowOf(shares).getNextStartedActivity()).setup().get();
		ListView replies = (ListView) reply.findViewById(R.id.listView_feelshare_reply_list);
		assertTrue(WelcomeActivityTest.await(() -> replies.getAdapter() != null));

		EditText text = (EditText) reply.findViewById(R.id.editText_feelshare_reply_content);
		View delete = reply.findViewById(R.id.ll_feelshare_reply_delete);
		text.setText("好[微笑]");
		delete.performClick();
		assertEquals("好", text.getText().toString());
		// A "]" typed without a face before it is one character.
		text.setText("好:]");
		delete.performClick();
		assertEquals("好:", text.getText().toString());
	}
}
