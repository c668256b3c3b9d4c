/*
 * Lists the tests of one fun-test category, numbering each row from its list position and naming
 * it from its InterestTestVo.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;

import java.util.List;

/**
 * 某一类趣味测评的测试列表，每行显示序号（从 1 开始）和测试名称。
 */
public class InterestTestLoveLVAdapter extends BaseAdapter {

	private Context context;
	private List<InterestTestVo> list;

	public InterestTestLoveLVAdapter(Context context, List<InterestTestVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Views are looked up only when a row is inflated; recycled rows get their holder back
			// from the tag.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.interest_test_love_item, null);
			holder = new ViewHolder();
			holder.tv_no = (TextView) convertView
					.findViewById(R.id.tv_interest_love_no);
			holder.tv_question = (TextView) convertView
					.findViewById(R.id.tv_interest_love_question);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbers are one-based: position 0 shows "1." and position 9 shows "10.".
		holder.tv_no.setText((position + 1) + ".");
		holder.tv_question.setText(list.get(position).getTestName());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_no;
		TextView tv_question;
	}
}
