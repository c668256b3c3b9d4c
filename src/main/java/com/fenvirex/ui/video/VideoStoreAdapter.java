/*
 * Binds a list of VideoVo favorites to store-item rows, showing each item's image, title, play
 * count and favorite count. A delete icon appears only when the item's isVisible flag is set, and
 * confirming its dialog passes the item to VideoListActivity.getInstance().cancelStore. Images go
 * through setUserImage, which creates one default bitmap and one AsynImageLoader the first time
 * each is needed and reuses them for every later row.
 */
package com.fenvirex.ui.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.datamodle.VideoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

public class VideoStoreAdapter extends BaseAdapter {

	/**
	 * Held by reference and read on every getView call; a null list gives zero rows.
	 */
	List<VideoVo> list;
	Context context;
	Bitmap defaultBitmap;
	AsynImageLoader asyn;

	public VideoStoreAdapter(Context context, List<VideoVo> list) {
		this.context = context;
		this.list = list;
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, but its child views are looked up again and every shown
		// field is reset below, so nothing from the previous item stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_music_list_store_item_fm, null);
		}
		ImageView iView_delete = (ImageView) convertView
				.findViewById(R.id.imageview_listview_store_delete);
		ImageView iView = (ImageView) convertView
				.findViewById(R.id.imageview_listview_store_item);
		TextView tView_title = (TextView) convertView
				.findViewById(R.id.textview_listview_store_item_name);
		TextView tv_music_list_lis = (TextView)convertView.findViewById(R.id.tv_music_list_lis);
		TextView tv_music_list_store = (TextView)convertView.findViewById(R.id.tv_music_list_store);
		LinearLayout ll_music_list_bottom = (LinearLayout)convertView.findViewById(R.id.ll_music_list_bottom);
		FrameLayout fl_listview_music_bottom = (FrameLayout)convertView.findViewById(R.id.fl_listview_music_bottom);
		ViewGroup.LayoutParams params = iView.getLayoutParams();
		// Layout params take raw pixels, so the image is 100 by 100 pixels whatever the layout
		// declared.
		params.width = 100;
		params.height = 100;
		iView.setLayoutParams(params);
		setUserImage(iView, list.get(position).getImage());
		tView_title.setText(list.get(position).getTitle());
		ll_music_list_bottom.setVisibility(View.GONE);
		fl_listview_music_bottom.setVisibility(View.VISIBLE);
		tv_music_list_lis.setText(list.get(position).getPlayNum());
		tv_music_list_store.setText(list.get(position).getFavoriteNum());
		// Both branches set visibility because a recycled row may carry the other state.
		if (list.get(position).isVisible()) {
			iView_delete.setVisibility(View.VISIBLE);
		} else {
			iView_delete.setVisibility(View.GONE);
		}
		// Each bind installs a new listener, so a recycled row's icon acts on its current
		// position.
		iView_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确定删除该收藏？");
				builder.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The item is read from list when the button is pressed, so list
								// must still hold that position at that moment.
								VideoListActivity.getInstance()
										.cancelStore(list.get(position));
							}
						});
				// A null listener lets the negative button just close the dialog.
				builder.setNegativeButton("取消", null);
				builder.create().show();

			}
		});
		return convertView;
	}

	private void setUserImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap == null) { // 若为空，则创建默认图片
			defaultBitmap = HandleBitmap.getBitmap(context, R.drawable.feel_user_default_head); // 创建默认头像
		}

		// TextUtils.isEmpty also treats null as empty, so a missing URL shows the default picture.
		if (TextUtils.isEmpty(imageUrl)) { // 若头像字符串地址为空，则显示默认图片
			imageView.setImageBitmap(defaultBitmap); // 设置默认头像
		} else {
			if (asyn == null) {
				// Created only on the first non-empty URL; the Handler binds to the calling
				// thread's looper, which is the main thread when called from getView.
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}
			// 加载网络图片（头像）
			asyn.loadBitmap(imageView, imageUrl);
		}
	}

}
