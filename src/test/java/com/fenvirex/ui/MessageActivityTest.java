/*
 * Robolectric tests of the messages screen for user 1001. One test reaches it by tapping home item
 * 23 and checks that the first row shows the loaded record's title and content. It then deletes
 * that message through the edit pen and the confirmation dialog, and reopens the screen to check
 * the message is gone. The other test opens the screen directly, goes offline and pulls to
 * refresh. It expects a toast, the header back in its pull state and the rows unchanged. Each test
 * logs in first and, once it ends, waits for the threads of the ui package.
 */
package com.fenvirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MessageRecord;
import com.fenvirex.ui.view.PullToRefreshView;

/**
 * The home feed's "消息" (item 23) of user 1001 against the web-service replacement (stubs/server/data/messages.tsv).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageActivityTest {

	@Before
	public void loggedIn() {
		// Runs before every test, so each screen loads messages as user 1001.
		HomeActivity2Test.logIn("1001");
	}

	@After
	public void quiet() throws Exception {
		// Waits for the ui package's background threads so that none of them reach into the next
		// test.
		HomeActivity2Test.awaitThreadsOf("com.fenvirex.ui.");
	}

	/** Taps home item id (scrolled into view) and returns the intent it starts. */
	static Intent tapHomeItem(String id) throws Exception {
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		HomeActivity2Test.awaitFeed(home);
		// Stays -1 if no feed item has the id; when several items match, the last index wins.
		int position = -1;
		for (int i = 0; i < HomeActivity2.list.size(); i++) {
			// Example: with feed ids "20", "23", "25", the loop ends with position 1.
			position = HomeActivity2.list.get(i).getId().equals(id) ? i : position;
		}
		// Scrolling first puts the target row among the list's children; the looper idle lays it
		// out before row() looks it up.
		home.lView.setSelection(position);
		ShadowLooper.idleMainLooper();
		View row = HomeActivity2Test.row(home, id);
		// The position serves as both position and id of the click.
		home.lView.performItemClick(row, position, position);
		return shadowOf(home).getNextStartedActivity();
	}

	static MessageActivity awaitMessages(Intent intent) throws Exception {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		HomeActivity2Test.await("the messages", () -> messages.lv_list.getChildCount() > 0);
		return messages;
	}

	@Test
	public void messagesAreListedAndOneIsDeleted() throws Exception {
		Intent intent = tapHomeItem("23");
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		MessageActivity messages = awaitMessages(intent);
		int count = messages.list_temp.size();
		assertTrue(count > 0);
		// Once the list is shown, no message counts as new.
		assertEquals("listed messages are read", "0", new MessageRecord(messages).CheckNewMessage());
		View first = messages.lv_list.getChildAt(0);
		// A module type of "1" is titled 测评; any other value is titled 情绪.
		String title = "1".equals(messages.list_temp.get(0).getModuleType()) ? "测评" : "情绪";
		assertEquals(title, ((TextView) first.findViewById(R.id.textview_message_list_item_title)).getText().toString());
		assertEquals(messages.list_temp.get(0).getContent(),
				((TextView) first.findViewById(R.id.textview_message_list_item_content)).getText().toString());
		WelcomeActivityTest.screenshot(messages);

		// The title bar's pen shows the delete buttons; delete the first message.
		messages.findViewById(R.id.ib_title_right_pen).performClick();
		ShadowLooper.idleMainLooper();
		// The ID is read before the delete, because list_temp shrinks afterwards.
		String deleted = messages.list_temp.get(0).getID();
		messages.lv_list.getChildAt(0).findViewById(R.id.imageview_message_item_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// count is the size taken before the delete, so exactly one row must go.
		HomeActivity2Test.await("the delete", () -> messages.list_temp.size() == count - 1);

		// The screen is reopened only when messages remain, because awaitMessages waits for at
		// least one row. Example: with count 1 there would be no row and the wait could not end.
		MessageActivity reloaded = count > 1 ? awaitMessages(intent) : null;
		if (reloaded != null) {
			assertEquals(count - 1, reloaded.list_temp.size());
			// The deleted ID must be gone from the fresh load, not just from the old screen.
			assertFalse(reloaded.list_temp.stream().anyMatch(m -> m.getID().equals(deleted)));
		}
	}

	@Test
	public void offlinePullKeepsTheRowsAndEndsTheRefresh() throws Exception {
		// Opened directly with a plain intent rather than through the home feed.
		MessageActivity messages = awaitMessages(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		// The IDs are kept to compare the rows after the failed refresh.
		List<String> shown = messages.list_temp.stream().map(m -> m.getID()).collect(Collectors.toList());
		HomeActivity2Test.goOffline();
		messages.pRefreshView.startHeaderRefresh();
		ShadowLooper.idleMainLooper();
		assertEquals("网络异常，请检查你的网络状态！", ShadowToast.getTextOfLatestToast());
		// The header back in its pull state shows that the refresh was ended even though it
		// failed.
		assertEquals(PullToRefreshView.PULL_TO_REFRESH, messages.pRefreshView.getHeaderState());
		assertEquals(shown, messages.list_temp.stream().map(m -> m.getID()).collect(Collectors.toList()));
		// The adapter still holds as many rows as before the refresh.
		assertEquals(shown.size(), messages.lv_list.getCount());
	}
}
