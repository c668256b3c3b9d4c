/*
 * Shows a video list screen with three tabs: a favorites list paged from the server with
 * pull-to-refresh, finished downloads, and unfinished downloads with pause, resume and delete on
 * each row. Favorites are fetched on background threads, and results come back as numbered
 * messages to one Handler. That Handler updates list_store, the adapters and the refresh view on
 * the main thread, then dismisses the loading dialog. The two download tabs come from
 * DownloadManager3 records for the current user, matched to VideoVo metadata through FMDBUtil3. A
 * title pen button toggles delete icons on the current tab.
 */
package com.fenvirex.ui.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.datamodle.VideoVo;
import com.fenvirex.db.FMDBUtil3;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager3;
import com.fenvirex.download.DownloadVo;
import com.fenvirex.download.DownloaderDao;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.network.Video;
import com.fenvirex.ui.audio.PsyDebugMainActivity;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 心理课堂视频列表
 */
public class VideoListActivity extends Activity implements View.OnClickListener, TabHost.OnTabChangeListener,
		TabHost.TabContentFactory, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, DownloaderDao.OnProgressUpdateListener {

	/**
	 * Static reference to the activity, assigned in onCreate and passed as context to dialogs,
	 * toasts and helpers; getInstance returns it and gives null before any onCreate.
	 */
	private static VideoListActivity instance;
	FMDBUtil3 fmdbUtil;
	private PsyDebug psyDebug;

	private UserInfoSPUtil spUtil;
	/**
	 * 标题栏编辑按钮
	 */
	private ImageButton ibtn_right_pen;

	/** 有无数据提示的布局 **/
	private LinearLayout linear_noUpdate;
	/** 正在加载 **/
	ProgressDialog pd;

	/**
	 * 列表显示标签的相关控件
	 */
	private TextView tv_list_cached;
	private TextView tv_list_caching;
	private TextView tv_list_store;

	private boolean flagBoolean = true;

	/**
	 * tab标签
	 */

	private final String TAB_LIST_CACHED = "tab_list_cached";
	private final String TAB_LIST_CACHING = "tab_list_caching";
	private final String TAB_LIST_STORE = "tab_list_store";
	/**
	 * tab标签下的选项卡
	 */

	private ListView listView_list_store;
	private ListView listView_list_cahing;
	private ListView listView_list_cahed;
	/**
	 * 列表数据
	 */
	List<VideoVo> list_store = new ArrayList<VideoVo>();
	List<VideoVo> lists_chached = new ArrayList<VideoVo>();
	/**
	 * Edit toggles for the three tabs: true means the next pen press shows delete icons, false
	 * means it hides them; each flips on every press while its tab is current.
	 */
	boolean sotreCanEdite = true;
	boolean cahedCanEdite = true;
	boolean cahingCanEdite = true;
	TabHost th;

	Intent intent;
	/**
	 * 每页显示个数
	 */
	private int pageSize = 10;
	/**
	 * Rebuilt by message 2 each time a favorites page arrives, so it always wraps the current
	 * list_store object; it stays null until then.
	 */
	VideoStoreAdapter storeAdapter;
	/**
	 * Rebuilt by message 3 after lists_chached is recomputed; the pen toggle and deleteDownload
	 * call notifyDataSetChanged on it.
	 */
	VideoCachedAdapter cahedaAdapter;
	/** 数据刷新的标志 **/
	int flag = 1;
	/** 收藏列表 */
	PullToRefreshView pull_view_store;

	/** 收藏列表当前页面 **/
	int storePages = 1;
	/***** 下载管理类 ***/
	DownloadManager3 dm;
	/** 正在下载列表 **/
	private LinearLayout linear_downloading_container;
	/** 正在下载的数据 **/
	private List<DownloadVo> listCaching;
	List<AudioVO> lists_downing;
	/**
	 * Set in onCreate after initView; handleData and the start and pause calls in addView use it,
	 * while other places read spUtil.getUserId() afresh.
	 */
	private String userID;
	/** 默认头像 ***/
	Bitmap defaultBitmap;
	/** 图片显示类 ***/
	AsynImageLoader asyn;
	/** 视频接口类 */
	private Video video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_psychology_list_layout);

		// Assigned first because Video, UserInfoSPUtil, FMDBUtil3 and the views all take it as
		// context, and initView already builds the first tab's content, which uses video and the
		// handler.
		instance = VideoListActivity.this;
		video = new Video(instance);
		spUtil = new UserInfoSPUtil(instance);
		intent = new Intent();
		fmdbUtil = new FMDBUtil3(instance);
		titleManager();

		initView();

		// The download manager and userID are set only after initView; the tab built during
		// initView is the favorites tab, which uses neither.
		dm = DownloadManager3.getInstance(instance);
		userID = spUtil.getUserId();
		// Registers this activity for progress callbacks, though onProgressUpdate ignores them.
		dm.setOnProgressUpdateListener(this);
	}

	/** ********************* Title的设置 ************ **/
	private void titleManager() {
		ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_lift.setVisibility(View.VISIBLE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.GONE);
		// The back button closes the activity and sets the static flag on PsyDebugMainActivity to
		// true.
		btn_lift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				PsyDebugMainActivity.flagBoolean = true;
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText("心理课堂");

		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ibtn_right_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.GONE);
		ibtn_right_pen.setVisibility(View.VISIBLE);
		ibtn_right_pen.setOnClickListener(this);
	}

	/** ********************* Title的设置@@@ ************ **/

	/**
	 * 初始化控件 taghost 列表
	 */
	private void initView() {
		th = (TabHost) findViewById(android.R.id.tabhost);
		th.setup();

		// Tab order follows the order of the addTab calls. The first tab added, favorites, becomes
		// current, so createTabContent builds its content here and requests its first page at
		// once.
		th.addTab(th.newTabSpec(TAB_LIST_STORE).setIndicator(TAB_LIST_STORE).setContent(this));
		th.addTab(th.newTabSpec(TAB_LIST_CACHED).setIndicator(TAB_LIST_CACHED).setContent(this));
		th.addTab(th.newTabSpec(TAB_LIST_CACHING).setIndicator(TAB_LIST_CACHING).setContent(this));
		// The listener is set after the addTab calls, so selecting the first tab never reaches
		// onTabChanged.
		th.setOnTabChangedListener(this); // 给选项卡添加监听器
		tv_list_store = (TextView) findViewById(R.id.collect_list);
		tv_list_cached = (TextView) findViewById(R.id.download_completed_list);
		tv_list_caching = (TextView) findViewById(R.id.downloading_list);
		// The favorites label starts selected to match the initial tab; later selection follows
		// onTabChanged through setTextViewSelected.
		tv_list_store.setSelected(true);
		tv_list_cached.setOnClickListener(this);
		tv_list_caching.setOnClickListener(this);
		tv_list_store.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The three labels switch tabs by tag, which fires onTabChanged; the pen button acts on
		// whichever tab is current.
		switch (v.getId()) {
		case R.id.collect_list:
			th.setCurrentTabByTag(TAB_LIST_STORE);

			break;
		case R.id.download_completed_list:
			th.setCurrentTabByTag(TAB_LIST_CACHED);
			break;
		case R.id.downloading_list:
			th.setCurrentTabByTag(TAB_LIST_CACHING);
			break;
		case R.id.ib_title_right_pen:
			// On the two list tabs, the pen flips each VideoVo's visible flag and redraws through
			// the adapter; storeAdapter is null until the first favorites page arrives, hence the
			// check.
			if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
				if (sotreCanEdite) {
					setListViewDeleteVisible(list_store, true);
					if (storeAdapter != null) storeAdapter.notifyDataSetChanged();
					sotreCanEdite = false;
				} else {
					setListViewDeleteVisible(list_store, false);
					if (storeAdapter != null) storeAdapter.notifyDataSetChanged();
					sotreCanEdite = true;
				}
			} else if (th.getCurrentTabTag().equals(TAB_LIST_CACHED)) {
				if (cahedCanEdite) {
					setListViewDeleteVisible(lists_chached, true);
					cahedaAdapter.notifyDataSetChanged();
					cahedCanEdite = false;
				} else {
					setListViewDeleteVisible(lists_chached, false);
					cahedaAdapter.notifyDataSetChanged();
					cahedCanEdite = true;
				}
			} else if (th.getCurrentTabTag().equals(TAB_LIST_CACHING)) {
				// The downloading tab has no adapter; its rows are plain views in
				// linear_downloading_container, so the delete icons are toggled directly on each
				// child.
				if (cahingCanEdite) {
					setCahingViewDeleteVisible(View.VISIBLE);
					cahingCanEdite = false;
				} else {
					setCahingViewDeleteVisible(View.GONE);
					cahingCanEdite = true;
				}
				for (int i = 0; i < linear_downloading_container.getChildCount(); i++) {
					View view = linear_downloading_container.getChildAt(i);
					view.invalidate();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Expects every child of the container to be a row inflated by addView that holds the delete
	 * icon id; callers pass View.VISIBLE or View.GONE.
	 */
	public void setCahingViewDeleteVisible(int visibility) {
		for (int i = 0; i < linear_downloading_container.getChildCount(); i++) {
			View view = linear_downloading_container.getChildAt(i);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview_listview_cahing_delete);
			imageView.setVisibility(visibility);
		}
	}

	static boolean flagText = true;

	/**
	 * Sets each item's visible flag for the adapter to read after notifyDataSetChanged; an empty
	 * list changes nothing, not even flagText.
	 */
	private void setListViewDeleteVisible(List<VideoVo> list, boolean visible) {
		for (int i = 0; i < list.size(); i++) {
			VideoVo music = (VideoVo) list.get(i);
			music.setVisible(visible);
			flagText = true;
		}
	}

	@Override
	public void onTabChanged(String tabId) {

		if (tabId.equals(TAB_LIST_STORE)) {
			setTextViewSelected(true, false, false);
			ibtn_right_pen.setVisibility(View.VISIBLE);
			ibtn_right_pen.setClickable(true);
		} else if (tabId.equals(TAB_LIST_CACHED)) {
			setTextViewSelected(false, true, false);
			ibtn_right_pen.setVisibility(View.VISIBLE);
			ibtn_right_pen.setClickable(true);

			// Each finished download of the current user is mapped to a VideoVo by user and URL
			// through fmdbUtil, one entry per download; on the tab's first visit createTabContent
			// does the same, so the list is built twice then.
			List<DownloadVo> list_downed = DownloadManager3.getInstance(instance).findAllDownloadfinished(
					spUtil.getUserId());
			Log.e("PsyListActivity List<DownloadVo> list_downed", list_downed.toString());
			lists_chached = new ArrayList<VideoVo>();
			if (list_downed != null) {
				for (int i = 0; i < list_downed.size(); i++) {
					String userID = list_downed.get(i).getUserID();
					String path = list_downed.get(i).getDownloadUrl();
					VideoVo vo2 = fmdbUtil.findDebugAudioVoByPath(userID, path);
					Log.e("PsyListActivity VideoVo vo2", vo2.toString());
					lists_chached.add(vo2);
				}
			}
			// The list shown and edited is the one just rebuilt, on every visit to this tab.
			handler.sendEmptyMessage(3);
		} else if (tabId.equals(TAB_LIST_CACHING)) {
			setTextViewSelected(false, false, true);
			ibtn_right_pen.setVisibility(View.VISIBLE);
			ibtn_right_pen.setClickable(true);
			
			// Re-reads unfinished downloads and rebuilds every row; the container exists because
			// TabHost creates a tab's content before calling this listener.
			handleData();
		}
	}

	/**
	 * Full rebuild: clears the container, then adds one row per unfinished download; a null result
	 * leaves the container empty.
	 */
	private void handleData() {
		listCaching = dm.findAllDownloadNofinished(userID);
		removeAllView();
		for (int i = 0; listCaching != null && i < listCaching.size(); i++) {
			addView(listCaching.get(i));
		}
	}

	private void removeAllView() {
		linear_downloading_container.removeAllViews();
	}

	private void addView(final DownloadVo d) {
		final View view = getLayoutInflater().inflate(R.layout.listview_music_list_cahing_item_fm, null);
		// Row metadata comes from the local database by user and download URL; the titles, counts,
		// time and thumbnail below are filled from it.
		VideoVo vo = fmdbUtil.findDebugAudioVoByPath(spUtil.getUserId(), d.getDownloadUrl());
		LinearLayout ll_listview_music_list_item = (LinearLayout) view
				.findViewById(R.id.ll_listview_music_list_item);
		LinearLayout ll_listview_store_lis = (LinearLayout) view.findViewById(R.id.ll_listview_store_lis);

		TextView tv_listview_caching_item_title = (TextView) view
				.findViewById(R.id.tv_listview_caching_item_title);
		TextView tv_video_favorite_count = (TextView) view.findViewById(R.id.tv_video_favorite_count);

		TextView tv_name = (TextView) view.findViewById(R.id.textview_listview_cahing_item_name);
		TextView tv_video_play_count = (TextView) view.findViewById(R.id.tv_video_play_count);
		TextView tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
		TextView singerName = (TextView) view.findViewById(R.id.textview_listview_cahing_item_singer);
		ImageView imageView_del = (ImageView) view.findViewById(R.id.imageview_listview_cahing_delete);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview_listview_cahing_item);
		setUserImage(imageView, vo.getImage());
		// The row shows the ll_listview_store_lis block and hides the other block and the name
		// text, so the name set below stays hidden.
		ll_listview_music_list_item.setVisibility(View.GONE);
		tv_name.setVisibility(View.GONE);
		ll_listview_store_lis.setVisibility(View.VISIBLE);
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar_listview_cahing_item);
		final ImageView iv = (ImageView) view.findViewById(R.id.imageview_listview_cahing_item_downbg);

		tv_name.setText(vo.getMTTypeName());
		tv_listview_caching_item_title.setText(vo.getTitle());
		tv_video_favorite_count.setText(vo.getFavoriteNum());
		tv_video_play_count.setText(vo.getPlayNum());
		tv_video_time.setText(vo.getCreateTime());

		
		// Progress is drawn once from the stored record; since onProgressUpdate is empty, the bar
		// does not move while the tab stays open.
		pb.setProgress(d.getDownloadProgress());
		final String downloadUrl = d.getDownloadUrl();
		// Each row starts its download as it is built, so every rebuild of this tab starts all
		// unfinished downloads for userID and shows them as running.
		dm.start(downloadUrl, userID);

		iv.setSelected(false);
		// Selected means paused: a click on a paused row resumes it, otherwise the click pauses
		// it, and the icon is then swapped to match.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (iv.isSelected()) {
					dm.start(downloadUrl, userID);
					iv.setSelected(false);
				} else {
					dm.pasue(downloadUrl, userID);
					iv.setSelected(true);
				}
				imageViewVisable(iv);
			}
		});
		linear_downloading_container.addView(view);

		// Deletion waits for confirmation; then the download record is deleted for the user and
		// only this row is removed, while listCaching keeps the entry until the next handleData.
		imageView_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoListActivity.instance);

				builder.setMessage("您确定删除正在下载的记录么？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadManager3.getInstance(instance).delete(d.getDownloadUrl(),
								spUtil.getUserId());
						linear_downloading_container.removeView(view);
					}
				});
				builder.setNegativeButton("取消", null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});
	}

	/**
	 * A paused (selected) row shows the download icon, a running one shows the stop icon.
	 */
	private void imageViewVisable(ImageView iv) {
		if (iv.isSelected()) {
			iv.setImageResource(R.drawable.download_fm);
		} else {
			iv.setImageResource(R.drawable.stop_fm);
		}
	}

	/**
	 * 设置标签文字的选中状态
	 */
	public void setTextViewSelected(boolean b1, boolean b2, boolean b3) {
		// Callers pass exactly one true, in label order favorites, downloaded, downloading.
		tv_list_store.setSelected(b1);
		tv_list_cached.setSelected(b2);
		tv_list_caching.setSelected(b3);
	}

	/**
	 * 为TabHost选项卡提供内容
	 */
	@Override
	public View createTabContent(String tag) {
		// TabHost calls this once per tab, when the tab is first shown; each branch also stores in
		// fields the views that later code reaches.
		View view = null;
		if (tag.equals(TAB_LIST_STORE)) {
			view = LayoutInflater.from(this).inflate(R.layout.listview_music_list_store_fm, null);
			linear_noUpdate = (LinearLayout) view.findViewById(R.id.linearLayout_info_update_noUpdate);
			pull_view_store = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view_musiclist_store);
			pull_view_store.setOnHeaderRefreshListener(this);
			pull_view_store.setOnFooterRefreshListener(this);
			listView_list_store = (ListView) view.findViewById(R.id.listView_music_list_store);
			// First load with flag 0 shows the progress dialog; the request itself is built from
			// storePages and a page size of ten, not from the string arguments.
			getAudioListStore(0, String.valueOf(pageSize), "1", "1");

			listView_list_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
					Intent intent = new Intent(VideoListActivity.this, VideoPlayerActivity.class);
					// The player receives the tapped entry's fields, its position and the whole
					// list as a parcelable list.
					intent.putExtra("path", list_store.get(i).getItem());
					intent.putExtra("isFavorite", list_store.get(i).getIsFavorite());
					intent.putExtra("title", list_store.get(i).getTitle());
					intent.putExtra("id", list_store.get(i).getID());
					intent.putExtra("position", i);
					intent.putParcelableArrayListExtra("listToplay", (ArrayList) list_store);
					Log.e("videomainactivity", list_store.toString());
					startActivity(intent);
				}
			});
		} else if (tag.equals(TAB_LIST_CACHED)) {
			view = LayoutInflater.from(this).inflate(R.layout.listview_music_list_cahed_fm, null);
			listView_list_cahed = (ListView) view.findViewById(R.id.listView_music_list_cahed);
			List<DownloadVo> list_downed = DownloadManager3.getInstance(instance).findAllDownloadfinished(
					spUtil.getUserId());
			// Replaces lists_chached with a fresh list; message 3 then builds a new adapter on it.
			lists_chached = new ArrayList<VideoVo>();
			if (list_downed != null) {
				for (int i = 0; i < list_downed.size(); i++) {
					String userID = list_downed.get(i).getUserID();
					String path = list_downed.get(i).getDownloadUrl();
					VideoVo vo2 = fmdbUtil.findDebugAudioVoByPath(userID, path);
					lists_chached.add(vo2);
				}
			}
			Log.e("ListShow lists_chached", lists_chached.toString());
			handler.sendEmptyMessage(3);
		} else if (tag.equals(TAB_LIST_CACHING)) {
			view = LayoutInflater.from(this).inflate(R.layout.downloading_layout, null);

			// The container is later used by handleData, addView and the pen toggle.
			linear_downloading_container = (LinearLayout) view
					.findViewById(R.id.Linearlayout_downLoading_container);
			handleData();
		}
		return view;
	}

	/**
	 * 获取收藏列表
	 * 
	 * @param flag
	 *            0：首次加载 1：下拉刷新 2：加载更多
	 */
	public void getAudioListStore(final int flag, final String _PageSize, final String _Flag,
			final String _Type) {
		// Stored in the field so the handler's failure cases know which refresh animation to end:
		// 1 header, 2 footer.
		this.flag = flag;
		if (flag == 0) {
			showProgressDialog("正在加载……");
		}
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread and reports only through the handler: a null response
				// sends -1, one starting with "0|" sends 0, and anything else is parsed into
				// message 2 with arg1 equal to flag.
				String response = video.GetMFavoritesList(String.valueOf(storePages), "10");
				if (response == null) {
					handler.sendEmptyMessage(NONE_CONNECT);
				} else if (response.startsWith("0|")) { // 网络可用，却没数据
					handler.sendEmptyMessage(NO_MESSAGE);
				} else {
					List<VideoVo> list = video.parseJsonToVideoVoList(response);
					// The handler puts the page into list_store on the main thread.
					handler.obtainMessage(2, flag, 0, list).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * One dialog is created lazily and reused; the user cannot cancel it, and the handler
	 * dismisses it after each message.
	 */
	private void showProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(instance);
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

	/** 上拉加载更多 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
			// The page number advances before the request; e.g. with page 1 shown, a pull-up asks
			// for page 2, and message 2 with arg1 2 appends it to list_store.
			storePages = storePages + 1;
			getAudioListStore(2, String.valueOf(pageSize), String.valueOf(storePages), "1");
		}
	}

	/** 下拉刷新 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
			// Header refresh restarts at page 1, and message 2 with arg1 1 replaces the list.
			storePages = 1;
			getAudioListStore(1, String.valueOf(pageSize), String.valueOf(storePages), "1");
		}
	}
	
	/**
	 * Codes: -1 no connection, 0 no data, 1 no more data, 2 favorites page, 3 downloaded list
	 * ready, 4 fail, 5 unfavorite succeeded, 6 error. Overriding dispatchMessage routes every
	 * message through this switch, and each ends with cancelLoadingDialog.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case -1: // 连接服务器失败
				Toast.makeText(instance, "连接服务器失败！", Toast.LENGTH_SHORT).show();
				if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
					if (flag == 1) {
						pull_view_store.onHeaderRefreshComplete();
					} else if (flag == 2) {
						pull_view_store.onFooterRefreshComplete();
					}
				}
				break;
			case 0: // 暂无数据
				Toast.makeText(instance, "暂时没有数据记录！", Toast.LENGTH_SHORT).show();
				if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
					if (flag == 1) {
						pull_view_store.onHeaderRefreshComplete();
					} else if (flag == 2) {
						pull_view_store.onFooterRefreshComplete();
					}
				}
				break;
			case 1:
				Toast.makeText(instance, "没有更多数据记录！", Toast.LENGTH_SHORT).show();
				break;
			case 2: // 收藏列表
				List<VideoVo> list = (List<VideoVo>) msg.obj;
				// An arg1 of 0 or 1 replaces list_store with the new page object; 2 appends,
				// skipping a null page.
				if (msg.arg1 == 1 || msg.arg1 == 0) { // 下拉或默认获取数据
					if (list_store != null) {
						list_store.clear();
						list_store.removeAll(list_store);
					}
					list_store = list;
				} else if (msg.arg1 == 2) { // 上拉获取数据
					if (list != null) {
						list_store.addAll(list);
					}
					Log.e("list_store.size", list_store.size() + "");
				}

				// A new adapter is built over the current list_store, because the list object
				// may have been replaced above.
				storeAdapter = new VideoStoreAdapter(instance, list_store);
				listView_list_store.setAdapter(storeAdapter);
				// Both header and footer animations are ended, whichever refresh started the load.
				pull_view_store.onFooterRefreshComplete();
				pull_view_store.onHeaderRefreshComplete();
				break;
			case 3: // 已下载列表
				// Adapter and click listener are rebuilt over the current lists_chached object, so
				// taps index into the same list the adapter shows.
				cahedaAdapter = new VideoCachedAdapter(instance, lists_chached);
				listView_list_cahed.setAdapter(cahedaAdapter);
				 
				listView_list_cahed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
						Intent intent = new Intent(VideoListActivity.this, VideoPlayerActivity.class);
						intent.putExtra("path", lists_chached.get(i).getItem());
						intent.putExtra("isFavorite", lists_chached.get(i).getIsFavorite());
						intent.putExtra("title",lists_chached.get(i).getTitle());
						intent.putExtra("id", lists_chached.get(i).getID());
						intent.putExtra("position", i);
						intent.putParcelableArrayListExtra("listToplay", (ArrayList) lists_chached);
						Log.e("videomainactivity", lists_chached.toString());
						startActivity(intent);
					}
				});
				break;
			case 4: // 操作失败
				Toast.makeText(instance, "操作失败！", Toast.LENGTH_SHORT).show();
				break;
			case 5: // 操作成功 取消收藏操作
				Toast.makeText(instance, "操作成功！", Toast.LENGTH_SHORT).show();
				// Success carries the unfavorited VideoVo; it is removed from list_store by equals
				// and the list redraws.
				VideoVo vo = (VideoVo) msg.obj;
				list_store.remove(vo);
				storeAdapter.notifyDataSetChanged();
				break;
			case 6: // 操作失败
				Toast.makeText(instance, "操作失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Runs for every message code, also when no dialog is showing.
			cancelLoadingDialog();
		};
	};
	
	public void cancelStore(final VideoVo vo) {
		// Without a network no request is made and no dialog is shown.
		if (!Network.isNetworkAvailable(instance)) {
			Toast.makeText(instance, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog("请稍候……");
		new Thread(){
			@Override
			public void run() {
				PsyDebug debug = new PsyDebug(instance);
				// The result is matched by digit in the order 0, 1, 2: e.g. "10" contains "0" and
				// counts as FAIL. Null gives NONE_CONNECT; a result with none of these digits
				// leaves what at 0, the no-data case.
				String result = debug.updateFavoriteNew(vo.getID(), "4", "2");
				Message msg =Message.obtain();
				if (result == null) {
					msg.what = NONE_CONNECT;
				} else if (result.contains("0")) {
					msg.what = FAIL;
				} else if (result.contains("1")) {
					msg.obj = vo;
					msg.what = SUCCESS;
				} else if (result.contains("2")) {
					msg.what = ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除已下载的视频
	 */
	public void deleteDownload(VideoVo vo) {
		// Removes the download record, then the file named by the last path segment of the item
		// URL inside AppConstants.fm_music_Dir2; e.g. an item ending in "/clip.mp4" maps to
		// fm_music_Dir2 + "clip.mp4". The list and adapter update on the caller's thread.
		DownloadManager3.getInstance(instance).delete(vo.getItem(), spUtil.getUserId());
		File file = null;
		file = new File(AppConstants.fm_music_Dir2
				+ vo.getItem().substring(vo.getItem().lastIndexOf("/") + 1));
		if (file.exists()) {
			file.delete();
		}
		lists_chached.remove(vo);
		cahedaAdapter.notifyDataSetChanged();
		Toast.makeText(instance, "删除成功！", Toast.LENGTH_SHORT).show();
	}
	public static VideoListActivity getInstance() {
		return instance;
	}
	/**
	 * These values match the handler's case labels; codes 1, 2 and 3 are sent as bare numbers.
	 */
	private final int NONE_CONNECT = -1;  // 网络异常
	private final int NO_MESSAGE = 0;  // 没有数据
	private final int ERROR = 6;       // 请求失败
	private final int SUCCESS = 5;      // 操作成功
	private final int FAIL = 4;       // 操作失败
	
	/**
	 * Progress callbacks from the download manager arrive here but are not shown.
	 */
	public void onProgressUpdate(String url, int progress) {
	}

	/**
	 * 为用户设置头像
	 */
	private void setUserImage(ImageView imageView, String imageUrl) {
		// The default bitmap is decoded once and shared: it is shown for an empty URL and handed
		// to the loader, which is created on the first non-empty URL.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(instance, R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);

		} else {
			if (asyn == null) {
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}
			asyn.loadBitmap(imageView, imageUrl);
		}
	}

	/********************* 用户头像设置@@@ *******************/
	
}
