/*
 * Adapts a list of XmlVo stress causes to single-text rows that show each item's name, reusing
 * recycled rows through a holder kept in the view tag.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;

import java.util.List;

/**
 * 心情原因选择界面中一组压力原因的列表，每行显示一个原因（XmlVo）的名称。
 */
public class MoodCauseReasonLVAdapter extends BaseAdapter {

	private Context context;
	private List<XmlVo> list;

	public MoodCauseReasonLVAdapter(Context context, List<XmlVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the ListView never asks getView for one.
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
					R.layout.mood_cause_reason_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_mood_cause_reason_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set again on every bind because a recycled row still shows the name of the
		// item it displayed last.
		holder.tv_name.setText(list.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
	}
}
