/*
 * Shows the catalog of one report. onCreate reads the "reportVO" and "testID" extras and fills the
 * header from the local test record and the report time. getCatalogList then fetches the catalog
 * on a worker thread using getMarkId. handler, on the main thread, reports a failed or empty
 * fetch, or replaces the contents of list, the object CatalogAdapter reads. Tapping an item opens
 * the detail page with the whole list and the tapped index, so it starts there without fetching
 * again.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.TestReport;
import com.fenvirex.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一份测评报告的目录：按报告的MarkId通过GetTestCatalog获取目录，点击目录项打开
 * TestReportCatalogDetailActivity查看内容。
 */
public class TestReportCatalogListActivity extends Activity {

	/** 目录项左侧图标与右侧箭头，按位置循环使用 */
	private static final int[] ITEM_LEFT_IMAGES = { R.drawable.test_catalog_item_left_result,
			R.drawable.test_catalog_item_left_method, R.drawable.test_catalog_item_left_extend_read };
	/**
	 * Parallel to ITEM_LEFT_IMAGES: both hold three entries, so one index picks an icon and its
	 * matching arrow.
	 */
	private static final int[] ITEM_ROWN_IMAGES = { R.drawable.test_catalog_item_left_result_rown,
			R.drawable.test_catalog_item_left_method_rown, R.drawable.test_catalog_item_left_extend_read_rown };

	private ReportVO reportVO;
	private String testID;
	private TestReport tReport;
	private ListView listView;
	private ArrayList<ReportVO> list = new ArrayList<ReportVO>();
	private CatalogAdapter adapter;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_report_catalog_list_xml);
		reportVO = (ReportVO) getIntent().getParcelableExtra("reportVO");
		testID = getIntent().getStringExtra("testID");
		tReport = new TestReport(this);
		titleManager();

		// The test name comes from the local database, not from the report.
		String testName = new AssessmentDBUtil(this).findReportVoByID(testID).getTestName();
		TextView tv_testName = (TextView) findViewById(R.id.textview_test_list_catalog_testName);
		tv_testName.setText(testName == null ? "" : testName);
		TextView tv_testTime = (TextView) findViewById(R.id.textview_test_list_catalog_testTime);
		// Set only when the report and its time exist; otherwise the row keeps the layout's text.
		if (reportVO != null && reportVO.getTestTime() != null) {
			tv_testTime.setText("测评时间：" + DateUtil.parseDateToStr(reportVO.getTestTime(), "yyyy-MM-dd"));
		}

		listView = (ListView) findViewById(R.id.listView_test_report_catalog_List);
		adapter = new CatalogAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TestReportCatalogListActivity.this, TestReportCatalogDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("testID", testID);
				intent.putExtra("markId", getMarkId());
				// With "private" the detail page uses this markId if it ever has to fetch the
				// catalog itself.
				intent.putExtra("flag", "private");
				intent.putExtra("name", list.get(position).getCatalogName());
				intent.putParcelableArrayListExtra("list", list);
				startActivity(intent);
			}
		});
		getCatalogList();
	}

	private String getMarkId() {
		// A missing report or MarkId falls back to "0".
		return reportVO == null || reportVO.getMarkId() == null ? "0" : reportVO.getMarkId();
	}

	private void titleManager() {
		ImageButton ibtn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		ibtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText("测评报告");
	}

	private void getCatalogList() {
		showingDialog();
		new Thread() {
			public void run() {
				List<ReportVO> result = tReport.getTestCatalog(testID, getMarkId());
				Message msg = handler.obtainMessage();
				// -1 means no response, 0 an empty catalog, 1 items carried in obj.
				if (result == null) {
					msg.what = -1;
				} else if (result.size() == 0) {
					msg.what = 0;
				} else {
					msg.what = 1;
					msg.obj = result;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			cancelLoadingDialog();
			switch (msg.what) {
			case -1:
				Toast.makeText(TestReportCatalogListActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(TestReportCatalogListActivity.this, "没有相关记录！", Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Refilled in place because the adapter reads this field directly and keeps no
				// copy.
				list.clear();
				list.addAll((List<ReportVO>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	class CatalogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused; every view is set again below so a recycled row shows nothing
				// of its old item.
				convertView = getLayoutInflater().inflate(R.layout.test_list_report_catalog_item, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.textview_test_list_report_catalog_item_name);
			ImageView iv_left = (ImageView) convertView.findViewById(R.id.imageview_test_catalog_item_left);
			ImageView iv_rown = (ImageView) convertView.findViewById(R.id.imageview_test_catalog_item_rown);
			tv_name.setText(list.get(position).getCatalogName());
			// Images cycle every three rows; e.g. position 4 uses index 4 % 3 = 1.
			iv_left.setImageResource(ITEM_LEFT_IMAGES[position % ITEM_LEFT_IMAGES.length]);
			iv_rown.setImageResource(ITEM_ROWN_IMAGES[position % ITEM_ROWN_IMAGES.length]);
			return convertView;
		}
	}

	private void showingDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("请稍候……");
			// Cancelling only hides the dialog; the request still finishes and handler still
			// updates the list.
			pd.setCancelable(true);
		}
		pd.show();
	}

	private void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
