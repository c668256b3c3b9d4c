/*
 * Shows a consultation's history one message per row: the user's question with its time, and
 * either the counselor's reply block or the not-yet-replied block, chosen by whether reply content
 * is present. Questions of 70 characters or more get an expand button. It toggles the text between
 * fully shown and a three-line view ending in an ellipsis.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.LogUtil;

import java.util.List;

public class HistoryCunsultDetailLVAdapter extends BaseAdapter {

	private Context context;
	private List<ConsultVo> list;

	/**
	 * One flag for the whole adapter, not one per row: true means the next tap on any expand
	 * button expands.
	 */
	private boolean flag = true;

	public HistoryCunsultDetailLVAdapter(Context context, List<ConsultVo> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {

		InfoViewHolder holderRef = null;

		if (convertView != null) {

			holderRef = (InfoViewHolder) convertView.getTag();

		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.consult_record_info_item, null);
			holderRef = new InfoViewHolder();
			holderRef.ll_consult_reply_yes = (LinearLayout) convertView.findViewById(R.id.ll_consult_reply_yes);
			holderRef.ll_consult_reply_no = (LinearLayout) convertView.findViewById(R.id.ll_consult_reply_no);
			holderRef.tv_consult_time = (TextView) convertView.findViewById(R.id.tv_consult_time);
			holderRef.tv_consult_content = (TextView) convertView.findViewById(R.id.tv_consult_content);
			holderRef.tv_consult_reply_counselor = (TextView) convertView.findViewById(R.id.tv_consult_reply_counselor);
			holderRef.tv_consult_reply_time = (TextView) convertView.findViewById(R.id.tv_consult_reply_time);
			holderRef.tv_consult_reply_content = (TextView) convertView.findViewById(R.id.tv_consult_reply_content);
			holderRef.tv_consult_record_open = (TextView) convertView.findViewById(R.id.tv_consult_record_open);
			convertView.setTag(holderRef);
		}

		ConsultVo consultVo = list.get(position);
		String replyContent = consultVo.getReplyContent();
		LogUtil.i("position:" + position + "---replyContent:" + replyContent);
		holderRef.tv_consult_time.setText(consultVo.getUserTime());
		holderRef.tv_consult_content.setText(consultVo.getUserContent());
		// getUserContent must not be null. The button appears from 70 characters on: 69 hides it,
		// 70 shows it.
		int length = consultVo.getUserContent().length();
		LogUtil.i("length-----" + length);
		if (length < 70) {
			holderRef.tv_consult_record_open.setVisibility(View.GONE);
		} else {
			holderRef.tv_consult_record_open.setVisibility(View.VISIBLE);
		}

		// A null and an empty reply both count as unanswered; both branches set both blocks, so a
		// recycled row never keeps the previous row's state.
		if (replyContent != null && replyContent.length() != 0) {
			holderRef.ll_consult_reply_yes.setVisibility(View.VISIBLE);
			holderRef.ll_consult_reply_no.setVisibility(View.GONE);
			holderRef.tv_consult_reply_counselor.setText(consultVo.getReplyer());
			holderRef.tv_consult_reply_time.setText(consultVo.getReplyTime());
			holderRef.tv_consult_reply_content.setText(consultVo.getReplyContent());
		}
		else {
			LogUtil.i("replyContent.length()==0");
			holderRef.ll_consult_reply_yes.setVisibility(View.GONE);
			holderRef.ll_consult_reply_no.setVisibility(View.VISIBLE);
		}

		// A final copy is needed for the anonymous listener, and rebinding on each call keeps a
		// recycled row's button acting on that row's views.
		final InfoViewHolder holder = holderRef;
		holderRef.tv_consult_record_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					flag = false;
					// flag is already false when setSingleLine runs, so the text becomes
					// multi-line with no ellipsis, showing all of it.
					holder.tv_consult_record_open.setBackgroundResource(R.drawable.consult_record_2);
					holder.tv_consult_content.setEllipsize(null);
					holder.tv_consult_content.setSingleLine(flag);
				}
				else {
					flag = true;
					holder.tv_consult_record_open.setBackgroundResource(R.drawable.consult_record_1);
					// Collapsing sets an end ellipsis and a three-line cap rather than going back
					// to single-line mode.
					holder.tv_consult_content.setEllipsize(TextUtils.TruncateAt.END);
					holder.tv_consult_content.setMaxLines(3);
				}
			}
		});

		return convertView;
	}

	static class InfoViewHolder {
		/**
		 * 咨询记录 已回复
		 */
		public LinearLayout ll_consult_reply_yes;
		/**
		 * 咨询记录 未回复
		 */
		public LinearLayout ll_consult_reply_no;
		public TextView tv_consult_time;
		public TextView tv_consult_content;
		public TextView tv_consult_reply_counselor;
		public TextView tv_consult_reply_time;
		public TextView tv_consult_reply_content;
		public TextView tv_consult_record_open;// 展开
	}
}
