/*
 * Builds a two-level department picker for an ExpandableListView from a flat list linked by parent
 * IDs, and records choices in the two maps handed in by the caller, which therefore sees every
 * selection. The constructor collects top-level entries (parent ID "0") as groups and gives each
 * one a child list whose first entry is the group itself, followed by its direct children, so row
 * 0 under each group acts as a select-all row. getChildView draws each row's checked state from
 * the maps, and its click handler updates them.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.DepAndFriVo;
import com.fenvirex.goldensunshine_b.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareFeelELVAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<List<DepAndFriVo>> childList = new ArrayList<List<DepAndFriVo>>();
	private List<DepAndFriVo> groupList = new ArrayList<DepAndFriVo>();
	/**
	 * Selected department IDs mapped to names; the caller's map is written directly.
	 */
	private Map<String,String> depMap;
	/**
	 * IDs of groups selected as a whole through their row 0.
	 */
	private Map<String,String> depGroupMap;

	public ShareFeelELVAdapter(Context context, List<DepAndFriVo> list,Map<String,String> depMap,Map<String,String> depGroupMap) {
		this.context = context;
		this.depMap = depMap;
		this.depGroupMap = depGroupMap;
		groupList.clear();
		childList.clear();
		for (int i = 0; i < list.size(); i++) {// 将组也就是一级目录放到组集合中
			// Only entries whose parent is exactly "0" become groups, and only their direct
			// children are gathered below them.
			if ("0".equals(list.get(i).getParentID())) {
				groupList.add(list.get(i));
			}
		}

		for (int i = 0; i < groupList.size(); i++) {// 将每个组中对应的子项目放到相对应的集合中
			// 生成一个临时gl集合,用于存储组下面的子项目
			List<DepAndFriVo> gl = new ArrayList<DepAndFriVo>();
			// For a group D1 with entries D2 and D3 whose parent ID is D1, the child list becomes
			// [D1, D2, D3], so getChildrenCount reports 3.
			gl.add(groupList.get(i));
			for (int j = 0; j < list.size(); j++) {
				if (groupList.get(i).getDepartmentID()
						.equals(list.get(j).getParentID())) {
					gl.add(list.get(j));
				}
			}
			childList.add(gl);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_inflate_view_item, null);
		}
		final TextView tv_id = (TextView) convertView
				.findViewById(R.id.textView_dialog_inflateView_id);
		TextView tv_name = (TextView) convertView
				.findViewById(R.id.textView_dialog_inflateView_name);
		final CheckBox cb = (CheckBox) convertView
				.findViewById(R.id.checkBox_dialog_inflateView_item);
		final ImageView iv = (ImageView) convertView
				.findViewById(R.id.imageView_dialog_inflateView_item);
		tv_id.setText(childList.get(groupPosition).get(childPosition).getDepartmentID());
		// Row 0 is the group's own entry: it is drawn unindented with the first-row background,
		// while other rows are indented by four spaces.
		if (childPosition == 0) {
			convertView.setBackgroundResource(R.anim.listview_first_click);
			tv_name.setText(childList.get(groupPosition).get(childPosition)
					.getDepartmentName());
		} else {
			convertView.setBackgroundResource(R.anim.listview_item_click);
			tv_name.setText("    "
					+ childList.get(groupPosition).get(childPosition)
							.getDepartmentName());
		}
		final String id = tv_id.getText().toString();
		final String name = childList.get(groupPosition).get(childPosition).getDepartmentName();
		//判断该条目是否应该处于选中状态
		if(depMap.size() == 0 || TextUtils.isEmpty(depGroupMap.get(id))){
			if(TextUtils.isEmpty(depMap.get(id))){
				iv.setVisibility(View.GONE);
				cb.setChecked(false);
			}else{
				cb.setChecked(true);
				iv.setVisibility(View.VISIBLE);
			}
		}else{
			cb.setChecked(true);
			iv.setVisibility(View.VISIBLE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is toggled first, so isChecked below reads the new state.
				cb.toggle();
				if (childPosition == 0) {
					// 这里判断如果是第一项，也就是科室的组名，那么把它的所有子列表选中或者取消选中
					if (cb.isChecked()) {
						iv.setVisibility(View.VISIBLE);
						depGroupMap.put(id, name);
						// A group with no children (size 1) puts its own ID into depMap so the
						// choice is recorded; otherwise only the children's IDs go in.
						if(childList.get(groupPosition).size() == 1){
							depMap.put(id, name);
						}
						for (int i = 1; i < childList.get(groupPosition).size(); i++) {
							String childId = childList.get(groupPosition).get(i).getDepartmentID();
							depMap.put(childId, childList.get(groupPosition).get(i).getDepartmentName());
						}

					} else {
						iv.setVisibility(View.GONE);
						depGroupMap.remove(id);
						if(childList.get(groupPosition).size() == 1){
							depMap.remove(id);
						}
						for (int i = 1; i < childList.get(groupPosition).size(); i++) {
							String childId = childList.get(groupPosition).get(i).getDepartmentID();
							depMap.remove(childId);
						}
					}
					// Redraws the group's other rows so their checkboxes match the changed maps.
					notifyDataSetChanged();
				} else {
					// 根据条目上的checkBox的选中与否添加和移除相应的人员
					if (cb.isChecked()) {
						iv.setVisibility(View.VISIBLE);
						depMap.put(id, name);
					} else {
						iv.setVisibility(View.GONE);
						depMap.remove(id);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts include the group's own entry at position 0.
		return childList == null ? 0
				: (childList.get(groupPosition) == null ? 0 : childList.get(
						groupPosition).size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expandable_group, null);
		}
		TextView tv_id = (TextView) convertView
				.findViewById(R.id.textView_expandable_group_id);
		TextView tv_name = (TextView) convertView
				.findViewById(R.id.textView_expandable_group_name);
		tv_id.setText(groupList.get(groupPosition).getDepartmentID());
		tv_name.setText(groupList.get(groupPosition).getDepartmentName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; clicks are handled by the listener set on each row view.
		return false;
	}

}
