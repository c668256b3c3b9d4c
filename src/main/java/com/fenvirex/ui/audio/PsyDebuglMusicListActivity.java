/*
 * Shows a pageable list of audio items for one type ID. The list is fetched on a worker thread and
 * handed to the UI thread through mHandler, which rebuilds the adapter over the shared list field.
 * Pull-down resets paging to ten items from page 1. Pull-up grows the page size by ten and fetches
 * again from the same page index, so the whole larger list replaces the old one. Each row has an
 * expand/collapse toggle, a download action that reports DownloadManager2 status before starting,
 * and a favorite action whose network reply is routed through handler. Tapping a row opens
 * PsyDebugMusicPlayActivity with the full list and the tapped position.
 */
package com.fenvirex.ui.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.db.FMDBUtil2;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager2;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.ui.view.PullToRefreshView.OnFooterRefreshListener;
import com.fenvirex.ui.view.PullToRefreshView.OnHeaderRefreshListener;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class PsyDebuglMusicListActivity extends Activity implements
		OnClickListener, OnItemClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener {

	private ListView lv_debug_musiclist;
	/**
	 * Shared by the fetch callback, the adapter and onItemClick. It is replaced wholesale on each
	 * successful fetch, never appended to.
	 */
	private List<DebugAudioVo> list = new ArrayList<DebugAudioVo>();
	private Intent intent;
	Context context;

	ProgressDialog pd;

	DebugMusicListAdapter adapter;
	private PullToRefreshView pToRefreshView;
	Bitmap defaultBitmap;
	AsynImageLoader asyn;
	String intentValue;
	PsyDebug psyDebug;
	String initMTID;
	UserInfoSPUtil spUtil;
	FMDBUtil2 fmdbUtil = null;
	/**
	 * Paging values are kept as strings because they go to getPsyDebugListByTypeID as text.
	 * onFooterRefresh parses and grows _PageSize, for example "10" to "20" to "30".
	 */
	String _PageSize = "10";
	String _PageIndex = "1";
	/**
	 * Intent extra keys under which onItemClick passes the type name, the tapped position and the
	 * full list to the play activity.
	 */
	static String psyMusicListValue = "psyMusicListValue";
	static String psyMusicListValueToPlay = "psyMusicListValueToPlay";
	static String psyMusicListSizeToPlay = "psyMusicListSizeToPlay"; // 音乐列表属性
	static String returnListToMain = "returnListToMain"; // 音乐列表属性

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_psychology_musiclist_layout);
		// Refers to this activity instance.
		context = this;
		fmdbUtil = FMDBUtil2.getFmdbUtil2(context);
		intent = getIntent();
		// titleManager calls equals on this value, so the launching intent must carry this extra
		// or onCreate throws NullPointerException.
		intentValue = intent
				.getStringExtra(PsyDebugMainActivity.debugMianValue);
		initMTID = intent.getStringExtra(PsyDebugMainActivity.debugMianType);
		psyDebug = new PsyDebug(context);
		spUtil = new UserInfoSPUtil(this);

		// Order matters: titleManager needs intentValue, and initView must bind pToRefreshView and
		// the ListView before initData, whose offline branch and callbacks use both.
		titleManager();
		initView();
		initData();

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// When offline, no request is made, but both refresh indicators are still completed so a
		// pull gesture does not stay spinning.
		if (!Network.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络连接错误！", 0).show();
			pToRefreshView.onHeaderRefreshComplete();
			pToRefreshView.onFooterRefreshComplete();
			return;
		} else {
			new Thread() {
				public void run() {
					// A blocking network call on the worker thread. There are three outcomes: null
					// becomes what -1 (failure), an empty list becomes 0 (no more records), and a
					// non-empty list becomes 1 with the list as obj.
					final List<DebugAudioVo> newList = psyDebug.getPsyDebugListByTypeID(initMTID,_PageIndex,_PageSize);
					if (newList == null) {
						mHandler.sendEmptyMessage(-1);
					} else if (newList.size() == 0) {
						mHandler.sendEmptyMessage(0);
					} else if (newList.size() != 0) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = newList;
						mHandler.sendMessage(msg);
					}
				};
			}.start();
		}

	}

	/**
	 * Created during activity construction on the main thread, so its messages run there.
	 * Overriding dispatchMessage while calling super keeps normal handling and adds the switch
	 * below.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case -1: // 连接数据错误
				Toast.makeText(context, "数据连接失败！", 0).show();
				break;
			case 0: // 没有更多记录
				Toast.makeText(context, "没有更多记录！", 0).show();
				break;
			case 1: // 显示数据
				// A new adapter reads the outer list field, so assigning the field first is what
				// makes the new rows visible.
				list = (List<DebugAudioVo>) msg.obj;
				adapter = new DebugMusicListAdapter();
				lv_debug_musiclist.setAdapter(adapter);
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
				adapter.notifyDataSetChanged();
				break;

			}
			// For every outcome, the refresh indicators are ended and any progress dialog is
			// dismissed.
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
			}
			cancelLoadingDialog();
		}
	};

	/**
	 * 
	 * 数据库保存
	 * 
	 * @param list
	 */

	public void saveFM(List<DebugAudioVo> list) {

		// Replaces the current user's stored rows with the given list: delete by user ID, then
		// insert each item stamped with that ID. Both steps commit together at endTransaction
		// after setTransactionSuccessful.
		fmdbUtil.openWritableDatabase();
		fmdbUtil.getDB().beginTransaction();
		fmdbUtil.deleteAudioByUserID(spUtil.getUserId());
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setUserID(spUtil.getUserId());
			fmdbUtil.addDebugAudioVoForRecrcil(list.get(i));
		}
		fmdbUtil.getDB().setTransactionSuccessful();
		fmdbUtil.getDB().endTransaction();
		fmdbUtil.closeDatabase();
	}

	/**
	 * intview 控件初始化
	 */
	private void initView() {
		lv_debug_musiclist = (ListView) findViewById(R.id.lv_debug_musiclist);
		pToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_musiclist_pull);
		pToRefreshView.setOnHeaderRefreshListener(this);
		pToRefreshView.setOnFooterRefreshListener(this);
		lv_debug_musiclist.setOnItemClickListener(this);

	}

	/**
	 * 标题 左 右 显示
	 */
	private void titleManager() {
		// The left button closes the screen; the right title button is hidden.
		ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_lift.setVisibility(View.VISIBLE);
		ImageButton btn_right = (ImageButton) findViewById(R.id.ib_title_left);
		btn_right.setVisibility(View.GONE);
		btn_lift.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 显示跳转界面名称
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		// The title is set only when intentValue matches one of four fixed labels; any other value
		// leaves the layout's own text.
		if (intentValue.equals("治疗音乐")) {
			tv_title.setText("治疗音乐");
		}
		if (intentValue.equals("放松音乐")) {
			tv_title.setText("放松音乐");
		}
		if (intentValue.equals("催眠音乐")) {
			tv_title.setText("催眠音乐");
		}
		if (intentValue.equals("欣赏音乐")) {
			tv_title.setText("欣赏音乐");
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param vo
	 */
	public void startDownload(final DebugAudioVo vo) {
		// Any exception from starting the download is printed, and the user is told it failed.
		try {
			// Started under the same item and user ID key that getState uses to look up status.
			DownloadManager2.getInstance(context).start(vo.getItem(),
					spUtil.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "下载失败！", 0).show();
		}
	}

	// 本地 Adapter
	class DebugMusicListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list yields zero rows, so the ListView shows nothing instead of failing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return list == null ? 0 : position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view;
			// A recycled view is reused only when its root is a LinearLayout, and its cached
			// ViewHolder comes from the tag. Otherwise the row is inflated and its lookups are
			// stored in a new holder.
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(context,
						R.layout.debug_psychology_musiclist_layout_item, null);
				holder = new ViewHolder();
				holder.iv_debug_psychology_store = (ImageView) view
						.findViewById(R.id.iv_debug_psychology_is_store);
				holder.iv_debug_musiclist_down = (ImageView) view
						.findViewById(R.id.iv_debug_musiclist_down);
				holder.ll_debug_musiclist_store_down = (LinearLayout) view
						.findViewById(R.id.ll_debug_musiclist_store_down);
				holder.iv_debug_musiclist_up = (ImageView) view
						.findViewById(R.id.iv_debug_musiclist_up);
				holder.iv_debug_musiclist_play = (ImageView) view
						.findViewById(R.id.iv_debug_musiclist_play);
				holder.iv_debug_musiclist_item = (ImageView) view
						.findViewById(R.id.iv_debug_musiclist_item);
				holder.ll_debug_musiclist_down = (LinearLayout) view
						.findViewById(R.id.ll_debug_musiclist_down);
				holder.ll_debug_musiclist_down1 = (LinearLayout) view
						.findViewById(R.id.ll_debug_musiclist_down1);
				holder.ll_debug_psychology_store_show = (LinearLayout) view
						.findViewById(R.id.ll_debug_psychology_store_show);
				holder.tv_debug_psychology_musiclist_title = (TextView) view
						.findViewById(R.id.tv_debug_psychology_musiclist_title);
				holder.tv_play_num = (TextView) view
						.findViewById(R.id.tv_play_num); // 播放次数
				holder.tv_store_num = (TextView) view
						.findViewById(R.id.tv_store_num); // 收藏次数

				holder.ll_debug_musiclist_down_show = (LinearLayout) view
						.findViewById(R.id.ll_debug_musiclist_down_show);
				view.setTag(holder);
			}

			// 播放次数
			if (!TextUtils.isEmpty(list.get(position).getPlayNum()))
				holder.tv_play_num.setText(list.get(position).getPlayNum());
			else
				holder.tv_play_num.setText("");
			// 收藏
			if (!TextUtils.isEmpty(list.get(position).getFavoriteNum()))
				holder.tv_store_num
						.setText(list.get(position).getFavoriteNum());
			else
				holder.tv_store_num.setText("");
			// 标题
			if (!TextUtils.isEmpty(list.get(position).getTitle()))
				holder.tv_debug_psychology_musiclist_title.setText(list.get(
						position).getTitle());
			else
				holder.tv_debug_psychology_musiclist_title.setText("");
			// 图片

			if (!TextUtils.isEmpty(list.get(position).getImage())) {
				// An empty or null image URL falls through to the default bitmap in setUserImage.
				setUserImage(holder.iv_debug_musiclist_item, list.get(position)
						.getImage());
			} else {
				setUserImage(holder.iv_debug_musiclist_item, null);
			}
			// 是否已经收藏
			if ("0".equals(list.get(position).getIsFavorite())) {
				// Only the exact string "0" picks the first icon; any other value, null included,
				// shows the other one.
				holder.iv_debug_psychology_store
						.setImageResource(R.drawable.debug_music_favorite);
			} else {
				holder.iv_debug_psychology_store
						.setImageResource(R.drawable.heart_2_fm);
			}

			// 播放
			holder.iv_debug_musiclist_play.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});

			// 向上
			holder.ll_debug_musiclist_down.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Expands the row: hides this trigger, shows the collapse trigger and
							// reveals the store/download panel. The listener at 347 reverses all
							// three.
							holder.ll_debug_musiclist_down1.setVisibility(View.VISIBLE);
							holder.ll_debug_musiclist_down.setVisibility(View.GONE);
							holder.ll_debug_musiclist_store_down.setVisibility(View.VISIBLE);
						}
					});

			// 向下
			holder.ll_debug_musiclist_down1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.ll_debug_musiclist_down1.setVisibility(View.GONE);
							holder.ll_debug_musiclist_down.setVisibility(View.VISIBLE);
							holder.ll_debug_musiclist_store_down.setVisibility(View.GONE);

						}
					});


			// Captured per bind so the download and favorite listeners act on this row's item, not
			// on a later position.
			final DebugAudioVo vo = list.get(position);
			// 下载点击
			holder.ll_debug_musiclist_down_show
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// getState shows the current download status on the main thread. The
							// worker then posts what 6 to handler, which calls startDownload on
							// the main thread whatever status was shown.
							getState(vo);
							new Thread() {
								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = 6;
									msg.obj = vo;
									handler.sendMessage(msg);
								};

							}.start();

						}

						
					});

			// 收藏 点击
			holder.ll_debug_psychology_store_show
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// 1 is Toast.LENGTH_LONG.
							if (!Network.isNetworkAvailable(context)) {
								Toast.makeText(context, "网络异常，请您检查您的网络！", 1)
										.show();
							} else {
								// The dialog is dismissed by handler's cancelLoadingDialog once
								// the result message arrives.
								showProgressDialog("请稍候……");
								new Thread() {
									public void run() {
										PsyDebug psyDebug = new PsyDebug(
												context);
										// The reply is matched by substring, in order. Null gives
										// -2, "0|" gives 0, "1|" marks the item favorite and gives
										// 2 with the position, and anything containing "2" gives
										// 3. So "1|ok" yields 2, while "0|1|" counts as 0 because
										// it is checked first. An unmatched reply keeps
										// Message.obtain's default what of 0, which shows the
										// failure toast.
										String result = psyDebug.updateFavoriteNew(vo.getID(),
																	"5", "1");
										Message msg = Message.obtain();
										if (result == null) {
											msg.what = -2;
										} else if (result.contains("0|")) {
											msg.what = 0;
										} else if (result.contains("1|")) {
											// The item is changed here so the adapter rebuilt for
											// what 2 draws the favorited icon.
											vo.setIsFavorite("1");
											msg.obj = position;
											msg.what = 2;
										} else if (result.contains("2")) {
											msg.what = 3;
										}
										handler.sendMessage(msg);
									}
								}.start();
							}
						}
					});
			return view;
		}
	}

	/**
	 * Holds one row's view lookups, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_debug_psychology_musiclist_title; // 标题
		ImageView iv_debug_psychology_store; // 是否收藏
		// 向下
		ImageView iv_debug_musiclist_down;

		TextView tv_play_num;
		TextView tv_store_num;
		// 播放
		ImageView iv_debug_musiclist_play;
		// 图标
		ImageView iv_debug_musiclist_item;
		// 向下布局
		LinearLayout ll_debug_musiclist_down;
		LinearLayout ll_debug_musiclist_down1;
		// 向上
		LinearLayout ll_debug_musiclist_store_down;
		ImageView iv_debug_musiclist_up;
		// 收藏
		LinearLayout ll_debug_psychology_store_show;

		LinearLayout ll_debug_musiclist_down_show;
	}

	/**
	 * Looks up status by item and user ID. 0 means the file already exists, 1 means it is already
	 * queued, and -1 means it was just added; other values show nothing.
	 */
	public void getState(DebugAudioVo audioItemVo) {
		int state = DownloadManager2.getInstance(context).getStatus(
				audioItemVo.getItem(), spUtil.getUserId());

		switch (state) {
		case 0:
			Toast.makeText(context, "该文件已经存在！", 0).show();
			break;
		case 1:
			Toast.makeText(context, "该音频文件已经在下载列表！", 0).show();
			break;
		case -1:
			Toast.makeText(context, "已成功添加到下载列表！", 0).show();
			break;
		default:
			break;
		}
	}

	// 下载、收藏Handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// what -2 (null favorite reply) has no case, so it only reaches the dialog dismissal
			// below.
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "收藏失败，请检查网络或重新操作！", 0).show();
				break;
			case 2: // 收藏成功
				// The adapter is rebuilt and the list is scrolled back to the favorited row, whose
				// position arrives as an Integer in obj.
				adapter = new DebugMusicListAdapter();
				lv_debug_musiclist.setAdapter(adapter);
				lv_debug_musiclist.setSelection((Integer) msg.obj);
				adapter.notifyDataSetChanged();
				Toast.makeText(context, "收藏成功！", 0).show();
				break;
			case 3: // 已收藏过
				Toast.makeText(context, "您已收藏过，无需收藏！", 0).show();
				break;
			case 6:
				DebugAudioVo audioItemVo = (DebugAudioVo) msg.obj;
				if (audioItemVo != null)
					startDownload(audioItemVo);
				break;
			}
			// Runs for every message, so the favorite flow's dialog closes whatever the outcome.
			cancelLoadingDialog();
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, PsyDebugMusicPlayActivity.class);
		intent.putExtra(psyMusicListValueToPlay, position);
		// The cast needs list to be an ArrayList at runtime, and its DebugAudioVo elements are
		// sent as Parcelables.
		intent.putParcelableArrayListExtra(psyMusicListSizeToPlay,
				(ArrayList<? extends Parcelable>) (list));
		intent.putExtra(psyMusicListValue, list.get(position).getMTTypeName());
		startActivity(intent);
	}

	private void setUserImage(ImageView ivUserIcon, String url) {

		// The default bitmap is decoded once and reused for every row without an image and as the
		// loader's placeholder.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(url))
			ivUserIcon.setImageBitmap(defaultBitmap);
		else {
			if (asyn == null) {
				// Created lazily on first use with a Handler bound to the calling main thread.
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}
			asyn.loadBitmap(ivUserIcon, url);
		}
	}

	public void showProgressDialog(String mssage) {
		// A single non-cancelable dialog is created once and reused; later calls only change its
		// message.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setCancelable(false);
		}
		pd.setMessage(mssage);
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: "10" becomes "20". The page index is unchanged, so the next fetch returns the
		// first twenty items, which replace the list.
		_PageSize=(Integer.parseInt(_PageSize)+10)+"";
		initData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging to the first ten items before fetching again.
		_PageSize="10";
		_PageIndex="1";
		initData();
	}

}
