package com.fenvirex.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.TestReport;
import com.fenvirex.ui.HomeActivity2;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.util.DateUtil;

/**
 * Professional tests from MainActivity's pane 1 (TestMainActivity, tab 专业测评) against the web-service replacement:
 * a user takes a scale (guide, questions, commit) and the list then shows the report; the code's checks (a retest
 * before its time asks first, a single-take scale with a report cannot be retaken, an unanswered question is not sent).
 * The static helpers open the pane as a logged-in user and follow the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class TestListActivityTest {

	@Before
	public void hostChildActivities() {
		// ActivityGroup panes start through startActivityNow, whose SDK-sandbox check Robolectric cannot answer.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Question screens opened: their clock threads run while their flag holds, which only onDestroy clears. */
	static final List<TestQuestionActivity> QUESTIONS = new ArrayList<>();

	@After
	public void stopClocks() {
		for (TestQuestionActivity question : QUESTIONS) {
			question.flag = false;
		}
		QUESTIONS.clear();
	}

	/** Logs userId in as the login screen leaves it, starts the main shell and opens pane 1 from the left list. */
	static TestMainActivity openTestPane(String userId) throws InterruptedException {
		HomeActivity2.list = null;
		TestListActivity.instance = null;
		Context app = RuntimeEnvironment.getApplication();
		UserInfoSPUtil sp = new UserInfoSPUtil(app);
		sp.setUserId(userId);
		sp.setAutoLoginFlag(true);
		sp.setLoginTime(DateUtil.getDate("yyyy-MM-dd"));
		sp.setLoginState("0");
		new UserInfoSPUtil_Test(app).setUserID(userId);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.open();
		ListView left = (ListView) main.findViewById(R.id.listView_main_left);
		left.performItemClick(left.getChildAt(1), 1, 1);
		return (TestMainActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper while background threads work until done holds. */
	static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Builds the activity that the app started last (any screen), after checking its class. */
	static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		await(type.getSimpleName() + " to start",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		if (activity instanceof TestQuestionActivity) {
			QUESTIONS.add((TestQuestionActivity) activity);
		}
		return activity;
	}

	static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static TestListActivity scales(TestMainActivity pane) throws InterruptedException {
		TestListActivity list = TestListActivity.getInstance();
		await("the scales", () -> list.listView.getChildCount() == 2 && list.pd == null);
		return list;
	}

	/** Taps 测试 of a scale row, then 继续答题 under the guide, and returns the question screen. */
	static TestQuestionActivity startScale(TestListActivity list, int row) throws InterruptedException {
		TestQuestionActivity question = openScale(list, row);
		question.btn_continue.performClick();
		return question;
	}

	/** The scale of the row opened through its guide, the question screen still showing its guide panel. */
	static TestQuestionActivity openScale(TestListActivity list, int row) throws InterruptedException {
		list.listView.getChildAt(row).findViewById(R.id.textview_test_list_goto_test).performClick();
		TestGuideActivity guide = next(TestGuideActivity.class);
		await("the questions", () -> guide.btn_test.hasOnClickListeners());
		guide.btn_test.performClick();
		return next(TestQuestionActivity.class);
	}

	static void answer(TestQuestionActivity question, int option) {
		shadowOf(Looper.getMainLooper()).idle();
		tapItem(question.listView_answer, option);
	}

	@Test
	public void takeAScaleThenTheListShowsItsReport() throws Exception {
		TestListActivity list = scales(openTestPane("1001"));
		View row = list.listView.getChildAt(0);
		assertEquals("心理健康自评", text(row, R.id.textview_test_list_item_name));
		assertEquals("4T", text(row, R.id.textview_test_list_item_counts));
		assertEquals(View.GONE, row.findViewById(R.id.layout_test_list_test_reports).getVisibility());

		// A scale never taken may come without a next test time: it opens at once too.
		list.list.get(0).setNextTestTime("");
		TestQuestionActivity question = startScale(list, 0);
		assertEquals("1", question.textView_question_id.getText().toString());
		assertEquals("感到紧张或容易心烦", question.textView_question.getText().toString());
		assertEquals(3, question.listView_answer.getAdapter().getCount());
		answer(question, 1);
		// Leaving keeps the answer and the time; the scale resumes at question 2.
		question.findViewById(R.id.imageBtn_title_menu).performClick();
		assertTrue(question.isFinishing());
		question = startScale(list, 0);
		assertEquals("2", question.textView_question_id.getText().toString());
		answer(question, 2);
		// Back steps to question 2 and clears its answer; question 1 keeps its own.
		question.imageBtn_back.performClick();
		assertEquals("2", question.textView_question_id.getText().toString());
		assertEquals("-1", question.dbUtil.findUserVoByQuestionNumber("1001", "1", "2").getAnswerMarkSelect());
		assertEquals("2", question.dbUtil.findUserVoByQuestionNumber("1001", "1", "1").getAnswerMarkSelect());
		answer(question, 0);
		answer(question, 0);
		answer(question, 2);

		TestQuestionCommitActivity commit = next(TestQuestionCommitActivity.class);
		assertEquals("心理健康自评", text(commit.getWindow().getDecorView(), R.id.textview_testName));
		commit.findViewById(R.id.btn_test_commit).performClick();
		await("the commit", commit::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

		// The list is loaded again and shows the report and the retest time (the scale's 30 days).
		await("the report", () -> list.listView.getChildAt(0)
				.findViewById(R.id.layout_test_list_test_reports).getVisibility() == View.VISIBLE);
		Calendar retest = Calendar.getInstance();
		retest.add(Calendar.DAY_OF_MONTH, 30);
		assertEquals(DateUtil.parseToString(retest.getTime(), "yyyy-MM-dd"),
				text(list.listView.getChildAt(0), R.id.textview_test_list_item_retest_time));
		// The server computed the report from the answers sent: 2 + 1 + 1 + 3.
		String markId = new TestReport(list).getReportList("1").get(0).getMarkId();
		String result = new TestReport(list).getCatalogContentByID("M" + markId + "-13");
		assertTrue(result, result.contains("总分：7分（轻度困扰）"));

		// A retest before its time asks first.
		list.listView.getChildAt(0).findViewById(R.id.textview_test_list_goto_test).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertTrue(text(ask.getWindow().getDecorView(), R.id.textView_messagedialog_message)
				.startsWith("此量表您的重测时间为" + DateUtil.parseToString(retest.getTime(), "yyyy-MM-dd")));
	}

	@Test
	public void backArrowUnderTheGuideOfAResumedScaleLeavesAndKeepsTheAnswers() throws Exception {
		TestListActivity list = scales(openTestPane("1005"));
		TestQuestionActivity question = startScale(list, 0);
		answer(question, 1);
		question.findViewById(R.id.imageBtn_title_menu).performClick();
		// Resumed at question 2, the guide shows first; its back arrow leaves the test.
		question = openScale(list, 0);
		question.imageBtn_back.performClick();
		assertTrue(question.isFinishing());
		assertEquals("2", question.dbUtil.findUserVoByQuestionNumber("1005", "1", "1").getAnswerMarkSelect());
	}

	@Test
	public void singleTakeScaleAndUnansweredQuestionAreRefused() throws Exception {
		TestListActivity list = scales(openTestPane("1005"));
		// Scale 2 (IsMulti 0) already has a report of user 1005.
		list.listView.getChildAt(1).findViewById(R.id.textview_test_list_goto_test).performClick();
		assertEquals("此量表不可重测,您已测试过该量表~！", ShadowToast.getTextOfLatestToast());

		// Scale 1: its retest time has passed, so it opens at once; one question answered, then the commit screen.
		TestQuestionActivity question = startScale(list, 0);
		answer(question, 0);
		question.findViewById(R.id.imageBtn_title_menu).performClick();
		Intent intent = new Intent(list, TestQuestionCommitActivity.class).putExtra("testID", "1");
		TestQuestionCommitActivity commit = Robolectric.buildActivity(TestQuestionCommitActivity.class, intent).setup().get();
		commit.findViewById(R.id.btn_test_commit).performClick();
		assertEquals("还有未完成的题目，请答完后再提交！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new TestReport(list).getReportList("1").size());
	}
}
