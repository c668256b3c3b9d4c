/*
 * Shows the list of information categories with pull-to-refresh. A header refresh calls getData.
 * With a network connection, getData fetches and parses the channel list on a thread, writes it to
 * the cache database, and posts it to the handler, which refills the shared list and notifies the
 * adapter. Without a connection it loads the cached categories on the main thread. The handler
 * ends the refresh animation on every message, and a static instance lets other classes call
 * refreshData. Back-key behaviour depends on InfoMainActivity's double-click-quit flag.
 */
package com.fenvirex.ui.information;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.db.InfoCacheDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Information;
import com.fenvirex.ui.adapter.InfoClassifyLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.ui.view.PullToRefreshView.OnHeaderRefreshListener;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class InfoClassifyActivity extends Activity implements
		OnHeaderRefreshListener, OnItemClickListener {
	/**
	 * Assigned in onCreate after init, so callers of getInstance().refreshData() find
	 * mPullToRefreshView bound.
	 */
	private static InfoClassifyActivity instance;

	private ListView lv_content;
	private PullToRefreshView mPullToRefreshView;
	private InfoClassifyLVAdapter mAdapter;
	/**
	 * The same list object is given to the adapter, so it is always changed in place with clear
	 * and addAll and never reassigned.
	 */
	private List<InfoVo> list = new ArrayList<InfoVo>();
	Information info;
	ProgressDialog pd; //网络等待对话框

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs before the switch so the refresh header stops on error messages too.
			hideRefreshView();
			switch (msg.what) {
			case -1: // 网络错误
				toast("服务器异常，请稍后再试！");
				break;
			case 0: // 没有可用数据
				toast("分类列表加载失败，下拉刷新再来一次！");
				break;
			case 1: // 取得分类列表
				List<InfoVo> list = (List<InfoVo>) msg.obj;
				// A null parse result leaves the previously shown items in place.
				if (list != null) {
					InfoClassifyActivity.this.list.clear();
					InfoClassifyActivity.this.list.addAll(list);
					mAdapter.notifyDataSetChanged(); // 刷新数据表
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_classify_layout);
		info = new Information(this);
		init();
		instance = this;
		mPullToRefreshView.startHeaderRefresh();
	}

	/** 从缓存或网络中获得数据 */
	private void getData() {
		if (Network.isNetworkAvailable(this)) { // 有网络，从网络中获取新数据
			new Thread() {
				@Override
				public void run() {
					String result = info.getChannelList();
					// A null result maps to message -1, "0" maps to message 0, and any other
					// result is parsed. The cache is updated on this thread before the message is
					// sent.
					if (result == null) {
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(result)) {
						handler.sendEmptyMessage(0);
					} else {
						List<InfoVo> list = Information.parseJsonToInfoVoList(result);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = list;
						new InfoCacheDBUtil(InfoClassifyActivity.this).updateInfoclassify(list); // 更新缓存
						handler.sendMessage(msg);
					}
				}
			}.start();
		} else { // 没网络，从缓存中读取数据
			hideRefreshView();
			// With no network the cache is read directly on the main thread and the refresh header
			// is stopped first.
			List<InfoVo> list = new InfoCacheDBUtil(this).findClassifyInfo();
			this.list.clear();
			this.list.addAll(list);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(this, "当前无可用的网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
		}
	}

	/** 初始化控件 */
	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_info_classify);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.cancelFooterRefresh();
		lv_content = (ListView) findViewById(R.id.listView_info_classify_content);
		mAdapter = new InfoClassifyLVAdapter(this, list);
		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(this);
	}

	/** 下拉刷新 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(); // 获取数据
	}

	/** 显示ProgressDialog */
	public void showProgressDialog(String msg) {
		// Created once and reused; later calls only replace the message text.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

	/** 关闭加载ProgressDialog */
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/** 显示Toast */
	public void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/** ListView的OnItemClick监听器 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (Network.isNetworkAvailable(this)) { // 网络可用，启动详细列表Activity
			Intent intent = new Intent(this, InfoClassifyDetailActivity.class);
			// The position indexes the same list the adapter displays.
			intent.putExtra("info", list.get(position));
			startActivity(intent);
		} else { // 网络不可用
			toast("网络不可用");
		}
	}

	/** 停止刷新组件的下拉刷新 */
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

	/** 获得当前对象 */
	public static InfoClassifyActivity getInstance() {
		return instance;
	}

	/** 供外部调用 --> 下拉刷新(网络) */
	public void refreshData() {
		// Calls getData directly after starting the header state, rather than waiting for a pull.
		mPullToRefreshView.startHeaderRefresh();
		getData();
	}

	/** 双击退出应用 */
	private long secondClickTime;
	/**
	 * Starts at 0, so the first back press always shows the toast. For example, presses at t and
	 * t+1500 ms exit the screen. Presses at t and t+2500 ms show the toast again, and t+2500
	 * becomes the new first press.
	 */
	private long firstClickTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (InfoMainActivity.isDoubleClickQuit()) {
				secondClickTime = System.currentTimeMillis();
				if (secondClickTime - firstClickTime < 2000) { // 2秒内按两次按钮退出应用
					this.finish();
				} else {
					Toast.makeText(InfoClassifyActivity.this, "再按一次返回键退出应用",
							Toast.LENGTH_SHORT).show();
					firstClickTime = secondClickTime;
				}
				return true;
			} else {
				// Without double-click mode the screen finishes at once, and the call still falls
				// through to super.onKeyDown.
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
