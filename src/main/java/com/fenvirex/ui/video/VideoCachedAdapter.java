/*
 * Binds a list of VideoVo entries into rows of one item layout, showing type name, title, play and
 * favourite counts, item length and a thumbnail, with a delete icon only for entries flagged
 * visible. Tapping that icon opens a confirmation dialog whose positive button passes the row's
 * entry to VideoListActivity.getInstance().deleteDownload. Thumbnails go through setUserImage,
 * which creates one default bitmap and one AsynImageLoader on first need and reuses both for every
 * later row. The list is kept by reference, so later changes to it appear once the adapter is
 * notified.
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
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

public class VideoCachedAdapter extends BaseAdapter {
	Context context;
	List<VideoVo> list;
	Bitmap defaultBitmap;
	AsynImageLoader asyn;
	public VideoCachedAdapter(Context context, List<VideoVo> list) {
		this.context = context;
		this.list = list ;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read their entries straight from list in getView, so no item object or id is
		// exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled row keeps its views, and every value and
		// visibility below is set again so nothing from its earlier position remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_music_list_cahed_item_fm, null);
		}
		// Views are looked up on each bind because no holder is stored in the row's tag.
		ImageView iView_delete = (ImageView) convertView
				.findViewById(R.id.imageview_listview_cahed_delete);

		ImageView iView = (ImageView) convertView
				.findViewById(R.id.imageview_listview_cahed_item);
		TextView tView_title_MTypename = (TextView) convertView
				.findViewById(R.id.textview_listview_cahed_item_name);
		TextView tView_title_name = (TextView) convertView
				.findViewById(R.id.textview_listview_cahed_item_name1);
		TextView textview_listview_cahed_item_time = (TextView) convertView
				.findViewById(R.id.textview_listview_cahed_item_time);

		LinearLayout ll_listview_music = (LinearLayout) convertView
				.findViewById(R.id.ll_listview_music);

		// Same view id as textview_listview_cahed_item_time, reached under a second name.
		TextView tView_time = (TextView) convertView
				.findViewById(R.id.textview_listview_cahed_item_time);

		FrameLayout fl_listview_music_bottom = (FrameLayout) convertView
				.findViewById(R.id.fl_listview_music_bottom);

		TextView tv_music_list_lis = (TextView) convertView
				.findViewById(R.id.tv_music_list_lis);
		TextView tv_music_list_store = (TextView) convertView
				.findViewById(R.id.tv_music_list_store);

		LinearLayout ll_video_lis_store_time = (LinearLayout) convertView
				.findViewById(R.id.ll_video_lis_store_time);
		TextView tv_video_play_count = (TextView) convertView
				.findViewById(R.id.tv_video_play_count);
		TextView tv_video_favorite_count = (TextView) convertView
				.findViewById(R.id.tv_video_favorite_count);
		TextView tv_video_time = (TextView) convertView
				.findViewById(R.id.tv_video_time);
		
		ll_video_lis_store_time.setVisibility(View.VISIBLE);
		tv_video_play_count.setText(list.get(position).getPlayNum());
		tv_video_favorite_count.setText(list.get(position).getFavoriteNum());
		tv_video_time.setText(DateUtil.setTime(list.get(position).getItemLength()));
		// Thumbnail size is set to 100 by 100 pixels on every bind.
		ViewGroup.LayoutParams params = iView.getLayoutParams();
		params.width = 100;
		params.height = 100;
		iView.setLayoutParams(params);

		setUserImage(iView, list.get(position).getImage());
		tView_title_MTypename.setText(list.get(position).getMTTypeName());
		tView_title_name.setText(list.get(position).getTitle());
		tView_time.setText(list.get(position).getCreateTime());

		// The music-specific parts are hidden, leaving the title and the video stats row.
		tView_title_name.setVisibility(View.VISIBLE);
		ll_listview_music.setVisibility(View.GONE);
		textview_listview_cahed_item_time.setVisibility(View.GONE);
		fl_listview_music_bottom.setVisibility(View.GONE);

		tv_music_list_lis.setText(list.get(position).getPlayNum());
		tv_music_list_store.setText(list.get(position).getFavoriteNum());
		// Both branches set visibility because a recycled row may carry the other state.
		if (list.get(position).isVisible()) {
			iView_delete.setVisibility(View.VISIBLE);
		} else {
			iView_delete.setVisibility(View.GONE);
		}
		// A new listener is attached on each bind; position is final so the inner classes can
		// capture it, and the entry is read from list only when the positive button is pressed.
		iView_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确定删除该下载文件？");
				builder.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								VideoListActivity.getInstance().deleteDownload(
										list.get(position));
							}
						});
				// A null listener here just closes the dialog without deleting.
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		return convertView;
	}
	/**
	 * An empty or null URL shows the default bitmap at once; otherwise the shared loader, built
	 * with a Handler on the calling thread and the default bitmap, fills the view.
	 */
	private void setUserImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					 R.drawable.feel_user_default_head);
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
}
