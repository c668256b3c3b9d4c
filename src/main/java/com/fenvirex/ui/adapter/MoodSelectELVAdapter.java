/*
 * Drives an expandable list in which each group is an event type and its children are the events
 * whose parent XmlVo has the group's id. Every group ends with one extra row that holds a text box
 * and a commit button for a custom reason. Picking a child or committing custom text writes the
 * choice and a creation time into the shared AppConstants.map_feel, then calls
 * MoodSelectActivity.getInstance().commit(), so that activity instance must be available when a
 * row is tapped. The time passed to the constructor is used when it is non-empty; otherwise
 * DateUtil.getDate() is read at tap time.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.MoodSelectActivity;
import com.fenvirex.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：情绪圈发表动态界面选择触发事件类型ExpandableListView适配器
 */
public class MoodSelectELVAdapter extends BaseExpandableListAdapter {
	private Context context;
	private Map<String, String> depMap;
	private Map<String, String> depGroupMap;
	/**
	 * One inner list per group, in group order, built once in the constructor. Changing the passed
	 * lists later does not regroup the children.
	 */
	private List<List<XmlVo>> childList = new ArrayList<List<XmlVo>>();
	private List<XmlVo> groupList = new ArrayList<XmlVo>();
	String timeS;
    public MoodSelectELVAdapter(Context context,List<XmlVo> groupList2,List<XmlVo> childList2,String time){
    	
        this.context=context;
        
        timeS=time;
    	groupList=groupList2;
    	childList.clear();
    	// Each child's getXv() is its parent group entry. For example, groups A and B with
    	// children whose parent ids are A, B, A give the child lists [c1, c3] and [c2]. Children
    	// that match no group are dropped, and a null group list gives no groups.
    	for(int i=0;groupList!=null&&i<groupList.size();i++){
    		List<XmlVo> childList1=new ArrayList<XmlVo>();
    		for (int j=0;childList2!=null&&j<childList2.size();j++){
    			if(groupList.get(i).getId().equals(childList2.get(j).getXv().getId())){
    				childList1.add(childList2.get(j));
    			}
    		}
    		
    		childList.add(childList1);
    		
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
	public int getChildType(int groupPosition, int childPosition) {
		// The position equal to the child count is the extra input row (type 1), and real children
		// are type 2. Type 0 is never returned, although three types are declared.
		return childPosition==childList.get(groupPosition).size()?1:2;
	}

	@Override
	public int getChildTypeCount() {
		
		return 3;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Uses the same test as getChildType. Because the two row kinds have distinct types, the
		// list passes back only a convertView that was inflated from the matching layout.
		if(childPosition==childList.get(groupPosition).size()){
			if(convertView==null){
				LayoutInflater lif=LayoutInflater.from(context);
				convertView=lif.inflate(R.layout.feel_stress_lastitem, null);
				
			}
			final EditText et=(EditText) convertView.findViewById(R.id.editText_feelstress_other);
			final Button btn=(Button) convertView.findViewById(R.id.button_feelstress_commit);
			
			// New listeners are attached on every bind and replace the earlier ones.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(et.getText().toString())){
						
						Toast.makeText(context, "原因不能为空哦……", Toast.LENGTH_SHORT).show();
					}else{
						if(TextUtils.isEmpty(timeS)){
							AppConstants.map_feel.put("_CreateTime", DateUtil.getDate());
						}else{
							AppConstants.map_feel.put("_CreateTime", timeS);
						}
						
						// On this path _Remarks gets the group id and _FeelComment gets the XML
						// that getContent builds from the group name and the typed text.
						// _EventIDMark is left as it was.
						AppConstants.map_feel.put("_Remarks", groupList.get(groupPosition).getId());
						String comment_content=getContent(groupList.get(groupPosition).getName(), et.getText().toString());
						AppConstants.map_feel.put("_FeelComment", comment_content);
						
						MoodSelectActivity.getInstance().commit();
						
					}
					
				}
			});
			
			
			et.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					showInput(et);
					
				}
			});
			// Focus is requested every time the input row is bound.
			et.requestFocus();
			
			
		}else{
			if(convertView==null){
				LayoutInflater lif=LayoutInflater.from(context);
				convertView=lif.inflate(R.layout.dialog_inflate_view_item, null);
			}
			
			final TextView tv_id=(TextView) convertView.findViewById(R.id.textView_dialog_inflateView_id);
			final TextView tv_typeId=(TextView) convertView.findViewById(R.id.textView_dialog_inflateView_typeId);
			final TextView tv_name=(TextView) convertView.findViewById(R.id.textView_dialog_inflateView_name);
			CheckBox box=(CheckBox)convertView.findViewById(R.id.checkBox_dialog_inflateView_item);

		    ImageView iv=(ImageView)convertView.findViewById(R.id.imageView_dialog_inflateView_item);
		    iv.setVisibility(View.GONE);
			
			// The ids are written into the row's TextViews, and the click listener reads them back
			// from there, so a tap uses the values from the row's latest bind.
			tv_id.setText(childList.get(groupPosition).get(childPosition).getId());
			tv_typeId.setText(childList.get(groupPosition).get(childPosition).getTypeId());
			tv_name.setText(childList.get(groupPosition).get(childPosition).getName());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// _Remarks gets the child's type id and _EventIDMark gets its id.
					AppConstants.map_feel.put("_Remarks", tv_typeId.getText().toString());
					AppConstants.map_feel.put("_EventIDMark", tv_id.getText().toString());
					
					if(TextUtils.isEmpty(timeS)){
						AppConstants.map_feel.put("_CreateTime", DateUtil.getDate());
					}else{
						AppConstants.map_feel.put("_CreateTime", timeS);
					}
					
					// Only a child with id "0" sets _FeelComment, to its name. For other ids, any
					// earlier _FeelComment in the shared map remains.
					if("0".equals(tv_id.getText().toString())){
						
						AppConstants.map_feel.put("_FeelComment", tv_name.getText().toString());
						
						
					}
					MoodSelectActivity.getInstance().commit();
					
				}
			});
			
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns one more than the group's child count to make room for the input row. For
		// example, a group with two events reports three rows.
		return childList!=null&&childList.get(groupPosition)!=null?childList.get(groupPosition).size()+1:0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList==null?0:groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if(convertView==null){
			LayoutInflater lif=LayoutInflater.from(context);
			convertView=lif.inflate(R.layout.expandable_group, null);
			
		}
		
		TextView tv_id=(TextView)convertView.findViewById(R.id.textView_expandable_group_id);
		TextView tv_name=(TextView)convertView.findViewById(R.id.textView_expandable_group_name);
		ImageView icon=(ImageView)convertView.findViewById(R.id.imageView_expandable_group_icon);
		
		// The arrow image follows the expanded state each time the group is bound.
		if(isExpanded){
			icon.setImageResource(R.drawable.tanan_2);
		}else{
			icon.setImageResource(R.drawable.tanan_1);
		}
		tv_id.setText(groupList.get(groupPosition).getId());
		tv_name.setText(groupList.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable. Taps are handled by the click listeners set in
		// getChildView.
		return false;
	}
	
	static class holdView{
		TextView tv_id;
		TextView tv_typeId;
		TextView tv_name;
		TextView tv_title;
		CheckBox cb;
		
	}
	InputMethodManager imm = null;
	/**
	 * The keyboard is shown, with SHOW_FORCED, only when the manager reports no active input.
	 */
	private void showInput(View et){//打开键盘
		
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			boolean active = manager.isActive();
			if(!active && et != null){
				manager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
			}
		}
	}
	/**
	 * For example, type "Work" with input "late" gives "<root><Work>late</Work></root>". The
	 * input's &, < and > are escaped; the type is inserted as it is.
	 */
	private String getContent(String type,String input){
		StringBuilder sb = new StringBuilder();
		// & is replaced before < and >, so the & inside the &lt; and &gt; that follow is not
		// escaped a second time.
		sb.append("<root><").append(type).append(">")
		.append(input.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</")
		.append(type).append("></root>");
		return sb.toString();
	}
}
