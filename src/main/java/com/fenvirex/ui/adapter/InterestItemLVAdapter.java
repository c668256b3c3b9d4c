/*
 * Lists the options of a fun-test question, lettered by position. While binding rows it also
 * reports extra height to InterestLVHeightUtil, so a caller that sizes the list from one-line rows
 * can add what wrapped text needs. Each position is measured once per adapter instance, on its
 * first bind that has a laid-out parent.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.InterestLVHeightUtil;

import java.util.List;

/**
 * 趣味测评题目的选项列表，每行显示选项序号（A、B、C……）和选项内容。
 * 调用者把列表撑到全部行的高度时按 measure(0, 0) 的单行高度计算，所以每行第一次绑定时把
 * 按列表实际宽度折行后多出的高度累加到 InterestLVHeightUtil。
 */
public class InterestItemLVAdapter extends BaseAdapter {

	private Context context;
	private List<InterestTestVo> list;
	/** 已累加过多出高度的行 */
	private SparseBooleanArray counted = new SparseBooleanArray();

	public InterestItemLVAdapter(Context context, List<InterestTestVo> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.interest_love_select_item, null);
			holder = new ViewHolder();
			holder.tv_no = (TextView) convertView
					.findViewById(R.id.tv_interest_item_select_no);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_interest_item_select_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_no.setText(String.valueOf((char) ('A' + position)));
		holder.tv_name.setText(list.get(position).getAnswerContent());
		addWrappedHeight(position, convertView, parent);
		return convertView;
	}

	private void addWrappedHeight(int position, View row, ViewGroup parent) {
		if (counted.get(position) || parent == null) {
			return;
		}
		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		// A parent that is not laid out yet has width 0; the position is left unmarked so a later
		// bind retries it.
		if (width <= 0) {
			return;
		}
		// measure(0, 0) is UNSPECIFIED in both directions, so the text does not wrap and the
		// height is that of one line; the second measure uses the real content width. Example: 40
		// px unwrapped and 100 px at the list width adds 60.
		row.measure(0, 0);
		int singleLine = row.getMeasuredHeight();
		row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int extra = row.getMeasuredHeight() - singleLine;
		if (extra > 0) {
			InterestLVHeightUtil.getInstance().sumHeight(extra);
		}
		// Marking the position keeps the repeated getView calls from scrolling or relayout from
		// adding the same extra twice.
		counted.put(position, true);
	}

	static class ViewHolder {
		TextView tv_no;
		TextView tv_name;
	}
}
