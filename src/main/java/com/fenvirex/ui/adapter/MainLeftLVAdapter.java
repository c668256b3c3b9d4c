/*
 * Feeds the main screen's left-hand menu. Each row pairs a module name from the moduleName string
 * array with the icon at the same index in a fixed table of ten drawables.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

/**
 * 主界面左侧ListView的adapter
 * 
 */
public class MainLeftLVAdapter extends BaseAdapter {
	private Context context;
	private String[] name;
	/**
	 * Order matters here: icon[i] is shown beside name[i]. The string array must not have more
	 * than ten entries, or getView throws ArrayIndexOutOfBoundsException.
	 */
	private int[] icon = { R.drawable.main_left_icon_1,
			R.drawable.main_left_icon_2,R.drawable.main_left_icon_3,
			R.drawable.main_left_icon_4, R.drawable.main_left_icon_6,
			R.drawable.main_left_icon_10, R.drawable.main_left_icon_11, 
			R.drawable.main_left_icon_9, 
			R.drawable.main_left_icon_5,R.drawable.main_left_icon_7 };
	private boolean isFirst = true;

	public MainLeftLVAdapter(Context context) {
		this.context = context;
		this.name = context.getResources().getStringArray(R.array.moduleName);
		
	}

	@Override
	public int getCount() {
		return name == null ? 0 : name.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object, so callers work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		// Views are recycled, but no holder is cached, so both child views are looked up again on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mian_left_listview_item, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.textView_main_left_name);
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.imageView_main_left_icon);
		tv_name.setText(name[position]);
		iv_icon.setImageResource(icon[position]);
		
		return convertView;
	}
}
