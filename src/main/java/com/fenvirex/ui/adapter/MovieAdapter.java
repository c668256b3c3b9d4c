/*
 * Feeds a grid of XmlVo entries through the same cell layout as the feel-word grid, showing a
 * bitmap from AppConstants.targetDir plus the item path, the name and the id. A cell is marked
 * when its id equals the map's "_FeelWordIDMark" value. Marking gives the icon a background
 * drawable and shows the select image. Unmarked cells drop the background and hide the select
 * image with GONE, so it takes no space.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.HandleBitmap;

import java.util.List;
import java.util.Map;

public class MovieAdapter extends BaseAdapter {

	private Context context;

	private List<XmlVo> list;
	private Map<String, String> map;
	private int width;

	public MovieAdapter(Context context, int width,
			List<XmlVo> expressionList, Map<String, String> map) {
		super();
		this.context = context;
		this.width = width;
		this.list = expressionList;
		this.map = map;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feelword_gridview_item, null);
		}
		TextView name = (TextView) convertView
				.findViewById(R.id.textView_main_gvItem_name);
		ImageView icon = (ImageView) convertView
				.findViewById(R.id.imageView_main_gvItem_icon);
		ImageView selectImageView = (ImageView) convertView
				.findViewById(R.id.imageView_main_gvItem_select);
		TextView id = (TextView) convertView
				.findViewById(R.id.textView_main_gvItem_id);
		// Item lookups here need a non-null list. getCount returns 0 for a null list, which keeps
		// getView from being called for any position.
		setFeelWordBitMap(icon, list.get(position).getImagePath());
		icon.setFocusable(false);
		name.setText(list.get(position).getName());
		id.setText(list.get(position).getId());

		if (map != null
				&& id.getText().toString()
						.equals(map.get("_FeelWordIDMark"))) {
			icon.setBackgroundResource(R.drawable.biaoqing3);

			selectImageView.setVisibility(View.VISIBLE);
		} else {
			// Resource id 0 removes the background, undoing a marker that a recycled cell may
			// still carry from an earlier selected row.
			icon.setBackgroundResource(0);
			selectImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Builds the file path by plain concatenation of AppConstants.targetDir and the item path,
	 * then sets the bitmap HandleBitmap returns.
	 */
	public void setFeelWordBitMap(ImageView icon, String path) {
		Bitmap bitmap = null;
		bitmap = HandleBitmap
				.getBitmap(AppConstants.targetDir
						+ path);
		icon.setImageBitmap(bitmap);
	}
}
