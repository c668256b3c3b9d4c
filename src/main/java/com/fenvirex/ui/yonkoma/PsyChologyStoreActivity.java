/*
 * Shows the user's favorites list, fetched from the network in pages, with pull-to-refresh and a
 * delete mode. Network calls run on short-lived worker threads that report back only through
 * mHandler, which updates the list, shows toasts, ends the refresh animation and closes the
 * progress dialog on the UI thread. The list field is shared by the handler, the adapter, the edit
 * toggle and the delete dialog. The edit button flips each item's visible flag so rows show a
 * delete icon, and confirming a delete removes the favorite on the server before dropping it from
 * the list.
 */
package com.fenvirex.ui.yonkoma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 * 
 */
public class PsyChologyStoreActivity extends Activity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set to the activity in onCreate before any network call, because the handler, adapter and
	 * dialogs all use it.
	 */
	private Context context;
	private ListView lv_psy_chology_store;
	/**
	 * Replaced only by a what-1 message whose arg1 is 1; each removal in delete mode changes this
	 * same instance in place.
	 */
	private List<DebugAudioVo> list = new ArrayList<DebugAudioVo>();
	private PsyDebug psyDebug;
	private ProgressDialog pd;
	ImageButton ibtn_right_pen;
	/**
	 * True means the next pen click turns delete mode on; each click flips it.
	 */
	boolean sotreCanEdite = true;
	AsynImageLoader asyn;
	Bitmap defaultBitmap;
	private PullToRefreshView pToRefreshView;
	/**
	 * Kept as strings because they are passed straight to the request; the footer refresh grows
	 * the size while the index stays at 1.
	 */
	String _PageSize = "10";
	String _PageIndex = "1";
	PsyChologyStoreAdapter adapter;
	/** 网络请求 **/
	Handler mHandler = new Handler() {
		// Runs on the thread that created the handler, so worker threads use it to reach the
		// views. Codes: -2, -1 and 0 only show a toast, 1 rebuilds the list, and 2 removes one
		// deleted item.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {

			case -2:
				Toast.makeText(context, "取消赞失败！", Toast.LENGTH_SHORT).show();
				break;
			// 网络请求超时
			case -1:
				Toast.makeText(context, "访问超时！", Toast.LENGTH_SHORT).show();
				break;
			// 无相关记录
			case 0:
				Toast.makeText(context, "无相关记录！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 刷新列表
				if (msg.arg1 == 1) {
					list = (List<DebugAudioVo>) msg.obj;
				}
				adapter = new PsyChologyStoreAdapter();
				lv_psy_chology_store.setAdapter(adapter);
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// 取消收藏
				Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
				// obj is the same DebugAudioVo instance the delete dialog passed to cancelStore,
				// so remove finds it in the list.
				DebugAudioVo debugAudioVo = (DebugAudioVo) msg.obj;
				list.remove(debugAudioVo);
				adapter = new PsyChologyStoreAdapter();
				lv_psy_chology_store.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			}
			// Runs after every code, so a failed or empty load still stops the refresh animation
			// and closes the loading dialog.
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
			}
			cancelLoadingDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run before initData, because the no-network branch uses pToRefreshView at
		// once.
		setContentView(R.layout.psy_chology_store_layout);
		context = PsyChologyStoreActivity.this;
		psyDebug = new PsyDebug(context);
		initView();
		initData();
		titlemanager();
	}

	private void initView() {
		lv_psy_chology_store = (ListView) findViewById(R.id.lv_psy_chology_store);
		lv_psy_chology_store.setOnItemClickListener(this);
		pToRefreshView = (PullToRefreshView) findViewById(R.id.p2rv_classic_detail);
		pToRefreshView.setOnHeaderRefreshListener(this);
		pToRefreshView.setOnFooterRefreshListener(this);
	}

	private void initData() {
		if (!Network.isNetworkAvailable(context)) {
			Toast.makeText(context, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			pToRefreshView.onHeaderRefreshComplete();
			pToRefreshView.onFooterRefreshComplete();
		} else {
			// The dialog stays open until the handler gets the worker's message.
			showingDialog("正在加载....");
			new Thread() {
				@Override
				public void run() {
					super.run();
					// A null response counts as a timeout, and a reply that starts with "0|" means
					// there are no records; anything else is parsed into the list.
					String response = psyDebug.getMFavoritesList("6", _PageIndex, _PageSize);
					if (response == null) {
						// 超时
						mHandler.sendEmptyMessage(-1);
					} else if (response.startsWith("0|")) {
						// 没有相关记录
						mHandler.sendEmptyMessage(0);
					} else {
						List<DebugAudioVo> result = psyDebug.getMFavoritesList1(response);
						mHandler.obtainMessage(1, 1, 0, result).sendToTarget();
					}
				}
			}.start();
		}
	}

	private void titlemanager() {
		ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_lift.setVisibility(View.VISIBLE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.GONE);
		btn_lift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tView = (TextView) findViewById(R.id.tv_title_content);
		tView.setText("收藏");
		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		ibtn_right_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.GONE);
		ibtn_right_pen.setVisibility(View.VISIBLE);
		// Toggles delete mode for every loaded item, then sends message 1 so the adapter is
		// rebuilt and each row reads its new flag.
		ibtn_right_pen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sotreCanEdite) {

					setListViewDeleteVisible(list, true);
					mHandler.sendEmptyMessage(1);
					sotreCanEdite = false;
				} else {
					setListViewDeleteVisible(list, false);
					mHandler.sendEmptyMessage(1);
					sotreCanEdite = true;
				}
				Log.e("ibtn_right_pen click", sotreCanEdite + "");

			}

			private void setListViewDeleteVisible(List<DebugAudioVo> list, boolean isDelete) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setVisible(isDelete);
				}
			}
		});
	}

	class PsyChologyStoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
            // Zero when list is null, so an empty or missing result shows no rows instead of
            // failing.
            return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Reuses a row only if it is a LinearLayout carrying a ViewHolder tag; otherwise a new
			// row is inflated and its fixed parts are set up once.
			if (convertView != null && convertView instanceof LinearLayout) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context,
						R.layout.listview_music_list_store_item_fm, null);
				viewHolder = new ViewHolder();
				viewHolder.iView_delete = (ImageView) convertView
						.findViewById(R.id.imageview_listview_store_delete);
				viewHolder.iView = (ImageView) convertView
						.findViewById(R.id.imageview_listview_store_item);
				viewHolder.tView_title = (TextView) convertView
						.findViewById(R.id.textview_listview_store_item_name);
				viewHolder.tv_auchor = (TextView) convertView
						.findViewById(R.id.tv_auchor);
				viewHolder.tv_author = (TextView) convertView
						.findViewById(R.id.tv_author);
				viewHolder.textview_listview_store_item_author = (TextView) convertView
						.findViewById(R.id.textview_listview_store_item_author);
				viewHolder.textview_listview_store_item_singer = (TextView) convertView
						.findViewById(R.id.textview_listview_store_item_singer);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.ll_listitem_store_lis = (LinearLayout) convertView
						.findViewById(R.id.ll_listitem_store_lis);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_check_num = (TextView) convertView
						.findViewById(R.id.tv_check_num);
				viewHolder.tv_favorite_num = (TextView) convertView
						.findViewById(R.id.tv_favorite_num);
				ViewGroup.LayoutParams layoutParams = viewHolder.iView
						.getLayoutParams();
				// Forces the thumbnail to 100 by 100 pixels whatever the layout file gives it.
				layoutParams.width = 100;
				layoutParams.height = 100;
				viewHolder.iView.setLayoutParams(layoutParams);
				convertView.setTag(viewHolder);
				// These visibility settings are done only when a row is inflated, since a reused
				// row already has them.
				viewHolder.tv_auchor.setVisibility(View.GONE);
				viewHolder.tv_author.setVisibility(View.GONE);
				viewHolder.textview_listview_store_item_author.setVisibility(View.GONE);
				viewHolder.textview_listview_store_item_singer.setVisibility(View.GONE);
				viewHolder.tv_title.setVisibility(View.VISIBLE);
				viewHolder.ll_listitem_store_lis.setVisibility(View.VISIBLE);
			}
			// Each count and the time fall back to an empty string, so a reused row never shows
			// the text of the item it held before.
			if(!TextUtils.isEmpty(list.get(position).getPlayNum())){
				viewHolder.tv_check_num.setText(list.get(position).getPlayNum());
			}else{
				viewHolder.tv_check_num.setText("");
			}
			if(!TextUtils.isEmpty(list.get(position).getFavoriteNum())){
				viewHolder.tv_favorite_num.setText(list.get(position).getFavoriteNum());
			}else{
				viewHolder.tv_favorite_num.setText("");
			}
			if(!TextUtils.isEmpty(list.get(position).getCreateTime())){
				viewHolder.tv_time.setText(list.get(position).getCreateTime());
			}else{
				viewHolder.tv_time.setText("");
			}
			viewHolder.tView_title.setText(list.get(position).getMTTypeName()+":");
			viewHolder.tv_title.setText(list.get(position).getTitle());
			if (!TextUtils.isEmpty(list.get(position).getImage())) {
				setUserImage(viewHolder.iView, list.get(position).getImage());
			} else {
				setUserImage(viewHolder.iView, null);
			}
			Log.e("list.get(position).isVisible()", list.get(position).isVisible()+"");
			// Reads the flag the pen button set, so delete icons appear or hide on each redraw.
			if (list.get(position).isVisible()) {
				viewHolder.iView_delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iView_delete.setVisibility(View.GONE);
			}

			viewHolder.iView_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("确定删除该收藏？");
					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// position is captured when the row is bound, and the item is
									// read from list only when the user confirms.
									cancelStore(list.get(position));
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tView_title, tv_time, tv_check_num,
		tv_favorite_num,tv_title,tv_auchor,tv_author,textview_listview_store_item_author,textview_listview_store_item_singer;
		ImageView iView, iView_delete;
		LinearLayout ll_listitem_store_lis;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context,PsyChologyListShowActivity.class);
		// Opens the detail screen with this favorite's ID under the key shared with
		// PsychologyMainActivity.
		intent.putExtra(PsychologyMainActivity.ITEM,list.get(position).getID());
		startActivity(intent);
	}

	private void setUserImage(ImageView imageview, String url) {

		// The default image is decoded once and reused both for rows without a URL and as the
		// loader's placeholder.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(url)) {
			imageview.setImageBitmap(defaultBitmap);
		} else {
			if (asyn == null) {
				// Created lazily on the UI thread, so the loader's Handler is bound to the main
				// looper.
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}
			asyn.loadBitmap(imageview, url);
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param debugAudioVo
	 */
	public void cancelStore(final DebugAudioVo debugAudioVo) {
		if (!Network.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			showingDialog("请稍候……");
			new Thread() {
				@Override
				public void run() {
					// Contains checks run in order, so a reply holding both "0" and "1" is treated
					// as no record; a reply with neither sends nothing, and the dialog stays open.
					String reponse = psyDebug.updateFavoriteNew(debugAudioVo.getID(), "6", "2");
					Message message;
					if (reponse == null) {
						mHandler.sendEmptyMessage(-1);
					} else if (reponse.contains("0")) {
						mHandler.sendEmptyMessage(0);
					} else if (reponse.contains("1")) {
						message = mHandler.obtainMessage();
						message.what = 2;
						message.obj = debugAudioVo;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	public void showingDialog(String msg) {
		// The dialog is built once, so later calls show it again with the message from its first
		// creation.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage(msg);
			// The user may dismiss it with back; the handler still calls cancelLoadingDialog,
			// which checks isShowing first.
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loading more reloads from page 1 with a bigger page, for example 10 becomes 20, so the
		// whole list is fetched again and replaced.
		_PageSize = Integer.parseInt(_PageSize) + 10 + "";
		initData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down resets to the first page of 10 so the list starts fresh.
		_PageSize = "10";
		_PageIndex = "1";
		initData();
	}
}
