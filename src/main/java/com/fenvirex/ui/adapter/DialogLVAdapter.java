/*
 * Binds each XmlVo to a recycled row through a ViewHolder and shows the check state from the map's
 * "_Remarks" entry. At most the rows whose id equals that value are checked; the others are
 * cleared on every bind.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;

import java.util.List;
import java.util.Map;

/**
 * 压力事件对话框的列表：每行显示一个事件（XmlVo）的名称，隐藏的 TextView 保存其 id 和 typeId，
 * 点击时由调用者从 R.id.textView_dialog_inflateView_id 读出。id 等于 map 中 "_Remarks" 的行显示为选中；
 * map 可为 null（都不选中）。
 */
public class DialogLVAdapter extends BaseAdapter {

	private Context context;
	private List<XmlVo> list;
	private Map<String, String> map;

	public DialogLVAdapter(Context context, List<XmlVo> list,
			Map<String, String> map) {
		this.context = context;
		this.list = list;
		this.map = map;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_inflate_view_item, null);
			holder = new ViewHolder();
			holder.tv_id = (TextView) convertView
					.findViewById(R.id.textView_dialog_inflateView_id);
			holder.tv_typeId = (TextView) convertView
					.findViewById(R.id.textView_dialog_inflateView_typeId);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.textView_dialog_inflateView_name);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.checkBox_dialog_inflateView_item);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.imageView_dialog_inflateView_item);
			// The check image is set once per inflated row; later binds only change its
			// visibility.
			holder.iv.setImageResource(R.drawable.duigou);
			// 复选框不能获得焦点，否则列表的 OnItemClickListener 收不到点击
			holder.cb.setFocusable(false);
			// Also not clickable, so taps reach the list row and the box changes only through
			// setChecked below.
			holder.cb.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmlVo vo = list.get(position);
		holder.tv_id.setText(vo.getId());
		holder.tv_typeId.setText(vo.getTypeId());
		holder.tv_name.setText(vo.getName());
		// Both the checkbox and the check image are reset on every call, so a recycled row never
		// keeps another row's selection; with "_Remarks" set to "3", only the row whose id is "3"
		// is checked.
		boolean selected = map != null && vo.getId() != null
				&& vo.getId().equals(map.get("_Remarks"));
		holder.cb.setChecked(selected);
		holder.iv.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_id;
		TextView tv_typeId;
		TextView tv_name;
		CheckBox cb;
		ImageView iv;
	}
}
