/*
 * Shows a paged list of tests for the category in the "vo" intent extra. Each page is fetched on a
 * background thread, and the result is handed back to the main thread through a single Handler by
 * message code. onStart reads the extra, sets the title and calls initView, which loads page 1
 * with getData. Pull-down clears the rows and calls getData again; pull-up calls getDataForFresh
 * for the next page. Code 1 replaces the rows and adapter, code 3 appends rows and advances the
 * page counter, and -1, 0 and 2 only toast.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.InterestTest;
import com.fenvirex.ui.adapter.InterestTestLoveLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.InterestLVHeightUtil;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 趣味测评+心理测验 TestAndTest列表页
 * 
 */
public class InterestTestAndTestListActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Page size, sent as a string with every request.
	 */
	private static String pageSize = "10";
	/**
	 * Being static, this counter is shared by every instance of this activity. onStart and
	 * onHeaderRefresh reset it to 1, and only Handler case 3 increments it.
	 */
	private static int Flage = 1;// 默认为第一页，刷新的时候+1
	PullToRefreshView pToRefreshView;
	InterestTest iTest;
	InterestTestVo vo;
	/**
	 * Backs the adapter. Case 1 replaces this reference with the fetched list, case 3 appends to
	 * it, and onItemClick indexes into it by row position.
	 */
	List<InterestTestVo> list = new ArrayList<InterestTestVo>();
	private ListView lv_interest_test;
	private InterestTestLoveLVAdapter mAdapter;
	ProgressDialog pd;
	/**
	 * Set in titleManager and reused both for the title text and as an extra for the detail
	 * screen.
	 */
	private String cateGoryName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_test_and_test_list_layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("生命周期", "Start");
		// Because this runs in onStart rather than onCreate, the screen re-reads the extra and
		// reloads from page 1 each time it becomes visible again.
		vo = getIntent().getParcelableExtra("vo");
		iTest = new InterestTest(this);
		titleManager();

		// Resets paging so the reload starts at page 1, however far the previous visit scrolled.
		Flage = 1;
		initView();
	}

	private void titleManager() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		cateGoryName = vo == null ? "" : vo.getCategoryName();
		tv_title.setText("趣味测评-" + cateGoryName);
		// 右边按钮
		Button btnRight = (Button) findViewById(R.id.btn_title_right);
		btnRight.setVisibility(View.INVISIBLE);// 不显示
	}

	private void initView() {
		pToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_testAndTest_detail);
		pToRefreshView.setOnHeaderRefreshListener(this);
		pToRefreshView.setOnFooterRefreshListener(this);
		lv_interest_test = (ListView) findViewById(R.id.lv_interest_test_and_test);

		lv_interest_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(
						InterestTestAndTestListActivity.this,
						InterestTestAndTestDetailActivity.class);
				// The position indexes the current list field, so after a case 1 replacement the
				// tap reaches the newly loaded row.
				intent.putExtra("vo", list.get(position));
				intent.putExtra("cateGoryName", cateGoryName);
				InterestLVHeightUtil.getInstance().setHeight(0);
				startActivity(intent);
			}
		});

		// First request, e.g. category id, "10", "1".
		getData(vo.getCategoryID(), pageSize, String.valueOf(Flage));

	}

	/**
	 * 获取服务器测试列表数据，网络状态检测->显示dialog->调用接口获取数据（开线程）->关闭dialog-> 显示或关闭dialog
	 * 
	 * @param _CategoryID
	 * @param _PageSize
	 * @param _Flag
	 */
	private void getData(final String _CategoryID, final String _PageSize,
			final String _Flag) {
		// 网络判断
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			// Only the header animation is stopped here, and no dialog was shown, so there is
			// nothing to dismiss.
			pToRefreshView.onHeaderRefreshComplete();
		} else {
			// 显示dialog
			showingDialog(TestMainActivity.getContext());
			// 开线程，获取数据
			new Thread() {
				@Override
				public void run() {
					// Loads into a local list; case 1 assigns it to the field and builds a new
					// adapter over it, replacing whatever was loaded before.
					List<InterestTestVo> list = iTest.GetTestInfoList(_CategoryID, _PageSize, _Flag);
					// Null is reported as a timeout (-1); an empty list means the category has no
					// tests (0).
					if (list == null) {
						handler.sendEmptyMessage(-1);// 未取到数据
					} else if (list.size() == 0) {
						handler.sendEmptyMessage(0);// 无相关数据
					} else {
						// 展示ListView
						handler.obtainMessage(1, list).sendToTarget();
					}
				}

			}.start();

		}

	}

	/**
	 * 获取刷新的数据，网络状态检测->显示dialog->调用接口获取数据（开线程）->关闭dialog-> 显示或关闭dialog
	 * 
	 * @param _CategoryID
	 * @param _PageSize
	 * @param _Flag
	 */
	private void getDataForFresh(final String _CategoryID,
			final String _PageSize, final String _Flag) {
		// 网络判断
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			// Footer counterpart of the no-network branch in getData.
			pToRefreshView.onFooterRefreshComplete();
		} else {
			// 显示dialog
			showingDialog(TestMainActivity.getContext());
			// 开线程，获取数据
			new Thread() {
				@Override
				public void run() {
					// Same request as getData, but with different codes: an empty page means there
					// are no more pages (2), and rows go to case 3, which appends instead of
					// replacing.
					List<InterestTestVo> list = iTest.GetTestInfoList(
							_CategoryID, _PageSize, _Flag);
					if (list == null) {
						handler.sendEmptyMessage(-1);// 未取到数据
					} else if (list.size() == 0) {
						handler.sendEmptyMessage(2);// 没有更多记录
					} else {
						// 展示ListView
						Message msg = Message.obtain();
						msg.obj = list;
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}

			}.start();

		}
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on that thread
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Swaps in the new list object. A fresh adapter is needed because the old one was
				// built over the previous list.
				list = (List<InterestTestVo>) msg.obj;
				mAdapter = new InterestTestLoveLVAdapter(
						InterestTestAndTestListActivity.this, list);
				lv_interest_test.setAdapter(mAdapter);
				pToRefreshView.onHeaderRefreshComplete();// 结束刷新
				break;
			case 0:
				Toast.makeText(InterestTestAndTestListActivity.this, "无相关记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(InterestTestAndTestListActivity.this, "访问超时！",
						Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(InterestTestAndTestListActivity.this, "没有更多记录！",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				List<InterestTestVo> list2 = (List<InterestTestVo>) msg.obj;
				// Appends in place, so the existing adapter, which holds this same list, only
				// needs a notify.
				if (list != null) {
					list.addAll(list2);// 数据保存在List中，用于刷新数据
				}
				// The counter moves only after a non-empty page. For example, Flage 2 after one
				// successful pull-up makes the next request ask for "3".
				Flage++;
				// The adapter is still null if no case 1 has run yet, for instance when the first
				// load came back empty, so one is built over the current list.
				if (mAdapter == null) {
					mAdapter = new InterestTestLoveLVAdapter(
							InterestTestAndTestListActivity.this, list);
					lv_interest_test.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();// 刷新
				}
				break;
			default:
				break;
			}
			// Runs after every code, including the toast-only ones, so both refresh animations
			// stop and the dialog closes whatever the outcome.
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();// 结束刷新
				pToRefreshView.onFooterRefreshComplete();// 结束刷新
			}
			cancelLoadingDialog();
		}
	};

	public void showingDialog(Context context) {
		// Created once, with the context from the first call. cancelLoadingDialog keeps it, so
		// later calls reuse the same dialog.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage("请稍候……");
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {// 上拉加载更多数据（每次多加载一页）
		// The request asks for the page after Flage; case 3 advances Flage only when that page
		// returns rows. Starting from page 1, the first pull-up asks for "2".
		getDataForFresh(vo.getCategoryID(), pageSize, String.valueOf(Flage + 1));

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {// 下拉刷新，清空数据，重新加载
		// Clears and notifies before fetching, so the old rows disappear while the new page loads.
		if (list != null) {
			list.clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
		Flage = 1;
		getData(vo.getCategoryID(), pageSize, String.valueOf(Flage));

	}
}
