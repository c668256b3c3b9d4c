/*
 * Shows every answer option of a fun test with its comment. The letter comes from the row position
 * and the text from the InterestTestVo at that position, so list order decides the lettering.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;

import java.util.List;

/**
 * 趣味测评的全部答案：每行显示选项（序号 A、B、C……及选项内容）和该选项的评语。
 */
public class InterestAnswerDetailLVAdapter extends BaseAdapter {

	private Context context;
	private List<InterestTestVo> list;

	public InterestAnswerDetailLVAdapter(Context context, List<InterestTestVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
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
					R.layout.interest_answer_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_interest_other_answer_name);
			holder.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_interest_other_answer_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InterestTestVo vo = list.get(position);
		// The letter is 'A' plus the position, so position 0 gives A and position 2 gives C.
		String name = String.valueOf((char) ('A' + position));
		// With empty option content the label is just the letter, e.g. "C"; otherwise the letter
		// and content are joined by the Chinese enumeration comma, as "C、" followed by the
		// content.
		if (!TextUtils.isEmpty(vo.getAnswerContent())) {
			name = name + "、" + vo.getAnswerContent();
		}
		holder.tv_name.setText(name);
		holder.tv_detail.setText(vo.getCommnet());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_detail;
	}
}
