/*
 * Lists a user's consultation topics, each row showing its 1-based index, topic name, type name, a
 * status badge and the latest answer time. A row's delete control is visible only when the item's
 * getItemDeleteVisible flag is set. Tapping it asks for confirmation and then hands the item to
 * HistoryConsultActivity.getInstance().updateConsultTopic, which needs a live instance at that
 * point.
 */
package com.fenvirex.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.consult.HistoryConsultActivity;

import java.util.List;

public class HistoryLVAdapter extends BaseAdapter {

	private Context context;

	private List<ConsultVo> list;

	public HistoryLVAdapter(Context context, List<ConsultVo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.consult_record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.layout_record_item_delete = (LinearLayout) convertView.findViewById(R.id.linearlayout_consult_record_cancel);
			viewHolder.tv_record_item_times = (TextView) convertView.findViewById(R.id.tv_record_item_times);
			viewHolder.tv_record_item_theme = (TextView) convertView.findViewById(R.id.tv_record_item_theme);
			viewHolder.tv_record_item_typeName = (TextView) convertView.findViewById(R.id.tv_record_item_typeName);
			viewHolder.tv_record_item_replyTime = (TextView) convertView.findViewById(R.id.tv_record_item_time);
			viewHolder.tv_record_item_state = (TextView) convertView.findViewById(R.id.tv_record_item_state);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility, so a recycled row never keeps the previous item's delete
		// state.
		if (list.get(position).getItemDeleteVisible()) {
			viewHolder.layout_record_item_delete.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.layout_record_item_delete.setVisibility(View.GONE);
		}

		// position is captured at bind time and the item is looked up again only on confirm, so
		// the list must not be reordered or shrunk while the dialog is open.
		viewHolder.layout_record_item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提示是否要删除记录
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确定删除该咨询记录？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HistoryConsultActivity.getInstance().updateConsultTopic(list.get(position));
					}
				});
				// A null listener on the negative button just dismisses the dialog.
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		// 根据状态设置状态背景和文字
		String stateID = list.get(position).getStateID();

		// stateID "1" shows waiting for a reply and "2" in progress; anything else, null included
		// because equals is called on the literal, shows as ended.
		if ("1".equals(stateID)) {
			viewHolder.tv_record_item_state.setBackgroundResource(R.drawable.record_button_wating);
			viewHolder.tv_record_item_state.setText("等待回复");
		}
		else if ("2".equals(stateID)) {
			viewHolder.tv_record_item_state.setBackgroundResource(R.drawable.record_button_ing);
			viewHolder.tv_record_item_state.setText("咨询中…");
		}
		else {
			viewHolder.tv_record_item_state.setBackgroundResource(R.drawable.record_button_end);
			viewHolder.tv_record_item_state.setText("咨询结束");
		}

		viewHolder.tv_record_item_typeName.setText(list.get(position).getConsultTypeName());

		String lastAnserTime = list.get(position).getLastAnswerTime();

		// Row numbers are 1-based: position 0 shows "1".
		viewHolder.tv_record_item_times.setText((position + 1) + "");
		viewHolder.tv_record_item_theme.setText(list.get(position).getTopicName());
		// Null, empty, or the fixed placeholder timestamp all show the no-latest-reply text
		// instead of a time.
		viewHolder.tv_record_item_replyTime.setText(lastAnserTime == null || lastAnserTime.length() == 0 || lastAnserTime.equals("1900-1-1 0:00:00") ? "没有最新回复" : lastAnserTime);
		return convertView;
	}

	static class ViewHolder {

		LinearLayout layout_record_item_delete;

		TextView tv_record_item_times;
		TextView tv_record_item_theme;
		TextView tv_record_item_state;
		TextView tv_record_item_replyTime;
		TextView tv_record_item_typeName;
	}
}
