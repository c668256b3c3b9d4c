/*
 * Shows the assessment report screen for one test: the test ID from the launching intent is looked
 * up in the local database for the title, then a worker thread fetches the catalog and, depending
 * on the stored record's flags, a second thread fetches the dated report list. Worker threads only
 * post messages; the handler runs on the main thread and is the only place the two list views get
 * adapters, using codes -1 (error), 0 (empty), 1 (reports) and 2 (catalog). The progress dialog
 * opens before the catalog request and closes when the catalog reply is handled. Tapping a catalog
 * or report row opens a detail screen with the test ID and the chosen data.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.TestReport;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.SetViewHeight;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 测评报告列表
 */
public class TestReportListActivity extends Activity {
	AssessmentDBUtil dbUtil;
	TestReport tReport;
	UserInfoSPUtil spUtil;
	ListView listview;
	ListView listview_head;
	String testID;
	/**
	 * Record read from the local database in onCreate; its HasReport and IsMulti flags decide
	 * whether the report list is requested after the catalog.
	 */
	ReportVO vo;
	ProgressDialog pd;
	List<Integer> list_item_tview_bg_images = new ArrayList<Integer>();
	List<Integer> list_item_rown_images = new ArrayList<Integer>();
	ArrayList<ReportVO> list_one = null;
	TextView tView_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_report_list_xml);
		tReport = new TestReport(this);
		dbUtil = new AssessmentDBUtil(this);
		spUtil = new UserInfoSPUtil(this);
		vo = null;
		titleManager();

		listview_head = (ListView) findViewById(R.id.listView_test_report_head_List);
		listview = (ListView) findViewById(R.id.listView_test_report_List);
		tView_title = (TextView) findViewById(R.id.textview_test_report_head_title);
		Intent intent = getIntent();
		testID = intent.getStringExtra("testID");
		// The result is dereferenced on the next line, so a local record for this test ID must
		// exist before the screen opens.
		vo = dbUtil.findReportVoByID(testID);
		tView_title.setText(vo.getTestName() + "-测评报告");
		list_item_tview_bg_images.add(R.drawable.test_report_list_item_public_read);
		list_item_tview_bg_images.add(R.drawable.test_report_list_item_public_pre_read);
		list_item_tview_bg_images.add(R.drawable.test_report_list_item_public_test_intro);

		list_item_rown_images.add(R.drawable.test_catalog_item_left_result_rown);
		list_item_rown_images.add(R.drawable.test_catalog_item_left_method_rown);
		list_item_rown_images.add(R.drawable.test_catalog_item_left_extend_read_rown);
		// Mark ID "0" here matches the markId "0" that catalog rows pass to the detail screen.
		getTestReportCatalogList(testID, "0");
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views posted from worker threads.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(TestReportListActivity.this, "没有相关记录！", Toast.LENGTH_LONG).show();
				break;
			case -1:
				Toast.makeText(TestReportListActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
				break;
			case 1:
				List<ReportVO> list = (List<ReportVO>) msg.obj;
				listview.setAdapter(new TestReportListAdapter(list));
				listview.setFooterDividersEnabled(false);
				SetViewHeight.setListViewHeightBasedOnChildren(listview);
				break;
			case 2:// 用于设置测评的目录
				List<ReportVO> listcatalog = (List<ReportVO>) msg.obj;
				listview_head.setAdapter(new ReportPublicCatalogListAdapter(TestReportListActivity.this,
						listcatalog));
				listview_head.setFooterDividersEnabled(false);
				SetViewHeight.setListViewHeightBasedOnChildren2(listview_head);
				// Example: HasReport "1" with IsMulti "0" stops after the catalog; any other pair
				// starts getTestReportList. Both paths close the dialog, so the report request
				// runs without one.
				if (vo != null && vo.getHasReport().equals("1") && vo.getIsMulti().equals("0")) {
					cancelLoadingDialog();
					return;
				}
				// getTestReportList shows no dialog of its own; its reply still reaches the cancel
				// call at the end of handleMessage, which does nothing if the dialog is already
				// gone.
				getTestReportList(testID);
				break;
			}
			cancelLoadingDialog();
		}
	};

	// 根据测评id和目录id获取测评报告目录
	public void getTestReportCatalogList(final String testID, final String _MarkID) {
		showingDialog();
		new Thread() {
			public void run() {
				// Runs off the main thread. A null catalog is reported as a server error; the
				// catalog message is always posted so the report list is still requested.
				List<ReportVO> list = tReport.getTestCatalog(testID, _MarkID);
				if (list == null) {
					handler.sendEmptyMessage(-1);
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 设置测评报告列表数据
	public void getTestReportList(final String testID) {
		// Sorts the reply into one message: null becomes -1, an empty list 0, and a non-empty list
		// 1 carrying the rows.
		new Thread() {
			public void run() {
				List<ReportVO> list = tReport.getReportList(testID);
				if (list == null) {
					handler.sendEmptyMessage(-1);
				} else if (list.size() == 0) {
					handler.sendEmptyMessage(0);
				} else if (list.size() > 0) {
					Message msg = Message.obtain();
					msg.obj = list;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 头部标题控件
	private void titleManager() {
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ImageButton ibtn_left_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_lift.setVisibility(View.GONE);
		ibtn_left.setVisibility(View.GONE);
		ibtn_left_back.setVisibility(View.VISIBLE);
		ibtn_left_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText("测评报告");
		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		ImageButton ibtn_right_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		btn_menu.setVisibility(View.GONE);
		ibtn_right_pen.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.INVISIBLE);
	}

	// 报告列表的适配器
	class TestReportListAdapter extends BaseAdapter {
		List<ReportVO> list;

		public TestReportListAdapter(List<ReportVO> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so the catalog message that follows a null reply builds
			// an empty list instead of failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.test_report_list_layout_item, null);
			}
			TextView tView_time = (TextView) convertView.findViewById(R.id.textview_test_report_time);
			// Each row shows only the test time, formatted as year-month-day.
			String time = DateUtil.parseDateToStr(list.get(position).getTestTime(), "yyyy-MM-dd");
			tView_time.setText(time);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TestReportListActivity.this, TestReportCatalogListActivity.class);
					// The clicked row's ReportVO and the test ID go to the catalog screen for that
					// single report.
					intent.putExtra("reportVO", list.get(position));
					intent.putExtra("testID", testID);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	// 公共目录的适配器
	class ReportPublicCatalogListAdapter extends BaseAdapter {
		Context context;
		List<ReportVO> list;

		public ReportPublicCatalogListAdapter(Context context, List<ReportVO> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Same null guard as the report adapter: a failed catalog request leaves the head list
			// empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.test_list_report_public_catalog_item, null);
			}
			TextView tView_catalog_name = (TextView) convertView
					.findViewById(R.id.textview_report_List_Item_catalog_name);
			tView_catalog_name.setText(list.get(position).getCatalogName());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(TestReportListActivity.this, TestReportCatalogDetailActivity.class);
					// The detail screen receives the whole catalog plus the clicked index, so it
					// can move between entries, not only show one.
					intent.putExtra("position", position);
					intent.putExtra("testID", testID);
					intent.putExtra("markId", "0");
					intent.putExtra("flag", "public");
					intent.putExtra("name", list.get(position).getCatalogName());
					// The cast needs the list's runtime type to be an ArrayList of Parcelable
					// elements, or a ClassCastException is thrown on click.
					intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	public void showingDialog() {
		if (pd == null) {
			pd = new ProgressDialog(TestReportListActivity.this);
			pd.setMessage("请稍候……");
			pd.setCancelable(true);
		}
		pd.show();
	}

	/**
	 * Builds a non-cancelable dialog only when none exists; if one already does, that dialog is
	 * shown with its own message and cancel setting.
	 */
	public void firstShowingDialog() {
		if (pd == null) {
			pd = new ProgressDialog(TestReportListActivity.this);
			pd.setMessage("正在初始化数据……");
			pd.setCancelable(false);
		}
		pd.show();
	}

	/**
	 * Clearing pd after dismissing makes the next showingDialog build a fresh dialog with its own
	 * message.
	 */
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

}
