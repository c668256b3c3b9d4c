/*
 * Lists AudioVO entries as rows with a cover image, title, author, anchor and creation time. A
 * delete icon is shown only for entries whose isVisible flag is set. Tapping that icon opens a
 * confirmation dialog, and confirming passes the row's entry to
 * MusicListActivity.getInstance().deleteDownload. Covers go through setUserImage, which lazily
 * creates one default bitmap and one AsynImageLoader and reuses both for every row.
 */
package com.fenvirex.ui.adapter;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.MusicListActivity;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

public class MusicListCachedAdapter extends BaseAdapter {

	Context context;
	List<AudioVO> list;
	/**
	 * Built on the first call to setUserImage and then reused, both for empty URLs and as the
	 * bitmap handed to the async loader.
	 */
	Bitmap defaultBitmap;
	/**
	 * Created on the first non-empty image URL, with a Handler bound to the thread running
	 * getView.
	 */
	AsynImageLoader asyn;

	public MusicListCachedAdapter(Context context, List<AudioVO> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_music_list_cahed_item_fm, null);
		}

		ImageView iView_delete = (ImageView) convertView
				.findViewById(R.id.imageview_listview_cahed_delete);
		ImageView iView = (ImageView) convertView
				.findViewById(R.id.imageview_listview_cahed_item);
		TextView tView_title = (TextView) convertView
				.findViewById(R.id.textview_listview_cahed_item_name);
		TextView tView_author = (TextView) convertView
				.findViewById(R.id.textview_listview_cahed_item_author);
		TextView tView_ancthor = (TextView) convertView
				.findViewById(R.id.textview_listview_cahed_item_singer);
		TextView tView_time = (TextView) convertView
				.findViewById(R.id.textview_listview_cahed_item_time);

		// The cover is forced to 100 by 100 pixels on every bind, whatever size the layout
		// declares.
		ViewGroup.LayoutParams params = iView.getLayoutParams();
		params.width = 100;
		params.height = 100;
		iView.setLayoutParams(params);

		setUserImage(iView, list.get(position).getAudioImage());
		tView_title.setText(list.get(position).getAudioTitle());
		tView_author.setText(list.get(position).getAuthor());
		tView_ancthor.setText(list.get(position).getAnchor());
		tView_time.setText(list.get(position).getCreateTime());
		// Both branches set visibility, so a recycled row never keeps the previous entry's
		// delete-icon state.
		if (list.get(position).isVisible()) {
			iView_delete.setVisibility(ImageView.VISIBLE);
		} else {
			iView_delete.setVisibility(ImageView.GONE);
		}

		// A new listener replaces the old one on every bind. The captured final position ties the
		// listener to the entry this row now shows.
		iView_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(context);
				build.setMessage("确定删除该下载文件？");
				build.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entry is looked up when the dialog is confirmed, not when the dialog
						// opened, so a list change in between changes which entry is passed.
						MusicListActivity.getInstance().deleteDownload(
								list.get(position));
					}
				});
				// With a null listener, the cancel button only dismisses the dialog.
				build.setNegativeButton("取消", null);
				AlertDialog alert = build.create();
				alert.show();
			}
		});

		return convertView;
	}

	/**
	 * A null or empty URL shows the default bitmap at once. Any other URL hands the view to the
	 * shared loader, which was built with that default bitmap.
	 */
	private void setUserImage(ImageView imageView, String url) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(url)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			if (asyn == null) {
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}
			asyn.loadBitmap(imageView, url);
		}
	}
}
