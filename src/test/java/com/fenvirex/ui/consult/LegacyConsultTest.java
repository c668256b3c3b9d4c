/*
 * Drives the consult screens by building each one from the intent the screen before it recorded,
 * as user 1005 logged in through NewConsultDetailActivityTest.logIn, and uses that test's await to
 * run the looper while requests finish. Rows of the history list are found by topic name through
 * row, not by position, since a new topic moves the others. The first test runs a whole session:
 * protocol, a new topic and its first message, the history's states, ending one topic and deleting
 * another. The others cover the type grid, the protocol screen, the older detail screen and a
 * topic opened from a push.
 */
package com.fenvirex.ui.consult;

import static com.fenvirex.ui.consult.NewConsultDetailActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;

/**
 * The older consult screens, which nothing in the app starts any more, started as their code
 * starts each other, for user 1005 (consulttopics.tsv: a topic in progress and an ended one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyConsultTest {

	@Before
	public void loggedIn() {
		// User 1005's topic data has one topic in progress and one ended.
		NewConsultDetailActivityTest.logIn("1005");
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Reads the given activity's shadow, not the application's, so only what that screen
		// started is taken. The class is asserted before the activity is built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(ListView lv, String topicName) {
		// Runs pending main-looper work first, so the children reflect the adapter's latest data.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Child i shows the adapter item at the first visible position plus i. Returns null
			// when no visible row has the name, which the deletion check relies on.
			ConsultVo vo = (ConsultVo) lv.getAdapter().getItem(lv.getFirstVisiblePosition() + i);
			if (topicName.equals(vo.getTopicName())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void newTopicThenHistoryEndsOneAndDeletesAnother() throws Exception {
		MainConsultActivity home = Robolectric.buildActivity(MainConsultActivity.class).setup().get();
		((CheckBox) home.findViewById(R.id.cb_protocol_readed)).setChecked(true);
		// With the box checked, entering hides the protocol panel.
		home.findViewById(R.id.btn_enter_consult).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.linearlayout_consult_protocol).getVisibility());

		// A topic is still open (CheckNonCloseConsultTopic "1"): asked first, "新咨询" goes on.
		home.findViewById(R.id.linearLayout_main_newConsult).performClick();
		// The server reports an open topic, so the tap asks in a dialog before starting the form.
		await("the open-topic question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您还有未结束的咨询，确定发起新的咨询？", ((TextView) ask.findViewById(R.id.textView_messagedialog_message)).getText().toString());
		ask.findViewById(R.id.button_meesagedialog_ok).performClick();
		// Confirming the question starts NewConsultActivity.
		NewConsultActivity form = next(home, NewConsultActivity.class);

		// The types (GetConsultTypeList) in the popup; one is picked, a theme given.
		await("the types", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Opens the popup of consult types loaded while the loading dialog showed.
		form.findViewById(R.id.ll_consult_type).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.lv_pop);
		assertEquals(5, types.getAdapter().getCount());
		// A null view is enough for the list's click listener. Position 1 picks the second of the
		// five types.
		types.performItemClick(null, 1, 1);
		assertEquals("婚恋情感", text(form, R.id.tv_consult_type));
		// Without a theme, commit shows a toast and starts nothing.
		form.findViewById(R.id.btn_consult_commit).performClick();
		assertEquals("请输入咨询主题！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_consult_theme)).setText("和伴侣总是吵架");
		form.findViewById(R.id.btn_consult_commit).performClick();

		// The new topic's screen reads the type and theme; its first message opens the topic.
		HistoryConsultDetail2 topic = next(form, HistoryConsultDetail2.class);
		// The topic screen shows the type as its title and the theme as the topic name.
		assertEquals("婚恋情感", text(topic, R.id.tv_title_content));
		assertEquals("和伴侣总是吵架", text(topic, R.id.textView_historyconsult_detail_topicName));
		ListView messages = (ListView) topic.findViewById(R.id.lv_newconsult_info);
		// Waits for the loading dialog to close before typing the message.
		await("the empty topic", () -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) topic.findViewById(R.id.et_consult_content_new)).setText("最近和伴侣总是吵架，怎么办？");
		topic.findViewById(R.id.btn_consult_content_send).performClick();
		// After sending, the adapter holds two items; the sent message is the second.
		await("the sent message", () -> messages.getAdapter().getCount() == 2);
		ConsultVo sent = (ConsultVo) messages.getAdapter().getItem(1);
		assertEquals("最近和伴侣总是吵架，怎么办？", sent.getContent());
		// Type id "2" is the type picked at position 1.
		assertEquals("2", sent.getConsultTypeID());

		// The history lists the topics, latest first, with their states.
		home.findViewById(R.id.linearLayout_main_historyConsult).performClick();
		HistoryConsultActivity history = next(home, HistoryConsultActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_consult_record);
		// Three topics: the new one and the user's two from the data. Both the count and the
		// laid-out children are awaited, so row can find each.
		await("the topics", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		// Latest first: the topic just created is at position 0.
		assertEquals("和伴侣总是吵架", ((ConsultVo) list.getAdapter().getItem(0)).getTopicName());
		View open = row(list, "最近总是失眠");
		// One state label per topic: in progress, waiting for a reply, and ended.
		assertEquals("咨询中…", ((TextView) open.findViewById(R.id.tv_record_item_state)).getText().toString());
		assertEquals("等待回复", ((TextView) row(list, "和伴侣总是吵架").findViewById(R.id.tv_record_item_state)).getText().toString());
		assertEquals("咨询结束", ((TextView) row(list, "工作压力太大").findViewById(R.id.tv_record_item_state)).getText().toString());

		// A topic in progress: its messages (GetConsultDetail), and "结束咨询" ends it.
		list.performItemClick(open, list.getPositionForView(open), 0);
		// Tapping a history row starts the detail screen with that topic.
		HistoryConsultDetail2 detail = next(history, HistoryConsultDetail2.class);
		ListView detailMessages = (ListView) detail.findViewById(R.id.lv_newconsult_info);
		// Three messages; the last one comes from an expert.
		await("the topic's messages", () -> detailMessages.getAdapter().getCount() == 3);
		assertEquals("李老师", ((ConsultVo) detailMessages.getAdapter().getItem(2)).getExpertName());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_title_right).getVisibility());
		// The right title button, shown for a topic in progress, ends it; ending hides the input
		// area.
		detail.findViewById(R.id.btn_title_right).performClick();
		await("the end", () -> detail.findViewById(R.id.ll_consult_content_new).getVisibility() == View.GONE);
		assertEquals("操作成功，本咨询已结束！", ShadowToast.getTextOfLatestToast());

		// Edit mode shows the delete buttons; deleting asks first (UpdateConsultTopic), then removes the row.
		history.findViewById(R.id.ib_title_right).performClick();
		// The title button put the history in edit mode, which shows the delete control on each
		// row.
		View ended = row(list, "工作压力太大");
		assertEquals(View.VISIBLE, ended.findViewById(R.id.linearlayout_consult_record_cancel).getVisibility());
		ended.findViewById(R.id.linearlayout_consult_record_cancel).performClick();
		// Deleting asks in an AlertDialog first; only the positive button deletes.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该咨询记录？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list drops to two once the deletion request finishes.
		await("the deletion", () -> list.getAdapter().getCount() == 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// The ended topic's row no longer exists.
		assertNull(row(list, "工作压力太大"));
	}

	@Test
	public void typeGridProtocolScreenAndOlderDetailOpen() throws Exception {
		// MainConsultActivity2 loads the types with their pictures (GetConsultTypeListNew) once the protocol is read.
		MainConsultActivity2 grid = Robolectric.buildActivity(MainConsultActivity2.class).setup().get();
		((CheckBox) grid.findViewById(R.id.cb_hint)).setChecked(true);
		((CheckBox) grid.findViewById(R.id.cb_protocol_readed)).setChecked(true);
		// Entering with the hint box checked stores that the protocol was read, which the next
		// line checks.
		grid.findViewById(R.id.btn_enter_consult).performClick();
		assertTrue(new UserInfoSPUtil(grid).getIsHintProtocol());
		GridView types = (GridView) grid.findViewById(R.id.gridView_consultType);
		// The five types are laid out as grid children once their load finishes.
		await("the type grid", () -> types.getChildCount() == 5);
		assertEquals("情绪困扰", ((TextView) types.getChildAt(0).findViewById(R.id.textView_consult_home_item)).getText().toString());
		assertEquals("咨询类型", text(grid, R.id.tv_title_content));

		// ConsultProtocolActivity: entering unread only reminds; read, it closes MainConsultActivity's panel.
		new UserInfoSPUtil(grid).setIsHintProtocol(false);
		// home is built first, so there is a MainConsultActivity for the protocol screen to close
		// the panel of.
		MainConsultActivity home = Robolectric.buildActivity(MainConsultActivity.class).setup().get();
		ConsultProtocolActivity protocol = Robolectric.buildActivity(ConsultProtocolActivity.class).setup().get();
		// Unread, entering only shows a reminder alert.
		protocol.findViewById(R.id.btn_enter_consult).performClick();
		assertEquals("请您先阅读咨询协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((CheckBox) protocol.findViewById(R.id.cb_protocol_readed)).setChecked(true);
		// Once the box is checked, entering hides home's protocol panel.
		protocol.findViewById(R.id.btn_enter_consult).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.linearlayout_consult_protocol).getVisibility());

		// HistoryConsultDetail opens with its input bar; its loading thread does nothing.
		HistoryConsultDetail older = Robolectric.buildActivity(HistoryConsultDetail.class).setup().get();
		// The older detail screen's title, back button and empty header list show that it opens
		// without loading anything.
		assertEquals("心理咨询", text(older, R.id.tv_title_content));
		assertEquals(View.VISIBLE, older.findViewById(R.id.btn_title_lift).getVisibility());
		assertEquals(0, ((ListView) older.findViewById(R.id.lv_newconsult_info)).getHeaderViewsCount());
	}

	@Test
	public void aConsultPushOpensTheTopicWithItsDetails() throws Exception {
		// HistoryConsultDetail2's push path: the topic's fields come with its messages (GetConsultContentDetail).
		Intent push = new Intent().putExtra("isPush", true).putExtra("topicID", "2");
		// The push path takes only isPush and a topic id; the title and topic name come from the
		// server afterwards.
		HistoryConsultDetail2 detail = Robolectric.buildActivity(HistoryConsultDetail2.class, push).setup().get();
		// The title is empty until the topic's fields arrive, so the wait is on the expected
		// title.
		await("the topic", () -> "睡眠问题".equals(text(detail, R.id.tv_title_content)));
		assertEquals("最近总是失眠", text(detail, R.id.textView_historyconsult_detail_topicName));
		ListView messages = (ListView) detail.findViewById(R.id.lv_newconsult_info);
		// The topic's last message is the expert's advice, read from the end of the adapter.
		assertEquals("睡前一小时放下手机，试试放松训练。", ((ConsultVo) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1)).getContent());
	}
}
