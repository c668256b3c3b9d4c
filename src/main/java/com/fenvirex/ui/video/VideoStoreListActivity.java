/*
 * Shows the user's video favorites in a list inside a pull-to-refresh view. onCreate wires the
 * views in init, then getData shows a progress dialog and starts a worker thread that fetches and
 * parses the favorites. The worker sends a message to handler whose what is 1 for a loaded list, 0
 * for no records and -1 for an empty response, always with a list as obj. The handler runs on the
 * main thread, replaces the shared list field, rebinds the list view, shows a toast for 0 or -1,
 * ends the header refresh and dismisses the dialog.
 */
package com.fenvirex.ui.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.VideoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Video;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 视频收藏列表界面
 *
 */
public class VideoStoreListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener {
	
	/**
	 * Replaced by a new instance on every successful load.
	 */
	private VideoStoreLVAdapter mAdapter;
	private PullToRefreshView pToRefreshView;
	private ListView lv_video_store;
	private ProgressDialog pd;
	private Video mVideo;
	/**
	 * Written on the worker thread; holds the raw server text of the last request.
	 */
	private String response;
	/**
	 * Null until the first message arrives, so the adapter reports zero rows until then.
	 */
	private List<VideoVo> list;
	private Bitmap defaultBitmap;
	/**
	 * Nothing in this class changes these, so every load asks for page 1 with 10 items.
	 */
	private static String _PageSize = "10";
	private static String _PageIndex = "1";
	
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The list is replaced here on the main thread with the one the worker built.
			list = (List<VideoVo>) msg.obj;
			mAdapter.notifyDataSetChanged();
			switch (msg.what) {
			case 1: // 加载成功
				// A fresh adapter is attached so the list view rebinds to the list the worker
				// thread delivered.
				mAdapter = new VideoStoreLVAdapter();
				lv_video_store.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case 0: // 无数据
				Toast.makeText(VideoStoreListActivity.this, "无相关记录！", Toast.LENGTH_SHORT).show();
				break;
			case -1: // 超时
				Toast.makeText(VideoStoreListActivity.this, "访问超时！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Cleared in every case, so the refresh header and dialog end even for 0 or -1.
			if(pToRefreshView!=null){
				pToRefreshView.onHeaderRefreshComplete();
			}
			cancelLoadingDialog();
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_store_list_layout);
		init();
		// Runs after init because handler later uses mAdapter and pToRefreshView.
		getData();
	}

	/**
	 * Without a network only a toast is shown; no dialog opens and no thread starts.
	 */
	private void getData() {
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			// Shown before the thread starts so the handler's cancelLoadingDialog always has a
			// dialog to close.
			showingDialog("正在加载数据...");
			new Thread() {

				public void run() {
					mVideo = new Video(getApplicationContext());
					// The result starts empty, so a failed or empty result leaves no stale rows.
					List<VideoVo> result = new ArrayList<VideoVo>();
					// Blocking network call, which is why it runs on this worker thread rather
					// than the main thread.
					response = mVideo.GetMFavoritesList(_PageIndex, _PageSize);
					if (TextUtils.isEmpty(response)) { // 若返回空，则提示访问超时
						handler.obtainMessage(-1, result).sendToTarget();
					} else {
						// A response starting with "0" means no records. Any other non-empty
						// response is parsed as the video list.
						if ("0".equals(response.substring(0, 1))) {
							handler.obtainMessage(0, result).sendToTarget();
						} else {
							result = mVideo.parseJsonToVideoVoList(response);
							handler.obtainMessage(1, result).sendToTarget();
						}
					}
				};

			}.start();
		}
	}

	private void init() {
		pToRefreshView = (PullToRefreshView) findViewById(R.id.p2rv_video_detail);
		pToRefreshView.setOnHeaderRefreshListener(this);
		lv_video_store = (ListView) findViewById(R.id.lv_video_store);
		// The first adapter shows no rows, since list is still null.
		mAdapter = new VideoStoreLVAdapter();
		lv_video_store.setAdapter(mAdapter);
		lv_video_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		

	}

	/**
	 * Reads the activity's list field directly for its count. Each row is inflated from
	 * video_downloading_item and tagged with a ViewHolder; no VideoVo field is written into it
	 * here.
	 */
	public class VideoStoreLVAdapter extends BaseAdapter{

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 只复用LinearLayout类型的convertView
			if (convertView==null||!(convertView instanceof LinearLayout)) {
				convertView = View.inflate(VideoStoreListActivity.this, R.layout.video_downloading_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		
	}

	static class ViewHolder {
		ImageView iv_music_icon;
		TextView tv_music_path;
	}
	
	/**
	 * Creates the default picture once and reuses it; a non-empty URL goes to the shared
	 * AsynImageLoader from getInstance.
	 */
	private void setImage(ImageView imageView, String imageUrl) {

		if (defaultBitmap == null) { // 若为空，则创建默认图片
			defaultBitmap = HandleBitmap.getBitmap(this
					.getApplicationContext(), R.drawable.main_default_picture);
		}

		if (TextUtils.isEmpty(imageUrl)) {
			 imageView.setImageBitmap(defaultBitmap);
		} else {
			 AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,imageUrl);
		}
	}
	
	
	/**
	 * 加载等待进度条
	 */
	public void showingDialog(String s) {

		// The dialog is created once and its message set only then, so later calls keep the first
		// text; it is cancelable, so back closes it.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(s);
			pd.setCancelable(true);
		}
		pd.show();
	}
	
	/**
	 * 取消加载等待进度条
	 */
	public void cancelLoadingDialog() {
		// Does nothing if no dialog was created yet or it is already hidden.
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
	
}
