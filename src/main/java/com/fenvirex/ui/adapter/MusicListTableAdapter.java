/*
 * Lists AudioVO entries as display-only rows with a cover, title, author and anchor; no click
 * handling is set here. Covers go through setUserImage, which builds one default bitmap and one
 * AsynImageLoader on first need and reuses both for all rows.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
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
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

public class MusicListTableAdapter extends BaseAdapter {

	Context context;
	List<AudioVO> list;
	Bitmap defaultBitmap;
	/**
	 * Created when the first non-empty cover URL is bound, with a Handler tied to the thread
	 * running getView.
	 */
	AsynImageLoader asyn;

	public MusicListTableAdapter(Context context, List<AudioVO> list) {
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
					R.layout.listview_music_list_table_item_fm, null);
		}

		ImageView iView = (ImageView) convertView
				.findViewById(R.id.imageview_listview_table_item);
		TextView tView_title = (TextView) convertView
				.findViewById(R.id.textview_listview_table_item_name);
		TextView tView_author = (TextView) convertView
				.findViewById(R.id.textview_listview_table_item_author);
		TextView tView_ancthor = (TextView) convertView
				.findViewById(R.id.textview_listview_table_item_singer);

		// Every bind fixes the cover at 100 by 100 pixels, whatever the layout specifies.
		ViewGroup.LayoutParams params = iView.getLayoutParams();
		params.width = 100;
		params.height = 100;
		iView.setLayoutParams(params);

		// list is indexed without a null check. This relies on getCount returning 0 for a null
		// list, so that getView is never called.
		setUserImage(iView, list.get(position).getAudioImage());
		tView_title.setText(list.get(position).getAudioTitle());
		tView_author.setText(list.get(position).getAuthor());
		tView_ancthor.setText(list.get(position).getAnchor());

		return convertView;
	}

	/**
	 * A null or empty URL gets the default bitmap directly. Other URLs are loaded by the shared
	 * loader, which holds the same default bitmap.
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
