/*
 * Shows a paged list of psychology-class videos from the server and stores each fetched page in
 * the local database for the current user. Each row can be favorited, queued for download or
 * opened in the player. Network calls run on plain background threads that post integer codes to
 * the main-thread handler. The handler updates the adapter or shows a toast, then ends both
 * pull-to-refresh states and dismisses the loading dialog. Paging grows the request size, not the
 * index: pulling up adds 10 to _PageSize while _PageIndex stays "1", so each load fetches
 * everything again from the first item. The static list is shared by the adapter, the click
 * handlers and the player intent.
 */
package com.fenvirex.ui.video;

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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.VideoVo;
import com.fenvirex.db.FMDBUtil3;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager3;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Video;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class VideoMainActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView pToRefreshView;

	private LinearLayout ll_video_store;

	private LinearLayout ll_video_download;

	// 每页显示条数
	private static String _PageSize = "10";
	// 当前页数
	private static String _PageIndex = "1";
	// 网络返回请求信息
	private String response;

	private Video mVideo;

	private ProgressDialog pd;

	private VideoItemLVAdapter mAdapter;
	private ListView lv_video_detail;

	/**
	 * Replaced wholesale on each successful load; the adapter, the row listeners and the item
	 * click all read it directly by position.
	 */
	public static List<VideoVo> list;

	private FMDBUtil3 fmdbUtil;
	UserInfoSPUtil spUtil;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.video_psychology_class_layout);

		context = this;

		fmdbUtil = new FMDBUtil3(VideoMainActivity.this);
		spUtil = new UserInfoSPUtil(VideoMainActivity.this);

		titleManager();
		init();

		getData();
	}

	private void getData() {

		// Without a network no request or dialog is started, so both refresh indicators are closed
		// here or they would keep spinning.
		if (!Network.isNetworkAvailable(VideoMainActivity.this)) {
			Toast.makeText(VideoMainActivity.this,
					"当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			pToRefreshView.onHeaderRefreshComplete();
			pToRefreshView.onFooterRefreshComplete();
		} else {
			showingDialog("正在加载数据...");

			new Thread() {
				public void run() {

					mVideo = new Video(getApplicationContext());

					// 请求类别内容
					response = mVideo.GetPsyClassListByTypeID(_PageIndex,
							_PageSize);

					// null is posted as -1 (shown as a timeout), a response starting with "0" as 0
					// (no records), and anything else is parsed as a video list.
					if (response == null) {
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(response.substring(0, 1))) {
						// 0: 无相关记录
						handler.sendEmptyMessage(0);
					} else {

						List<VideoVo> newList = new ArrayList<VideoVo>();
						// 解析返回数据
						newList = mVideo.parseJsonToVideoVoList(response);
						// Saved before posting, so the database already holds the page by the time
						// the list shows it.
						saveVideo(newList);
						handler.sendMessage(handler.obtainMessage(1, newList));
					}

				};

			}.start();
		}
	}

	/**
	 * Swaps the user's cached rows inside one transaction: every row for the user id is deleted,
	 * then each new item is stamped with that id and inserted, so an empty list leaves the user
	 * with no rows.
	 */
	private void saveVideo(List<VideoVo> list) {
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
	 * Created as the activity is constructed, so it binds to the main looper and handleMessage
	 * runs on the UI thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1: { // 请求超时
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				Toast.makeText(VideoMainActivity.this,
						"访问超时！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case -4: {// 操作失败
				Toast.makeText(VideoMainActivity.this,
						"操作失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case -5: {// 您已收藏！
				Toast.makeText(VideoMainActivity.this,
						"您已收藏！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case 0: {// 无相关记录
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				Toast.makeText(VideoMainActivity.this,
						"无相关记录！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case 1: {// 维护适配器
				// Each load replaces both the list and the adapter instead of appending.
				list = (List<VideoVo>) msg.obj;
				mAdapter = new VideoItemLVAdapter();
				lv_video_detail.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				// Scrolls to _PageSize - 10: after the first load (10) that is 0, and after one
				// pull-up (20) it is 10, the first newly added item.
				lv_video_detail
						.setSelection((Integer.parseInt(_PageSize) - 10));
				break;
			}
			case 4: {// 收藏成功
				mAdapter.notifyDataSetChanged();
				// msg.obj carries the favorited row's position, set by the favorite thread.
				lv_video_detail.setSelection((Integer) msg.obj);
				Toast.makeText(VideoMainActivity.this,
						"收藏成功！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 5: {// 取消收藏
				mAdapter.notifyDataSetChanged();
				Toast.makeText(VideoMainActivity.this,
						"取消收藏成功！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 6:
				// Code 6 comes from the download click's thread, so startDownload runs on the UI
				// thread.
				VideoVo vo = (VideoVo) msg.obj;
				if (vo != null) {
					startDownload(vo);
				}
				break;
			default: {

				break;
			}
			}

			// Runs after every code, including unknown ones, so each posted message ends the
			// refresh and the dialog.
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
			}
			cancelLoadingDialog();
		}

	};

	private void init() {
		pToRefreshView = (PullToRefreshView) findViewById(R.id.p2rv_video_detail);
		// 设置下拉刷新监听器
		pToRefreshView.setOnHeaderRefreshListener(this);
		// 设置上拉刷新监听器
		pToRefreshView.setOnFooterRefreshListener(this);

		lv_video_detail = (ListView) findViewById(R.id.lv_video_detail);

		lv_video_detail
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(VideoMainActivity.this,
								VideoPlayerActivity.class);

						// Extras are read from the static list at the clicked position, and the
						// whole list is sent along as a parcelable ArrayList; the cast throws
						// unless list is an ArrayList at runtime.
						intent.putExtra("path", list.get(position).getItem());
						intent.putExtra("isFavorite",
								list.get(position).getIsFavorite());
						intent.putExtra("title", list.get(position).getTitle());
						intent.putExtra("id", list.get(position).getID());
						intent.putExtra("position", position);
						intent.putParcelableArrayListExtra("listToplay",
								(ArrayList<? extends Parcelable>) list);
						Log.e("videomainactivity", list.toString());

						startActivity(intent);
					}
				});

	}

	/**
	 * Any exception is caught, printed and reported to the user with a toast.
	 */
	public void startDownload(VideoVo vo) {
		try {
			// 启用下载
			DownloadManager3.getInstance(this).start(vo.getItem(),
					spUtil.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(VideoMainActivity.this,
					"操作失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the manager's status to a toast: -1 added, 0 file already exists, 1 already queued, and
	 * any other value is silent. The download click calls this before it posts code 6, so the
	 * status shown is the one from before this start.
	 */
	public void getState(VideoVo vo) {
		int state = DownloadManager3.getInstance(context).getStatus(
				vo.getItem(), spUtil.getUserId());
		switch (state) {
		case -1: {
			Toast.makeText(context, "已成功添加到下载列表！", Toast.LENGTH_SHORT).show();
			break;
		}
		case 0: {
			Toast.makeText(context, "该文件已经存在！", Toast.LENGTH_SHORT).show();
			break;
		}
		case 1: {
			Toast.makeText(context, "该音频文件已经在下载列表！", Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
	}

	private void titleManager() {

		// 动态设置按钮背景图片
		// 左侧图片及按钮
		if (TextUtils.isEmpty(getIntent().getStringExtra("position"))
				&& TextUtils.isEmpty(getIntent().getStringExtra(
						"isFromNotification"))) {
			// 未传入position及isFromNotification
			Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
			btn_lift.setVisibility(View.GONE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.VISIBLE);
			ibtn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.getInstance().open();
				}
			});
		} else {
			// 传入了position或isFromNotification，显示返回按钮
			ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
			btn_lift.setVisibility(View.VISIBLE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.GONE);
			btn_lift.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VideoMainActivity.this.finish();
				}
			});
		}
		// 中间
		TextView textview_title = (TextView) findViewById(R.id.tv_title_content);
		textview_title.setText("心理课堂");

		// 右侧
		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		ImageButton ibtn_right_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.GONE);
		ibtn_right_pen.setImageResource(R.drawable.video_detail);
		ibtn_right_pen.setVisibility(View.VISIBLE);
		ibtn_right_pen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入视频列表

				VideoMainActivity.this.startActivity(new Intent(
						VideoMainActivity.this, VideoListActivity.class));
			}
		});
	}

	/**
	 * Reads the static list directly; getItem and getItemId return placeholders, and rows are
	 * addressed by position only.
	 */
	public class VideoItemLVAdapter extends BaseAdapter {

		@Override
		public int getCount() {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A view is reused only when it is a LinearLayout; its holder is the tag set at the
			// end of the previous bind.
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				view = View.inflate(VideoMainActivity.this,
						R.layout.video_detail_item, null);
				holder = new ViewHolder();

				// 视频收藏图标
				holder.iv_video_is_store = ((ImageView) view
						.findViewById(R.id.iv_video_is_store));

				holder.ll_video_store = ((LinearLayout) view
						.findViewById(R.id.ll_video_store));

				holder.ll_video_download = ((LinearLayout) view
						.findViewById(R.id.ll_video_download));

				// 展开/收起按钮及收藏下载层
				holder.iv_video_click = ((ImageView) view
						.findViewById(R.id.iv_video_click));
				holder.ll_store_download_layer = ((LinearLayout) view
						.findViewById(R.id.ll_store_download_layer));

				// 视频图片
				holder.iv_video_list_image = ((ImageView) view
						.findViewById(R.id.iv_video_list_image));
				// 视频标题
				holder.tv_video_title = ((TextView) view
						.findViewById(R.id.tv_video_title));
				// 视频播放次数
				holder.tv_video_play_count = ((TextView) view
						.findViewById(R.id.tv_video_play_count));
				// 视频收藏次数
				holder.tv_video_favorite_count = ((TextView) view
						.findViewById(R.id.tv_video_favorite_count));
				// 视频时长
				holder.tv_video_time = ((TextView) view
						.findViewById(R.id.tv_video_time));
				holder.ll_video_download_down_up = (LinearLayout) view
						.findViewById(R.id.ll_video_download_down_up);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// 有图片地址时才加载
			if (!TextUtils.isEmpty(list.get(position).getImage())) {

				setImage(holder.iv_video_list_image, list.get(position)
						.getImage());
			} else {
				setImage(holder.iv_video_list_image, null);
			}

			holder.tv_video_title.setText(list.get(position).getTitle());
			holder.tv_video_play_count.setText(list.get(position).getPlayNum());
			holder.tv_video_favorite_count.setText(list.get(position)
					.getFavoriteNum());
			holder.tv_video_time.setText(DateUtil.setTime(list.get(position)
					.getItemLength()));
			// "0" means not favorited; any other value shows the filled heart.
			if ("0".equals(list.get(position).getIsFavorite())) {
				holder.iv_video_is_store.setImageResource(R.drawable.video_favorite);
			} else {
				holder.iv_video_is_store.setImageResource(R.drawable.heart_2_fm);
			}

			// 设置收藏响应点击事件
			holder.ll_video_store.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 判断网络连接是否可用
					if (!Network.isNetworkAvailable(VideoMainActivity.this)) {
						Toast.makeText(VideoMainActivity.this,
								"当前无网络，请检查您的网络！",
								Toast.LENGTH_SHORT).show();
					} else {
						showingDialog("正在加载数据...");
						// Sends favorite action "1" for this row's ID: null posts -1, "0" posts -4
						// (failed), "2" posts -5 (already favorited), and any other result marks
						// the row favorited in memory and posts 4 with the position.
						new Thread() {
							public void run() {
								// 请求收藏
								Video video = new Video(getApplicationContext());
								String result = video
										.UpdateFavoriteNew("1",
												list.get(position).getID());

								if (result == null) {
									handler.sendEmptyMessage(-1);
								} else if ("0"
										.equals(result.substring(0, 1))) {
									handler.sendEmptyMessage(-4);
								} else if ("2"
										.equals(result.substring(0, 1))) {
									handler.sendEmptyMessage(-5);
								} else { // 更新内存数据

									list.get(position).setIsFavorite("1");

									Message msg = handler.obtainMessage();
									msg.what = 4;
									msg.obj = position;
									handler.sendMessage(msg);

								}
							};

						}.start();

					}

				}
			});
			// Captured so the download listener keeps the item bound to this row; the listener is
			// set again on every bind of a reused row.
			final VideoVo vo = list.get(position);

			// 设置下载响应点击事件
			holder.ll_video_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
			final ViewHolder holderRef = holder;
			// 设置上下拉响应点击事件
			holder.ll_video_download_down_up
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (holderRef.ll_store_download_layer
									.getVisibility() == View.GONE) {
								holderRef.iv_video_click
										.setImageResource(R.drawable.video_item_up);
								holderRef.ll_store_download_layer
										.setVisibility(View.VISIBLE);
							} else {
								holderRef.iv_video_click
										.setImageResource(R.drawable.video_item_down);
								holderRef.ll_store_download_layer
										.setVisibility(View.GONE);
							}
						}
					});
			
			// Every bind collapses the store/download layer, so an expanded state does not carry
			// over to a reused row.
			holder.iv_video_click.setImageResource(R.drawable.video_item_down);
			holder.ll_store_download_layer.setVisibility(View.GONE);
			
			view.setTag(holder);
			return view;
		}
	}

	static class ViewHolder {
		ImageView iv_video_is_store;

		ImageView iv_video_click;
		LinearLayout ll_video_store;
		LinearLayout ll_video_download;
		LinearLayout ll_store_download_layer;
		LinearLayout ll_video_download_down_up;

		ImageView iv_video_list_image;
		TextView tv_video_title;
		TextView tv_video_play_count;
		TextView tv_video_favorite_count;
		TextView tv_video_time;
	}

	/**
	 * 下拉回调方法
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down goes back to the first 10 items.
		_PageSize = "10";
		_PageIndex = "1";
		getData();
	}

	/**
	 * 上拉回调方法
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each pull-up asks for 10 more from the start: 10 becomes 20, then 30.
		_PageSize = String.valueOf(Integer.parseInt(_PageSize) + 10);
		getData();
	}

	private Bitmap defaultBitmap;

	/*
	 * 设置图片代码块
	 */
	private void setImage(ImageView imageView, String imageUrl) {

		// 判断默认图片是否可用
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(getApplicationContext(),
					R.drawable.main_default_picture);
		}
		if (TextUtils.isEmpty(imageUrl)) { // 防止空指针
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
					imageUrl);

		}
	}

	/*
	 * 显示加载框代码块
	 */
	public void showingDialog(String message) {
		// The dialog is built once, so its message is the one from the first call, and later calls
		// reuse it; it can be cancelled by the user.
		if (pd == null) {
			pd = new ProgressDialog(VideoMainActivity.this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();
	}

	/*
	 * 取消加载框代码块
	 */
	public void cancelLoadingDialog() {
		// Dismisses only when showing, so a handler message that arrives with no dialog open does
		// nothing here.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

}
