/*
 * Follows a report from the test pane down to its rendered content as user 1005, reusing the
 * static helpers of TestListActivityTest: openTestPane logs the user in and opens pane 1, scales
 * waits until both scale rows are shown, next builds the screen the app started last after
 * checking its class, and await runs the main looper until a condition holds, failing after 200
 * rounds. Each screen is reached by a tap followed by next, so the steps must run in the order
 * shown. page reads the HTML that the detail screen last gave its WebView.
 */
package com.fenvirex.ui.test;

import static com.fenvirex.ui.test.TestListActivityTest.await;
import static com.fenvirex.ui.test.TestListActivityTest.next;
import static com.fenvirex.ui.test.TestListActivityTest.openTestPane;
import static com.fenvirex.ui.test.TestListActivityTest.scales;
import static com.fenvirex.ui.test.TestListActivityTest.tapItem;
import static com.fenvirex.ui.test.TestListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fenvirex.goldensunshine_b.R;

/**
 * Reading a report: 报告 of a scale in the test list → the report list (public catalog and the user's reports) →
 * the report's catalog → its content, which the replacement computes from the answers stored with the report
 * (user 1005's seeded report of scale 1: marks 2, 3, 1, 2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class TestReportListActivityTest {

	@Before
	public void hostChildActivities() {
		// hostChildActivities is an instance method, so a throwaway instance supplies the same
		// sandbox-flag setup the pane's child activities need.
		new TestListActivityTest().hostChildActivities();
	}

	// Returns an empty string until the WebView has been given data, so await's contains check
	// sees false rather than a null.
	static String page(TestReportCatalogDetailActivity detail) {
		WebView web = (WebView) detail.findViewById(R.id.webView_test_report_catalog_detail);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void reportListCatalogAndContent() throws Exception {
		TestListActivity list = scales(openTestPane("1005"));
		// The 报告 link of the first scale's row opens that scale's report list.
		list.listView.getChildAt(0).findViewById(R.id.textview_test_list_reports).performClick();
		TestReportListActivity reports = next(TestReportListActivity.class);
		// The head list holds the public catalog (two rows) and the lower list the user's one
		// seeded report, both filled in the background.
		await("the catalog and the reports", () -> reports.listview_head.getChildCount() == 2
				&& reports.listview.getChildCount() == 1);
		assertEquals("心理健康自评-测评报告", reports.tView_title.getText().toString());
		assertEquals("测评介绍", text(reports.listview_head.getChildAt(0), R.id.textview_report_List_Item_catalog_name));
		assertEquals("2024-03-01", text(reports.listview.getChildAt(0), R.id.textview_test_report_time));

		reports.listview.getChildAt(0).performClick();
		TestReportCatalogListActivity catalog = next(TestReportCatalogListActivity.class);
		ListView entries = (ListView) catalog.findViewById(R.id.listView_test_report_catalog_List);
		// The report's catalog has three entries; entry 0 is the result, entry 1 the answer
		// details.
		await("the report's catalog", () -> entries.getChildCount() == 3);
		assertEquals("心理健康自评", text(catalog.getWindow().getDecorView(), R.id.textview_test_list_catalog_testName));
		assertEquals("答题详情", text(entries.getChildAt(1), R.id.textview_test_list_report_catalog_item_name));

		tapItem(entries, 0);
		TestReportCatalogDetailActivity detail = next(TestReportCatalogDetailActivity.class);
		// The content arrives after the screen starts, so the page is polled until the total
		// appears.
		await("the result", () -> page(detail).contains("总分"));
		assertEquals("测评结果", text(detail.getWindow().getDecorView(), R.id.tv_title_content));
		String result = page(detail);
		// The seeded marks 2, 3, 1 and 2 add up to 8, and the two subscale scores 5 and 3 add up
		// to the same total.
		assertTrue(result, result.contains("总分：8分（轻度困扰）"));
		assertTrue(result, result.contains("焦虑：5分（偏高）"));
		assertTrue(result, result.contains("抑郁：3分（正常）"));
	}
}
