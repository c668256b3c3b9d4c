/*
 * Shows one image per string in the list, read from AppConstants.targetDir plus that string, in
 * recycled cells held by a ViewHolder; a null list gives an empty grid.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

/**
 * 情绪词网格：每格显示一个情绪词图片。list 中是 FeelWordDBUtil.findFeelWords 查到的图片路径，
 * 接在 AppConstants.targetDir 后面读取；list 可为 null。
 */
public class FeelWordsGVAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public FeelWordsGVAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feelword_gridview_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageView_main_gvItem_icon);
			// 这里只显示图片，名称和选中标记都不用
			convertView.findViewById(R.id.imageView_main_gvItem_select).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.textView_main_gvItem_name))
					.setVisibility(View.GONE);
			// The hidden views are set once when the cell is inflated, so recycled cells keep them
			// hidden.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Decodes the bitmap again on every call, including for recycled cells, from targetDir
		// followed by the stored path.
		holder.icon.setImageBitmap(HandleBitmap.getBitmap(AppConstants.targetDir
				+ list.get(position)));
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
	}
}
