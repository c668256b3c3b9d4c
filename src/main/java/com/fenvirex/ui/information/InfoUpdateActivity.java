/*
 * Lists daily updated articles in a pull-to-refresh list, saves each fetched page to a local
 * database and shows the cached daily list when offline. Header and footer pulls call
 * getNewArticleList with 10 items and a time cursor. A background thread fetches and parses the
 * reply, writes it through InfoCacheDBUtil and posts it to handler, which replaces list (code 8)
 * or appends to it (code 1). list backs the adapter and is changed only on the main thread, each
 * time followed by notifyDataSetChanged.
 */
package com.fenvirex.ui.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.db.InfoCacheDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Information;
import com.fenvirex.ui.adapter.InfoUpdateLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class InfoUpdateActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private ListView lv_content;
	private InfoUpdateLVAdapter mAdapter;
	private List<InfoVo> list = new ArrayList<InfoVo>();
	private int pagerSize = 0;
	private LinearLayout linear_noUpdate;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ends whichever refresh is running before the reply is handled, for data and error
			// codes alike.
			hideRefreshView();
			switch (msg.what) {
			// Code 8 carries a header page, which replaces the list; code 1 carries a footer page,
			// which is appended to it.
			case 8:
				List<InfoVo> _data = (List<InfoVo>) msg.obj;
				if (_data != null) {
					list.clear();
					list.addAll(_data);
					mAdapter.notifyDataSetChanged();
				} else {
					LogUtil.e("InfoUpdateActivity 获取每日更新内容json解析为null");
				}
				break;
			case 1:
				List<InfoVo> data = (List<InfoVo>) msg.obj;
				if (data != null) {
					list.addAll(data);
					mAdapter.notifyDataSetChanged();
				} else {
					LogUtil.e("InfoUpdateActivity 获取每日更新内容json解析为null");
				}
				break;
			case -1:
				Toast.makeText(InfoUpdateActivity.this, "网络连接超时，请检查网络连接！",
						Toast.LENGTH_SHORT).show();
				break;
			// Code 0 shows a toast and falls through to default, leaving the footer loading state
			// unchanged.
			case 0:
				Toast.makeText(InfoUpdateActivity.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			default:
				break;
			}

			// 没有需要更新的内容需显示的图片
			if (list != null && list.size() == 0) {
				linear_noUpdate.setVisibility(View.VISIBLE);
			} else {
				linear_noUpdate.setVisibility(View.GONE);
			}
		}
	};
	private static boolean isFromFooter = true;
	private long secondClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_update_layout);
		init();
		mPullToRefreshView.startHeaderRefresh();
	}

	private void init() {
		linear_noUpdate = (LinearLayout) findViewById(R.id.linearLayout_info_update_noUpdate);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_info_update);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		lv_content = (ListView) findViewById(R.id.listView_info_update_content);
		addHeader(lv_content);
		mAdapter = new InfoUpdateLVAdapter(this, list);
		lv_content.setAdapter(mAdapter);

		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				boolean isNetworkAvailable = Network
						.isNetworkAvailable(InfoUpdateActivity.this);
				// Clicks are refused with a toast when offline, even on cached rows. Position 0 is
				// the blank header, so the list index is position - 1.
				if (isNetworkAvailable) {
					if (position != 0) {
						Intent intent = new Intent(InfoUpdateActivity.this,
								InfoDetailActivity.class);
						intent.putExtra("infoVO", (Parcelable) list.get(position - 1));
						startActivity(intent);
					}
				} else {
					Toast.makeText(InfoUpdateActivity.this, "网络不可用",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void addHeader(ListView lv) {
		View view = new View(this);
		lv.addHeaderView(view);
	}

	/**
	 * updateState 0 means a header pull and any other value a footer pull; _Flag is the time
	 * cursor. An empty reply posts -1 and "0" posts 0. Any other reply is parsed, and both
	 * branches save the parsed page with updateUpdateDaily before posting it.
	 */
	private void getNewArticleList(final int updateState,
			final String _PageSize, final String _Flag) {
		boolean isNetworkState = Network.isNetworkAvailable(this);
		if (isNetworkState) {
			new Thread() {
				public void run() {
					String result = new Information(InfoUpdateActivity.this)
							.getNewArticleList(_PageSize, _Flag);
					if (TextUtils.isEmpty(result)) {
						// 请求超时
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(result)) {
						handler.sendEmptyMessage(0);
					} else {
						// 将json解析成list返回并传递给handler
						if (updateState == 0) {
							// 头部更新
							List<InfoVo> list = Information
									.parseJsonToInfoVoList(result);
							Message msg = handler.obtainMessage();
							msg.what = 8;
							msg.obj = list;
							// 保存在数据库中
							new InfoCacheDBUtil(InfoUpdateActivity.this)
									.updateUpdateDaily(list);
							handler.sendMessage(msg);
						} else {
							// 底部更新
							List<InfoVo> list = Information
									.parseJsonToInfoVoList(result);
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = list;
							// 保存在数据库中
							new InfoCacheDBUtil(InfoUpdateActivity.this)
									.updateUpdateDaily(list);
							handler.sendMessage(msg);
						}
					}
				}
			}.start();
		} else {
			// 网络不可用时执行
			hideRefreshView();

			// 从数据库中提取数据
			List<InfoVo> daily = new InfoCacheDBUtil(this).findUpdateDaily();
			// Offline, whatever findUpdateDaily returns replaces list whole, after a footer pull
			// as well, and the empty view is not updated on this path.
			list.clear();
			list.addAll(daily);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(this, "当前无可用的网络，请检查网络连接！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isFromFooter = false;
		// Footer pulls page by the last item's update time, not its creation time, and a header
		// pull starts from tomorrow's time.
		getNewArticleList(0, "10", DateUtil.geTtomorrowTime());
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFromFooter = true;
		// An empty list gives no cursor, so the footer refresh is simply closed.
		if (list.size() > 0) {
			getNewArticleList(1, "10", list.get(list.size() - 1)
					.getUpdateTime());
		} else {
			hideRefreshView();
		}
	}

	private void hideRefreshView() {
		if (mPullToRefreshView != null) {
			if (mPullToRefreshView.getHeaderState() == 4) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			if (mPullToRefreshView.getFooterState() == 4) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	private long firstClickTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isCurInfoMainActivity = InfoMainActivity
					.isDoubleClickQuit();
			if (isCurInfoMainActivity) {
				secondClickTime = System.currentTimeMillis();
				// Two back presses less than 2000 ms apart finish the activity. Otherwise the
				// toast shows and firstClickTime moves to this press, so the next press is timed
				// from here.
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
