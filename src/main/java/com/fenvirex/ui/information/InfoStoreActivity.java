/*
 * Shows the user's favorite articles in a pull-to-refresh list and lets the user remove one. A
 * header or footer pull calls getData, which fetches a page on a background thread and posts the
 * parsed list to handler. handler replaces or appends to list, updates footer loading and toggles
 * the empty view. cancelStore posts code 5 on success so that handler drops that item. The static
 * instance field is set in onCreate and onResume and is cleared in onDestroy only while it still
 * points to this activity.
 */
package com.fenvirex.ui.information;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Information;
import com.fenvirex.ui.adapter.InfoStoreAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class InfoStoreActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private ListView lv_content;
	private InfoStoreAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is changed only inside handler, on the main thread,
	 * and each change is followed by notifyDataSetChanged.
	 */
	private List<InfoVo> list = new ArrayList<InfoVo>();
	private static final int HEADER_UPDATE = 1;
	private static final int FOOTER_UPDATE = 2;
	/**
	 * Sent to the server as the page size and also used to decide whether more pages may exist.
	 */
	private int pageSize = 10;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch so that every reply, including error codes, ends a running
			// header or footer refresh.
			hideRefreshView();
			switch (msg.what) {
			case HEADER_UPDATE: {
				@SuppressWarnings("unchecked")
				List<InfoVo> data = (List<InfoVo>) msg.obj;
				if (data != null) {
					list.clear();
					list.addAll(data);
					mAdapter.notifyDataSetChanged();
					// A fresh first page turns footer loading back on after an earlier short page
					// or a "0" reply paused it.
					mPullToRefreshView.restartFooterRefresh();
				}
			}
				break;
			case FOOTER_UPDATE: {
				@SuppressWarnings("unchecked")
				List<InfoVo> data = (List<InfoVo>) msg.obj;
				if (data != null) {
					// With pageSize 10, a page of 10 items keeps footer loading on, while a page
					// of 7 pauses it because no further page is expected.
					if (data.size() >= pageSize) {
						mPullToRefreshView
								.restartFooterRefresh();
					} else {
						mPullToRefreshView.pasueFooterRefresh();
					}
					list.addAll(data);
					mAdapter.notifyDataSetChanged();
				}
			}
				break;
			case -1:
				toast("网络连接超时，请稍后再试！");
				break;
			case 5:
				// Sent by cancelStore with the removed item; list.remove(Object) drops the first
				// element equal to vo, so the match depends on InfoVo's equals.
				InfoVo vo = (InfoVo) msg.obj;
				list.remove(vo);
				mAdapter.notifyDataSetChanged();
				break;
			case 0:
				toast("没有更多内容了！");
				mPullToRefreshView.pasueFooterRefresh();
				break;
			}
			// 关闭对话框
			cancelLoadingDialog();
			// 没有需要更新的内容需显示的图片
			if (list != null && list.size() == 0) {
				linear_noUpdate.setVisibility(View.VISIBLE);
			} else {
				linear_noUpdate.setVisibility(View.GONE);
			}
		}
	};
	ProgressDialog pd;
	Information info;
	private LinearLayout linear_noUpdate;
	/**
	 * getInstance returns this field; it is null before the first onCreate and after the current
	 * holder is destroyed.
	 */
	public static InfoStoreActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_store_layout);
		info = new Information(this);
		instance = this;
		init();
		// 初始时去获得数据
		mPullToRefreshView.startHeaderRefresh();
	}

	public static InfoStoreActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Clears the field only if no newer activity has replaced it in onResume, so destroying an
		// older copy does not null out a live one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * time is the paging cursor: tomorrow's time for a first page, or the last item's creation
	 * time for later pages. An empty reply posts -1, "0" posts 0, and any other reply is parsed as
	 * JSON and posted with updateState.
	 */
	private void getData(final int updateState, final int pageSize,
			final String time) {
		if (Network.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					// 获得收藏文章列表（json）
					String result = info.getFavoriteList(
							String.valueOf(pageSize), time);
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(-1);
					}
					// 没有更新内容时，返回0
					else if ("0".equals(result)) {
						handler.sendEmptyMessage(0);
					} else {
						// 将json解析为可用的InfoVO列表
						List<InfoVo> list = Information
								.parseJsonToInfoVoList(result);
						// If updateState is neither HEADER_UPDATE nor FOOTER_UPDATE, what stays 0
						// and handler treats the reply as having no more content.
						Message msg = handler.obtainMessage();
						if (updateState == HEADER_UPDATE) {
							// 头部更新标识符
							msg.what = HEADER_UPDATE;
						} else if (updateState == FOOTER_UPDATE) {
							// 底部更新标识符
							msg.what = FOOTER_UPDATE;
						}
						msg.obj = list;
						handler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			// No thread is started here, so the refresh indicator must be closed now or it would
			// keep spinning.
			hideRefreshView();
			Toast.makeText(this, "当前无可用的网络，请检查网络连接！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void cancelStore(final InfoVo vo) {
		if (!Network.isNetworkAvailable(this)) {
			toast("网络异常，请检查网络！");
		} else {
			showProgressDialog("请稍候……");
			new Thread() {
				@Override
				public void run() {
					String result = info
							.UpdateFavorite(vo.getArticleID(), "2");
					Message msg = Message.obtain();
					// A null or unexpected result becomes -1. "0" and "2" become codes 4 and 6, which
					// only close the dialog.
					if (result == null) {
						msg.what = -1;
					} else if ("0".equals(result)) {
						msg.what = 4;
					} else if ("1".equals(result)) {
						msg.obj = vo;
						msg.what = 5;// 取消收藏成功
					} else if ("2".equals(result)) {
						msg.what = 6;
					} else {
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	public void setStoreDeleteVisible(int visible) {
		// Row 0 is the blank header from addHeader, so data rows start at 1. getChildAt takes an
		// index relative to the first visible row: with first visible position 3, row 5 is child
		// 2.
		for (int i = 0; i < lv_content.getAdapter().getCount(); i++) {
			if (i != 0) {
				// 只有可见的条目才有对应的子视图
				View child = lv_content.getChildAt(i
						- lv_content.getFirstVisiblePosition());
				if (child != null) {
					ImageView imageView = (ImageView) child
							.findViewById(R.id.imageview_info_store_item_delete);
					imageView.setVisibility(visible);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void init() {
		linear_noUpdate = (LinearLayout) findViewById(R.id.linearLayout_info_update_noUpdate);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_info_store);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		lv_content = (ListView) findViewById(R.id.listView_info_store_content);
		// The blank header shifts every click position by one, which onItemClick undoes with
		// position - 1.
		addHeader(lv_content);
		mAdapter = new InfoStoreAdapter(this, list);
		lv_content.setAdapter(mAdapter);

		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and is ignored; data row n maps to list index n - 1.
				if (position != 0) {
					Intent intent = new Intent(InfoStoreActivity.this,
							InfoDetailActivity.class);
					intent.putExtra("infoVO", (Parcelable) list.get(position - 1));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 添加头布局
	 */
	private void addHeader(ListView lv) {
		View view = new View(this);
		lv.addHeaderView(view);

	}

	/**
	 * 添加底部探到更多图片
	 */
	private void addFooter(ListView lv) {
		View view = LayoutInflater.from(this).inflate(R.layout.info_imageview,
				null);
		ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
		iv.setImageBitmap(HandleBitmap.readBitmap(this, R.drawable.r1_c1, 300,
				300));
		lv.addHeaderView(view);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always starts from DateUtil.geTtomorrowTime() rather than from any loaded
		// item, and its result replaces list entirely.
		getData(HEADER_UPDATE, pageSize, DateUtil.geTtomorrowTime());
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The creation time of the last loaded item is the cursor for the next page. Nothing is
		// requested while the list is empty, and the refresh just ends.
		if (list.size() > 0) {
			getData(FOOTER_UPDATE, pageSize, list.get(list.size() - 1)
					.getCreateTime());
		} else {
			hideRefreshView();
		}
	}

	public void showProgressDialog(String msg) {
		if (pd == null) {
			// The dialog is built on InfoMainActivity's instance rather than on this activity and
			// is reused across calls. It cannot be cancelled by the user, so it stays up until
			// handler calls cancelLoadingDialog.
			pd = new ProgressDialog(InfoMainActivity.getInstance());
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	private void hideRefreshView() {
		if (mPullToRefreshView != null) {
			// Completion is called only when the view reports state 4, so calling this while no
			// refresh is running changes nothing.
			if (mPullToRefreshView.getHeaderState() == 4) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			if (mPullToRefreshView.getFooterState() == 4) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	private long firstClickTime = 0;
	private long secondClickTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isCurInfoMainActivity = InfoMainActivity
					.isDoubleClickQuit();
			if (isCurInfoMainActivity) {
				secondClickTime = System.currentTimeMillis();
				// When InfoMainActivity.isDoubleClickQuit is true, presses at 10000 and 11500 ms
				// finish the activity. Presses at 10000 and 12500 ms only show the toast and move
				// firstClickTime to 12500. Otherwise finish() runs and the key still goes to
				// super.
				if (secondClickTime - firstClickTime < 2000) {
					finish();
				} else {
					Toast.makeText(this, "再按一次返回键退出应用",
							Toast.LENGTH_SHORT).show();
					firstClickTime = secondClickTime;
				}
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
