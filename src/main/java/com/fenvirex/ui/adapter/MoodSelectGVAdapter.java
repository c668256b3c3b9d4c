/*
 * Feeds a grid of XmlVo entries, where each cell shows a bitmap loaded from AppConstants.targetDir
 * plus the item's path, the item's name and the item's id. A cell counts as selected when its id
 * text equals the map's "_FeelWordIDMark" value. A selected cell sets the icon's selected state
 * and shows a marker drawable; every other cell clears both, so a recycled cell keeps no old mark.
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

public class MoodSelectGVAdapter extends BaseAdapter {
	private List<XmlVo> list;
	private Context context;
	private Map<String, String> map;

	public MoodSelectGVAdapter(Context context, List<XmlVo> list,
			Map<String, String> map) {
		this.list = list;
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {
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

		// getView indexes list without a null check. It relies on getCount returning 0 for a null
		// list, so that no position is requested.
		setFeelWordBitMap(icon, list.get(position).getImagePath());
		icon.setFocusable(false);
		name.setText(list.get(position).getName());
		id.setText(list.get(position).getId());

		// The comparison uses the text just put into the id view, so the item's id is matched as a
		// string. A null map, or a map without the key, leaves every cell unselected, because
		// equals(null) is false.
		if (map != null
				&& id.getText().toString()
						.equals(map.get("_FeelWordIDMark"))) {
			icon.setSelected(true);

			selectImageView.setVisibility(View.VISIBLE);
			selectImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.biaoqing4));
		} else {
			// The else branch resets the selected state, the visibility and the drawable, since
			// convertView may be a recycled cell that was marked before.
			icon.setSelected(false);
			selectImageView.setVisibility(View.INVISIBLE);
			selectImageView.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * The item's path is appended directly to AppConstants.targetDir with no separator added here,
	 * and whatever HandleBitmap returns is set on the icon.
	 */
	public void setFeelWordBitMap(ImageView icon, String path) {
		Bitmap bitmap = null;
		bitmap = HandleBitmap
				.getBitmap(AppConstants.targetDir
						+ path);
		icon.setImageBitmap(bitmap);
	}

}
