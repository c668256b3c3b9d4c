/*
 * Pages through report catalog items in a ViewPager. The items come from the "list" extra, or are
 * fetched on a worker thread when that extra is missing or empty. Each page built by
 * DetailPagerAdapter registers its WebView in webViews. It then shows cached text from contents or
 * starts loadContent, whose result returns through handler to be cached and shown on that item's
 * WebView. destroyItem drops the WebView entry, so results for pages scrolled away are only
 * cached.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.TestReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测评报告目录内容：每个目录项一页，左右滑动切换，从"position"所指的目录项开始。
 * 每页内容通过GetCatalogContentByID获取并以网页显示。
 */
public class TestReportCatalogDetailActivity extends Activity {

	/**
	 * Codes for handler: catalog fetched, catalog fetch failed, one item's content arrived.
	 */
	private static final int MSG_CATALOG = 1;
	private static final int MSG_CATALOG_FAIL = 2;
	private static final int MSG_CONTENT = 3;

	private String testID;
	private String markId;
	private String flag;
	/**
	 * Current page index: taken from the extra, clamped by showPages and updated on every page
	 * selection.
	 */
	private int position;
	private ArrayList<ReportVO> list;
	private TestReport tReport;
	private ViewPager viewPager;
	private TextView tv_title;
	/** 已取得的内容，键为目录项ID */
	private Map<String, String> contents = new HashMap<String, String>();
	/** 当前显示的网页，键为目录项ID */
	private Map<String, WebView> webViews = new HashMap<String, WebView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_report_catalog_detail_xml);
		position = getIntent().getIntExtra("position", 0);
		testID = getIntent().getStringExtra("testID");
		markId = getIntent().getStringExtra("markId");
		flag = getIntent().getStringExtra("flag");
		list = getIntent().getParcelableArrayListExtra("list");
		tReport = new TestReport(this);
		titleManager(getIntent().getStringExtra("name"));

		viewPager = (ViewPager) findViewById(R.id.viewpager_test_report_detail);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				tv_title.setText(list.get(arg0).getCatalogName());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		if (list == null || list.size() == 0) {
			getCatalogList();
		} else {
			showPages();
		}
	}

	private void titleManager(String name) {
		ImageButton ibtn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		ibtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText(name == null ? "测评报告" : name);
	}

	private void showPages() {
		viewPager.setAdapter(new DetailPagerAdapter());
		// A position outside the list, e.g. 5 with 3 items, falls back to the first page.
		if (position < 0 || position >= list.size()) {
			position = 0;
		}
		viewPager.setCurrentItem(position);
		tv_title.setText(list.get(position).getCatalogName());
	}

	/** 没有传入目录时重新获取：公共目录的MarkID为"0" */
	private void getCatalogList() {
		// A "public" flag or an empty markId sends "0"; otherwise the given markId is used.
		final String _MarkID = "public".equals(flag) || TextUtils.isEmpty(markId) ? "0" : markId;
		new Thread() {
			public void run() {
				List<ReportVO> result = tReport.getTestCatalog(testID, _MarkID);
				Message msg = handler.obtainMessage();
				if (result == null || result.size() == 0) {
					msg.what = MSG_CATALOG_FAIL;
				} else {
					msg.what = MSG_CATALOG;
					msg.obj = result;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadContent(final String id) {
		new Thread() {
			public void run() {
				String content = tReport.getCatalogContentByID(id);
				Message msg = handler.obtainMessage(MSG_CONTENT);
				// The item ID travels with the content so handler can match it to its page;
				// content is null when the request failed.
				msg.obj = new String[] { id, content };
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showContent(WebView webView, String content) {
		String html;
		// null (request failed), empty or "0" (no content) get fixed messages; anything else is
		// loaded as HTML.
		if (content == null) {
			html = "<p>连接超时或访问服务器异常！</p>";
		} else if (TextUtils.isEmpty(content) || "0".equals(content)) {
			html = "<p>暂无内容</p>";
		} else {
			html = content;
		}
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CATALOG:
				// Copied into a new list; showPages then applies the intent's position, clamped to
				// the fetched size.
				list = new ArrayList<ReportVO>((List<ReportVO>) msg.obj);
				showPages();
				break;
			case MSG_CATALOG_FAIL:
				// On failure no adapter is set, so the pager stays empty.
				Toast.makeText(TestReportCatalogDetailActivity.this, "获取报告目录失败！", Toast.LENGTH_LONG).show();
				break;
			case MSG_CONTENT:
				String[] result = (String[]) msg.obj;
				// 请求失败时不缓存，页面重新创建时再取
				if (result[1] != null) {
					contents.put(result[0], result[1]);
				}
				WebView webView = webViews.get(result[0]);
				if (webView != null) {
					showContent(webView, result[1]);
				}
				break;
			}
		}
	};

	class DetailPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.viewpage_report_detail_item, null);
			WebView webView = (WebView) page.findViewById(R.id.webView_test_report_catalog_detail);
			// The cache and the WebView map are keyed by item ID, not by page index.
			String id = list.get(position).getID();
			webViews.put(id, webView);
			if (contents.containsKey(id)) {
				showContent(webView, contents.get(id));
			} else {
				webView.loadDataWithBaseURL(null, "<p>正在加载……</p>", "text/html", "utf-8", null);
				// A page recreated before its earlier request returns starts another one; each
				// reply is cached and shown on whichever WebView is then registered.
				loadContent(id);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the WebView entry goes; cached content stays, so a recreated page shows it at
			// once.
			webViews.remove(list.get(position).getID());
			container.removeView((View) object);
		}
	}
}
