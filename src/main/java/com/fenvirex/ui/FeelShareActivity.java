/*
 * Shows two tabs of shared moods, "ShareToMe" and "ShareFromMe", and each tab holds a ListView
 * inside its own PullToRefreshView. A header pull reloads a tab from id "0", and a footer pull
 * asks for the page after the last loaded item's ID. Each request runs on a new thread that
 * fetches up to 10 FeelShareVo items through FeelSave and downloads each item's user image into
 * AppConstants.targetDir. The thread then posts a message to the handler, which replaces or
 * appends the tab's list, dismisses the shared progress dialog and ends any running refresh
 * animation. isShareToMe decides which tab a refresh loads, and reply words are fetched once into
 * a static list read through getReplyWordsList.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.DowloadNewVersion;
import com.fenvirex.network.FeelSave;
import com.fenvirex.ui.adapter.FeelDetailLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;

import java.io.IOException;
import java.util.List;

public class FeelShareActivity extends Activity implements
		TabHost.TabContentFactory, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ListView lvShareFromMe;
	private TabHost tabHost;
	private TextView tv_shareToMe;
	private TextView tv_shareFromMe;
	/**
	 * Message codes shared by the worker threads and the handler; the OLD_ codes mean a page to
	 * append rather than a fresh list.
	 */
	protected static final int SHARETOME = 0;
	protected static final int SHAREFROMME = 1;
	protected static final int OLD_SHAREFROMME = 2;
	protected static final int OLD_SHARETOME = 3;
	protected static final int OUTTIME = 4;
	protected static final int GET_REPLY_WORDS = 5;
	/**
	 * Set by tab changes and by createTabContent; the refresh callbacks read it to choose which
	 * list to load.
	 */
	protected boolean isShareToMe = true;
	private List<FeelShareVo> shareFromMeList;
	private List<FeelShareVo> shareToMeList;
	private FeelSave fs;
	private ProgressDialog pd;
	private ImageButton ib_back;
	private TextView tv_title;
	private PullToRefreshView mPullToRefreshView_ToMe;
	private PullToRefreshView mPullToRefreshView_fromMe;
	FeelDetailLVAdapter fromMeListAdapter;
	FeelDetailLVAdapter toMeListAdapter;
	private ListView lvShareToMe;
	/**
	 * Static, so it outlives this activity and stays null until the reply-word thread gets a
	 * non-null result.
	 */
	private static List<FeelShareVo> replyWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feelshare_tabhost_layout);
		init();
		initTabHost();

	}

	private void init() {
		ib_back = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
		tv_title = (TextView) findViewById(R.id.textView_moodcontrol_title);
		tv_title.setText("心情分享");
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts the reply-word fetch on its own thread, so the static list may still be null
		// while the tabs are first shown.
		getReplyWords();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back finishes the activity and the event still goes on to the
		// superclass; a repeated press only reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHARETOME:
				// An initial load replaces the old list with the new one; an empty result still
				// installs an empty adapter after the toast.
				List<FeelShareVo> list = (List<FeelShareVo>) msg.obj;
				if (list.size() == 0) {
					Toast.makeText(FeelShareActivity.this, "暂无可用信息……", Toast.LENGTH_SHORT).show();
				}
				if (shareToMeList != null) {
					shareToMeList.clear();
				}
				shareToMeList = list;
				// Each initial load builds a new adapter and click listener around the new list
				// object.
				setListViewShareToMe(shareToMeList); // 绑定适配器
				break;
			case SHAREFROMME:
				list = (List<FeelShareVo>) msg.obj;
				if (list.size() == 0) {
					Toast.makeText(FeelShareActivity.this, "暂无可用信息……", Toast.LENGTH_SHORT).show();
				}
				if (shareFromMeList != null) {
					shareFromMeList.clear();
				}
				shareFromMeList = list;
				setListViewShareFromMe(shareFromMeList); // 绑定适配器
				break;
			case OLD_SHAREFROMME:
				// Paging results are added to the existing list in place, so the current adapter
				// only needs notifyDataSetChanged.
				list = (List<FeelShareVo>) msg.obj;
				if (list.size() == 0) {
					Toast.makeText(FeelShareActivity.this, "没有更多信息……", Toast.LENGTH_SHORT).show();
				} else {
					for (int i = 0; i < list.size(); i++) {
						shareFromMeList.add(list.get(i));
					}
					fromMeListAdapter.notifyDataSetChanged();
				}
				break;
			case OLD_SHARETOME:
				list = (List<FeelShareVo>) msg.obj;
				if (list.size() == 0) {
					Toast.makeText(FeelShareActivity.this, "没有更多信息……", Toast.LENGTH_SHORT).show();
				} else {
					for (int i = 0; i < list.size(); i++) {
						shareToMeList.add(list.get(i));
					}
					toMeListAdapter.notifyDataSetChanged();
				}
				break;
			case OUTTIME:
				Toast.makeText(FeelShareActivity.this, "网络原因，数据获取失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Runs for every message code, so the dialog shown by showProgressDialog is closed
			// whatever the outcome.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// The handler does not know which pull view started the request, so both are checked.
			hideRefreshView();
		}
	};

	private void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		tv_shareToMe = new TextView(this);
		tv_shareToMe.setTextSize(20);
		tv_shareToMe.setGravity(Gravity.CENTER);
		tv_shareToMe.setText("分享给我");
		tv_shareToMe.setPadding(10, 10, 10, 10);
		tv_shareToMe.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tabhost022a));

		tv_shareFromMe = new TextView(this);
		tv_shareFromMe.setTextSize(20);
		tv_shareFromMe.setGravity(Gravity.CENTER);
		tv_shareFromMe.setText("我的分享");
		tv_shareFromMe.setPadding(10, 10, 10, 10);
		tv_shareFromMe.setBackgroundDrawable(null);

		// The ShareToMe tab is added first, so it is the current tab unless the intent asks
		// otherwise.
		tabHost.addTab(tabHost.newTabSpec("ShareToMe")
				.setIndicator(tv_shareToMe).setContent(this));
		tabHost.addTab(tabHost.newTabSpec("ShareFromMe")
				.setIndicator(tv_shareFromMe).setContent(this));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Moves the highlight drawable to the selected tab's label and records which tab
				// footer and header refreshes should load.
				if (tabId.equals("ShareToMe")) {
					tv_shareToMe.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.tabhost022a));
					tv_shareFromMe.setBackgroundDrawable(null);
					isShareToMe = true;
				} else {
					tv_shareToMe.setBackgroundDrawable(null);
					tv_shareFromMe.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.tabhost022a));
					isShareToMe = false;
				}

			}

		});

		// Only a "tab" extra of 2 opens the ShareFromMe tab; a missing extra defaults to 1 and
		// keeps ShareToMe.
		if (getIntent().getIntExtra("tab", 1) == 2) {
			tabHost.setCurrentTabByTag("ShareFromMe");
		}

	}

	/**
	 * Builds each tab's content and sets isShareToMe from the tag before the refresh below, so
	 * that refresh is routed to this tab's loader.
	 */
	@Override
	public View createTabContent(String tag) {
		isShareToMe = tag.equals("ShareToMe");
		// The dialog opened here is closed by the handler once a result, empty list or timeout
		// message arrives.
		showProgressDialog();
		View v = getLayoutInflater().inflate(R.layout.feelshare_layout, null);
		if (tag.equals("ShareFromMe")) {
			mPullToRefreshView_fromMe = (PullToRefreshView) v
					.findViewById(R.id.pull_refresh_view_info_recommend);
			mPullToRefreshView_fromMe.setOnHeaderRefreshListener(this);
			mPullToRefreshView_fromMe.setOnFooterRefreshListener(this);
			lvShareFromMe = (ListView) v
					.findViewById(R.id.listView_feelshare_mylist);
			lvShareFromMe.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			View v_foot = new View(this);
			// The empty header view shifts every adapter position by one, which is why the click
			// listeners read list.get(position - 1).
			lvShareFromMe.addHeaderView(v_foot);
			// Asks the pull view to start its header refresh as soon as the tab content is built.
			mPullToRefreshView_fromMe.startHeaderRefresh();
		} else if (tag.equals("ShareToMe")) {
			mPullToRefreshView_ToMe = (PullToRefreshView) v
					.findViewById(R.id.pull_refresh_view_info_recommend);
			mPullToRefreshView_ToMe.setOnHeaderRefreshListener(this);
			mPullToRefreshView_ToMe.setOnFooterRefreshListener(this);
			lvShareToMe = (ListView) v
					.findViewById(R.id.listView_feelshare_mylist);
			lvShareToMe.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			View v_foot = new View(this);
			lvShareToMe.addHeaderView(v_foot);
			mPullToRefreshView_ToMe.startHeaderRefresh();
		}
		return v;
	}

	private void showProgressDialog() {
		// A single dialog is created once and reused for every load.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在努力加载...");
		}
		pd.show();
	}

	/**
	 * An id of "0" produces SHAREFROMME, which replaces the list; any other id produces
	 * OLD_SHAREFROMME, which appends.
	 */
	public void getShareFromMe(final String id) {
		new Thread() {
			public void run() {
				// The FeelSave instance is created lazily by whichever worker thread runs first
				// and is then shared by all of them.
				if (fs == null) {
					fs = new FeelSave(FeelShareActivity.this);
				}
				List<FeelShareVo> list = fs.getShareFromMeList(id, 10);
				// A null list means the request failed and is reported as OUTTIME; an empty list
				// is passed on as a normal result.
				if (list != null) {
					Message msg = handler.obtainMessage();
					msg.obj = list;
					DowloadNewVersion d = new DowloadNewVersion();
					// Every user image is downloaded before the message is sent, so the list
					// appears only after all downloads have finished or failed.
					for (int i = 0; i < list.size(); i++) {
						try {
							d.downFile(list.get(i).getUserImage(),
									AppConstants.targetDir, null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if ("0".equals(id)) {
						msg.what = SHAREFROMME;
						handler.sendMessage(msg);
					} else {
						msg.what = OLD_SHAREFROMME;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(OUTTIME);
				}
			};
		}.start();
	}

	/**
	 * Mirrors getShareFromMe for the ShareToMe tab: an id of "0" gives SHARETOME, and any other id
	 * gives OLD_SHARETOME.
	 */
	public void getShareToMe(final String id) {
		new Thread() {
			public void run() {
				if (fs == null) {
					fs = new FeelSave(FeelShareActivity.this);
				}
				List<FeelShareVo> list = fs.getShareToMeList(id, 10);
				if (list != null) {
					Message msg = handler.obtainMessage();
					msg.obj = list;
					DowloadNewVersion d = new DowloadNewVersion();
					for (int i = 0; i < list.size(); i++) {
						try {
							d.downFile(list.get(i).getUserImage(),
									AppConstants.targetDir, null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (id.equals("0")) {
						msg.what = SHARETOME;
						handler.sendMessage(msg);
					} else {
						msg.what = OLD_SHARETOME;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(OUTTIME);
				}
			};
		}.start();
	}

	public void getReplyWords() {
		new Thread() {
			public void run() {
				if (fs == null) {
					fs = new FeelSave(FeelShareActivity.this);
				}
				// Requests reply words with both arguments set to "0"; a null result leaves any
				// earlier static list in place.
				List<FeelShareVo> list = fs.getReplyWords("0", "0");
				if (list != null) {
					replyWords = list;
				}
			};
		}.start();
	}

	public static List<FeelShareVo> getReplyWordsList() {
		return replyWords;
	}

	private void setListViewShareFromMe(final List<FeelShareVo> list) {
		fromMeListAdapter = new FeelDetailLVAdapter(this, list);
		lvShareFromMe.setAdapter(fromMeListAdapter);
		lvShareFromMe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_feelRecordId = (TextView) view
						.findViewById(R.id.textView_feelshare_feeldetail_feelRecordId);
				String num = tv_feelRecordId.getText().toString();
				Intent intent = new Intent(FeelShareActivity.this,
						FeelShareReplyActivity.class);
				// With the header view at position 0, a tap on position 1 opens list.get(0), the
				// first item.
				intent.putExtra("feel", (Parcelable) list.get(position - 1));
				intent.putExtra("feelTile", "我的分享");
				// Only the "my shares" entry passes display=false; the ShareToMe listener below
				// leaves that extra out.
				intent.putExtra("display", false);
				startActivity(intent);

			}
		});
	}

	private void setListViewShareToMe(final List<FeelShareVo> list) {
		toMeListAdapter = new FeelDetailLVAdapter(this, list);
		lvShareToMe.setAdapter(toMeListAdapter);
		lvShareToMe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_feelRecordId = (TextView) view
						.findViewById(R.id.textView_feelshare_feeldetail_feelRecordId);
				String num = tv_feelRecordId.getText().toString();
				Intent intent = new Intent(FeelShareActivity.this,
						FeelShareReplyActivity.class);
				intent.putExtra("feelTile", "分享给我");
				intent.putExtra("feel", (Parcelable) list.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pages from the last loaded item. For example, if the last item's ID is "57",
	 * getShareToMe("57") runs and the handler appends via OLD_SHARETOME; an empty or null list
	 * falls back to "0", which replaces the list instead.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (isShareToMe) {
			String id;
			if (shareToMeList == null || shareToMeList.size() == 0) {
				id = "0";
			} else {
				id = shareToMeList.get(shareToMeList.size() - 1).getID();
			}
			getShareToMe(id);
		} else {
			String id;
			if (shareFromMeList == null || shareFromMeList.size() == 0) {
				id = "0";
			} else {
				id = shareFromMeList.get(shareFromMeList.size() - 1).getID();
			}
			getShareFromMe(id);
		}
	}

	/**
	 * A header pull always reloads from "0", so the tab's current list is replaced rather than
	 * extended.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (isShareToMe) {
			getShareToMe("0");
		} else {
			getShareFromMe("0");
		}
	}

	/**
	 * Each pull view is null until createTabContent has built its tab, and its header or footer is
	 * completed only while that state equals 4.
	 */
	private void hideRefreshView() {
		if (mPullToRefreshView_fromMe != null) {
			if (mPullToRefreshView_fromMe.getHeaderState() == 4) {
				mPullToRefreshView_fromMe.onHeaderRefreshComplete();
			}
			if (mPullToRefreshView_fromMe.getFooterState() == 4) {
				mPullToRefreshView_fromMe.onFooterRefreshComplete();
			}
		}

		if (mPullToRefreshView_ToMe != null) {
			if (mPullToRefreshView_ToMe.getHeaderState() == 4) {
				mPullToRefreshView_ToMe.onHeaderRefreshComplete();
			}
			if (mPullToRefreshView_ToMe.getFooterState() == 4) {
				mPullToRefreshView_ToMe.onFooterRefreshComplete();
			}
		}

	}
}
