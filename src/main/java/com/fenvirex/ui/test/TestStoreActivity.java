/*
 * Lists the user's favourite tests with pull-to-refresh paging and per-item deletion. Rows live in
 * a static list shared through getInstance and getList; worker threads fetch from the network, and
 * the main-thread handler copies results into that list, attaches a new adapter, ends both refresh
 * animations and hides the progress dialog. A header pull reloads the first 10 entries, each
 * footer pull asks for 10 more than the previous request, and a deletion must be confirmed in a
 * dialog before the server call. Every list request passes a date string one year ahead of today.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.InterestTest;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class TestStoreActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set in onCreate and static, so other classes reach the latest created instance through
	 * getInstance.
	 */
	public static TestStoreActivity instance;
	InterestTest iTest;
	/**
	 * Static, so its contents outlive any single activity instance; initGetData replaces the
	 * reference from a worker thread, while the handler replaces only its contents.
	 */
	public static List<InterestTestVo> list = new ArrayList<InterestTestVo>();
	ProgressDialog pd;
	StoreListAdapter mAdapter;
	ListView lView_list;
	/**
	 * pageSize is the fixed first-page count; pageSize2 holds the count sent by the most recent
	 * footer request.
	 */
	private static String pageSize = "10";
	private static Integer pageSize2 = 10;
	/**
	 * Assumes DateUtil.getDate returns year-month-day separated by dashes; the year part must
	 * parse as an integer or construction throws.
	 */
	private String[] dataStrs = DateUtil.getDate().split("-");
	private Integer ddTime = Integer.parseInt(dataStrs[0]) + 1;
	/**
	 * Same month and day with the year raised by one, passed as the date bound of every favourites
	 * request.
	 */
	private String dataNowString = ddTime.toString() + "-" + dataStrs[1] + "-" + dataStrs[2];
	InterestTestVo vo = new InterestTestVo();
	private static final int DATALOADSUCCESS = 1;// 数据加载完成
	private static final int ILLEGALGTESTS = 0;// 无相关记录
	PullToRefreshView pToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_test_store_list_layout);
		instance = this;
		iTest = new InterestTest(this);
		initGetData();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paging restarts from 10 whenever the screen comes back to the foreground, even while
		// more rows are still displayed.
		pageSize2 = 10;
	}

	public static TestStoreActivity getInstance() {
		return instance;
	};

	// 初始化控件
	private void initView() {
		pToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_test_store_detail);
		pToRefreshView.setOnHeaderRefreshListener(this);
		pToRefreshView.setOnFooterRefreshListener(this);
		lView_list = (ListView) findViewById(R.id.lv_interest_store);
		lView_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TestStoreActivity.this, InterestTestAndTestDetailActivity.class);
				intent.putExtra("vo", list.get(position));
				vo = list.get(position);
				String cateGoryName = vo.getTestName();
				intent.putExtra("cateGoryName", cateGoryName);
				startActivity(intent);
			}
		});
	}

	/**
	 * With request code 1 and RESULT_OK, data is fetched again only when nothing is loaded yet.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (list == null || list.size() == 0) {
					initGetData();
				}
				break;
			default:
				break;
			}
		}
	}

	// 数据加载
	public void initGetData() {
		new Thread() {
			public void run() {
				// Assigns the static list directly, so the success message carries no object and
				// the handler only attaches an adapter; a null or empty reply sends no message at
				// all.
				list = iTest.GetFavoriteList(pageSize, dataNowString);
				if (list != null && list.size() > 0) {
					handler.sendEmptyMessage(DATALOADSUCCESS);
				}
			}
		}.start();
	}

	public List<InterestTestVo> getList() {
		return list;
	}

	/**
	 * Sets the flag on every item and redraws; mAdapter must already exist whenever the list is
	 * non-empty.
	 */
	public void setDeleteIcon(boolean visible) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setDeleteIconVisible(visible);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	// 下拉刷新
	private void getDataForFresh(final String date, final String flag) {
		if (!Network.isNetworkAvailable(TestStoreActivity.this)) {
			Toast.makeText(TestStoreActivity.this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
			}
			return;
		}
		// The dialog is built with TestMainActivity's context, not this activity's.
		showingDialog(TestMainActivity.getContext());
		new Thread() {
			public void run() {
				List<InterestTestVo> list2 = null;
				if (flag.equals("2")) {
					list2 = iTest.GetFavoriteList(pageSize, dataNowString);
					pageSize2 = 10;
				}
				if (flag.equals("1")) {
					// Example: starting from 10, the first footer pull requests 20 and the next
					// 30; the handler then replaces the list contents with the whole reply instead
					// of appending.
					pageSize2 = pageSize2 + 10;
					System.out.println(pageSize2);
					list2 = iTest.GetFavoriteList(pageSize2.toString(), dataNowString);
				}
				if (list2 == null)
					handler.sendEmptyMessage(-1);
				else if (list2.size() == 0) {
					// An empty reply means "no more records" (2) for a footer pull and "no
					// records" for a header pull.
					if ("1".equals(flag)) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(ILLEGALGTESTS);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = DATALOADSUCCESS;
					msg.obj = list2;
					// Each successful refresh sets a new adapter.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		String date = (list != null && list.size() > 0) ? list.get(0).getCreateTime() : null;
		getDataForFresh(date, "1");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Rows are cleared before the request, so a failed header refresh leaves the list empty.
		if (list != null) {
			list.clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
		getDataForFresh(DateUtil.getDate("yyyy-MM-dd HH:mm:ss"), "2");
	}

	// 收藏Lits的适配器
	class StoreListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the static list directly, so any change followed by notifyDataSetChanged shows
			// on screen.
			return list.size();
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
				convertView = getLayoutInflater().inflate(R.layout.interest_test_store_list_item_layout, null);
			}
			ImageView imageView_delete = (ImageView) convertView
					.findViewById(R.id.imageview_interest_store_item_delete);
			TextView tView_id = (TextView) convertView.findViewById(R.id.textView_interest_store_item_id);
			TextView tView_name = (TextView) convertView.findViewById(R.id.textView_interest_store_item_cateGoryName);
			// Row numbers are 1-based positions.
			tView_id.setText(position + 1 + "");
			tView_name.setText(list.get(position).getTestName());
			if (list.get(position).isDeleteIconVisible()) {
				imageView_delete.setVisibility(View.VISIBLE);
			} else {
				imageView_delete.setVisibility(View.GONE);
			}
			imageView_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteItems(list.get(position));
				}
			});
			return convertView;
		}
	}

	// 数据加载成功dialog 取消
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATALOADSUCCESS:
				// The initGetData path sends no object because the list was already assigned on
				// the worker thread.
				if (msg.obj != null) {
					if (list == null)
						list = new ArrayList<InterestTestVo>();
					list.clear();
					list.addAll((List<InterestTestVo>) msg.obj);
				}
				mAdapter = new StoreListAdapter();
				lView_list.setAdapter(mAdapter);

				break;
			case ILLEGALGTESTS:
				Toast.makeText(TestStoreActivity.this, "无相关记录！", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(TestStoreActivity.this, "网络访问超时！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(TestStoreActivity.this, "没有更多记录！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(TestStoreActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				InterestTestVo vo = (InterestTestVo) msg.obj;
				Toast.makeText(TestStoreActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				// The removed object is the same instance taken from the list in getView, so the
				// match succeeds.
				list.remove(vo);
				mAdapter.notifyDataSetChanged();
				break;
			}
			// Runs for every message code, so each reply ends both refresh animations and hides
			// the dialog.
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
			}
			cancelLoadingDialog();
		};
	};

	public void deleteItems(final InterestTestVo vo) {
		if (!Network.isNetworkAvailable(TestStoreActivity.this)) {
			Toast.makeText(TestStoreActivity.this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(TestMainActivity.getContext());
		builder.setMessage("您确定要删除该收藏？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteItemData(vo);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	// 删除条目
	public void deleteItemData(final InterestTestVo vo) {
		showingDialog(TestMainActivity.getContext());
		new Thread() {
			public void run() {
				// A result of "1" becomes message 4 (removed), "0" message 3 (failure toast) and
				// null message -1.
				String result = iTest.UpdateFavorite(vo.getTestID(), "2");
				if (result == null) {
					handler.sendEmptyMessage(-1);
				} else if (result.equals("0")) {
					handler.sendEmptyMessage(3);
				} else if (result.equals("1")) {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = vo;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void showingDialog(Context context) {
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage("请稍候……");
			pd.setCancelable(true);
		}
		pd.show();
	}

	// 关闭Dialog
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
