/*
 * Walks one fun test end to end for user 1001: it opens the test pane, switches to its second tab,
 * then taps the first category, the first test, the second option and finally the other-answers
 * button. Each tap is followed by next() to get the screen it starts. Before reading any row,
 * await() waits until the list holds the expected number of children, since getChildAt returns
 * null for a row not yet laid out. The assertions then check titles, option text and the comments
 * against fixed data.
 */
package com.fenvirex.ui.test;

import static com.fenvirex.ui.test.TestListActivityTest.await;
import static com.fenvirex.ui.test.TestListActivityTest.next;
import static com.fenvirex.ui.test.TestListActivityTest.openTestPane;
import static com.fenvirex.ui.test.TestListActivityTest.tapItem;
import static com.fenvirex.ui.test.TestListActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fenvirex.goldensunshine_b.R;

/**
 * Fun tests from the test pane's tab 趣味测评: categories → the category's tests → the question with its options → the
 * comment of the result the chosen option reaches (SaveTestMark, key Commnet) → every result of the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class TestAndTestActivityTest {

	@Before
	public void hostChildActivities() {
		// The shared setup is an instance method, so a throwaway TestListActivityTest is created
		// only to run it.
		new TestListActivityTest().hostChildActivities();
	}

	@Test
	public void funTestGivesTheCommentOfTheChosenOption() throws Exception {
		TestMainActivity pane = openTestPane("1001");
		pane.findViewById(R.id.tab2).performClick();
		// The tab's screen is read from the pane's LocalActivityManager, because the pane's tabs
		// host activities; this is why the RealTabHost shadows are configured.
		TestAndTestActivity categories = (TestAndTestActivity) pane.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) categories.findViewById(R.id.gridView_test_and_test);
		await("the categories", () -> grid.getChildCount() == 2);
		assertEquals("爱情", text(grid.getChildAt(0), R.id.tv_test_and_test_item_name));

		// Position 0 is the 爱情 category asserted just above, so the next title reads 趣味测评-爱情.
		tapItem(grid, 0);
		InterestTestAndTestListActivity tests = next(InterestTestAndTestListActivity.class);
		ListView testList = (ListView) tests.findViewById(R.id.lv_interest_test_and_test);
		await("the tests", () -> testList.getChildCount() == 2);
		assertEquals("趣味测评-爱情", text(tests.getWindow().getDecorView(), R.id.tv_title_content));
		assertEquals("你的恋爱观", text(testList.getChildAt(0), R.id.tv_interest_love_question));

		tapItem(testList, 0);
		InterestTestAndTestDetailActivity detail = next(InterestTestAndTestDetailActivity.class);
		ListView options = (ListView) detail.findViewById(R.id.lv_interest_testAndTest_detail);
		await("the question", () -> options.getChildCount() == 3);
		assertEquals("周末你更愿意怎样度过？", text(detail.getWindow().getDecorView(), R.id.tv_interest_question));
		assertEquals("和朋友出去玩", text(options.getChildAt(1), R.id.tv_interest_item_select_name));

		// Position 1 is the second option, 和朋友出去玩, so the result reached is labelled B; position 2
		// would give C.
		tapItem(options, 1);
		InterestAnswerActivity answer = next(InterestAnswerActivity.class);
		await("the comment", () -> text(answer.getWindow().getDecorView(), R.id.tv_interest_answer_detail).length() > 0);
		assertEquals("B", text(answer.getWindow().getDecorView(), R.id.tv_interest_answer_no));
		assertEquals("你热爱生活，恋爱中也需要自己的空间。", text(answer.getWindow().getDecorView(), R.id.tv_interest_answer_detail));

		answer.findViewById(R.id.bt_interest_other_answer).performClick();
		InterestAllAnswerDetailActivity all = next(InterestAllAnswerDetailActivity.class);
		ListView results = (ListView) all.findViewById(R.id.lv_interest_answer_detail);
		// There is one result row per option, three here, so row 2 holds result C with its text.
		await("every result", () -> results.getChildCount() == 3);
		assertEquals("C、一个人看书", text(results.getChildAt(2), R.id.tv_interest_other_answer_name));
		assertEquals("你独立而安静，需要懂你的人。", text(results.getChildAt(2), R.id.tv_interest_other_answer_detail));
	}
}
