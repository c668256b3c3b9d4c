/*
 * Fills the consultation-type popup list with one row per ConsultVo showing its type name; the row
 * index serves as both the position and the item id.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.goldensunshine_b.R;

import java.util.List;

/**
 * 新建咨询时弹出的咨询类型列表，每行显示一个类型（ConsultVo）的名称。
 */
public class PopupAdapter extends BaseAdapter {

	private Context context;
	private List<ConsultVo> list;

	public PopupAdapter(Context context, List<ConsultVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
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
			// The row is inflated with a null parent, and the holder caches its single TextView so
			// later binds skip findViewById.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.consult_text_popup_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_popup_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind, new or recycled, overwrites the text, so no name is left over from the
		// view's previous item.
		holder.tv_name.setText(list.get(position).getConsultTypeName());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
	}
}
